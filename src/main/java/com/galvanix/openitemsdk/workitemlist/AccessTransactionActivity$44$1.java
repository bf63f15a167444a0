package com.galvanix.openitemsdk.workitemlist;

import android.graphics.Bitmap;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garbezo.openitemcore.lib.coms.biometrics.sources.BiometricBitmapSource;

import io.reactivex.rxjava3.core.SingleEmitter;

/**
 * Completes the biometric Single from a Glide bitmap load.
 */
class AccessTransactionActivity$44$1 implements RequestListener<String, Bitmap> {
   final AccessTransactionActivity$44 this$1;
   final SingleEmitter emitter;

   AccessTransactionActivity$44$1(AccessTransactionActivity$44 outer,  SingleEmitter singleEmitter) {
      this.this$1 = outer;
      this.emitter = singleEmitter;
   }

   @Override
   public boolean onException(Exception e, String s, Target<Bitmap> target, boolean b) {
      emitter.onError(e);
      return false;
   }

   @Override
   public boolean onResourceReady(Bitmap bitmap, String s, Target<Bitmap> target, boolean b, boolean b2) {
      // A null or recycled bitmap emits nothing, so the Single stays pending.
      if(bitmap != null && !bitmap.isRecycled()) {
         emitter.onSuccess(new BiometricBitmapSource(this$1.source.getTAG(), bitmap));
      }

      // Returning false lets Glide continue its normal handling of the result.
      return false;
   }
}
