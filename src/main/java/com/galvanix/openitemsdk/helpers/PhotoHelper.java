package com.galvanix.openitemsdk.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

/**
 * Photos of people: encoding to Base64 and showing encoded bytes.
 */
public class PhotoHelper {

    /** The bitmap as a Base64 PNG. */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    /** Shows the encoded image in the view; null bytes clear it. */
    public static void loadImageBytes(ImageView imageView, byte[] bytes) {
        if (imageView == null) {
            return;
        }
        if (bytes == null) {
            imageView.setImageDrawable(null);
        } else {
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        }
    }
}
