package com.galvanix.openitemsdk.workitemlist;

import android.graphics.Bitmap;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garbezo.openitemcore.lib.coms.biometrics.sources.BiometricBitmapSource;
import com.garbezo.openitemcore.lib.coms.image.ImageSource;

import io.reactivex.rxjava3.core.SingleEmitter;

/**
 * Glide listener that turns a URL-loaded bitmap into a biometric source and tags the work item.
 */
class AccessTransactionActivity$47 implements RequestListener<String, Bitmap> {

    final SingleEmitter emitter;
    final AccessTransactionActivity activity;
    final ImageSource source;
    final WorkItem workItem;

    AccessTransactionActivity$47(AccessTransactionActivity activity, SingleEmitter singleEmitter, WorkItem workItem, ImageSource imageSource) {
        this.emitter = singleEmitter;
        this.activity = activity;
        this.workItem = workItem;
        this.source = imageSource;
    }

    public boolean onException(Exception exc, String str, Target<Bitmap> target, boolean z) {
        // Load failures are passed to the emitter. Returning false leaves Glide's default failure
        // handling in place.
        this.emitter.onError(exc);
        return false;
    }

    public boolean onResourceReady(Bitmap bitmap, String str, Target<Bitmap> target, boolean z, boolean z2) {
        // A null or recycled bitmap emits nothing, so the Single stays pending.
        if (!(bitmap == null || bitmap.isRecycled())) {
            // The tag is recorded before onSuccess, so subscribers observe it already set.
            this.workItem.ImageIdentity_Tag = this.source.getTAG();
            this.emitter.onSuccess(new BiometricBitmapSource(this.source.getTAG(), bitmap));
        }
        return false;
    }
}
