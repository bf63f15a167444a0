package com.galvanix.openitemsdk.workitemlist;

import android.graphics.Bitmap;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garbezo.openitemcore.lib.coms.biometrics.sources.BiometricBase64Source;
import com.garbezo.openitemcore.lib.coms.image.ImageSource;

import io.reactivex.rxjava3.core.SingleEmitter;

/**
 * Glide listener for an image decoded from bytes. It emits the original base64 string, not the
 * bitmap.
 */
class AccessTransactionActivity$46 implements RequestListener<byte[], Bitmap> {

    final SingleEmitter emitter;
    final ImageSource source;
    final WorkItem workItem;
    final String image;

    AccessTransactionActivity$46(AccessTransactionActivity accessTransactionActivity, SingleEmitter singleEmitter, WorkItem workItem, ImageSource imageSource, String image) {
        this.emitter = singleEmitter;
        this.workItem = workItem;
        this.source = imageSource;
        this.image = image;
    }

    public boolean onException(Exception exc, byte[] obj, Target<Bitmap> target, boolean z) {
        // Decode failures go to the emitter as errors. Returning false leaves Glide's own handling
        // in place.
        this.emitter.onError(exc);
        return false;
    }

    public boolean onResourceReady(Bitmap bitmap, byte[] obj, Target<Bitmap> target, boolean z, boolean z2) {
        // The decoded bitmap only confirms that the image data is usable. A null or recycled one
        // emits nothing.
        if (!(bitmap == null || bitmap.isRecycled())) {
            // The tag is set before emitting, so subscribers see it on the work item.
            this.workItem.ImageIdentity_Tag = this.source.getTAG();
            this.emitter.onSuccess(new BiometricBase64Source(this.source.getTAG(), this.image));
        }
        return false;
    }
}
