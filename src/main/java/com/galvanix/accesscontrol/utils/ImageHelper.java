package com.galvanix.accesscontrol.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Image files as the server takes them: JPEG in Base64.
 */
public class ImageHelper {

    public static String convertToBase64(String path) {
        return convertToBase64(path, 0);
    }

    /**
     * The image file scaled down (when maxSize > 0) so that its longer side is at most maxSize
     * pixels, as Base64 JPEG; null when there is no path or no image there.
     */
    public static String convertToBase64(String path, float maxSize) {
        if (path == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        float scale = maxSize > 0 ? maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()) : 1f;
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
