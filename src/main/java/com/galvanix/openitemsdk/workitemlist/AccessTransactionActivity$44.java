package com.galvanix.openitemsdk.workitemlist;

import com.bumptech.glide.Glide;
import com.galvanix.openitemsdk.helpers.UIHelper;
import com.garbezo.openitemcore.lib.coms.biometrics.sources.IBiometricSource;
import com.garbezo.openitemcore.lib.coms.image.ImageSource;

import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

/**
 * Creates a Single that loads the image at the url as a bitmap biometric source.
 */
class AccessTransactionActivity$44 implements SingleOnSubscribe<IBiometricSource> {

   final String url;
   final ImageSource source;
   final AccessTransactionActivity activity;

   AccessTransactionActivity$44(AccessTransactionActivity accessTransactionActivity, String url, final ImageSource imgSource) {
      this.activity = accessTransactionActivity;
      this.url = url;
      this.source = imgSource;
   }

   @Override
   public void subscribe(SingleEmitter<IBiometricSource> emitter) throws Throwable {
      // When the activity is finishing or null, no load starts and nothing is emitted.
      if(!UIHelper.isFinishingOrNull(activity)) {
         // Glide.with(activity) ties the request to the activity's lifecycle.
         Glide.with(activity).load(this.url).asBitmap().listener(new AccessTransactionActivity$44$1(this, emitter)).preload();
      }
   }

}
