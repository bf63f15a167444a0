package com.galvanix.openitemsdk.workitemlist;

import android.graphics.Bitmap;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garbezo.openitemcore.lib.coms.biometrics.sources.BiometricBitmapSource;
import com.garbezo.openitemcore.lib.coms.image.ImageSource;

import io.reactivex.rxjava3.core.SingleEmitter;

/**
 * Glide listener that turns a URL-loaded bitmap into a biometric source for the work item.
 */
class AccessTransactionActivity$45 implements RequestListener<String, Bitmap> {
    final SingleEmitter emitter;
    final ImageSource source;
    final WorkItem workItem;

    AccessTransactionActivity$45(AccessTransactionActivity accessTransactionActivity,
                                  SingleEmitter singleEmitter,
                                  WorkItem workItem,
                                  ImageSource imageSource) {
        this.emitter = singleEmitter;
        this.workItem = workItem;
        this.source = imageSource;
    }

    public boolean onException(Exception exc, String str, Target<Bitmap> target, boolean z) {
        // Load failures go to the emitter as errors. Returning false leaves Glide's own failure
        // handling in place.
        this.emitter.onError(exc);
        return false;
    }

    public boolean onResourceReady(Bitmap bitmap, String str, Target<Bitmap> target, boolean z, boolean z2) {
        // Only a usable bitmap is emitted. A null or recycled one leaves the Single pending.
        if (!(bitmap == null || bitmap.isRecycled())) {
            // The tag is stored on the work item before emitting, so subscribers see it already
            // set.
            this.workItem.ImageIdentity_Tag = this.source.getTAG();
            this.emitter.onSuccess(new BiometricBitmapSource(this.source.getTAG(), bitmap));
        }
        return false;
    }
}
