package com.garbezo.openitem_facial_sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.garbezo.openitemcore.lib.coms.biometrics.facial.BiometricFacialResult;
import com.garbezo.openitemcore.lib.coms.biometrics.sources.IBiometricSource;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the on-device face recognition engine (not the real engine): a face's template is the
 * brightness of a 4x4 grid of the image, kept in memory by person id; verification compares the
 * templates and passes below a fixed distance.
 */
public class OpenItemFacialSDK {

    private static final int c_Grid = 4;
    private static final float c_MatchDistance = 0.1f;
    private static final Map<String, float[]> sTemplates = new HashMap<>();

    public static Completable Enroll(Context context, String id, Bitmap bitmap) {
        return Completable.fromAction(() -> {
            synchronized (sTemplates) {
                sTemplates.put(id, template(bitmap));
            }
        });
    }

    public static Single<BiometricFacialResult> Verify(Context context, String id, IBiometricSource source) {
        return Single.fromCallable(() -> {
            Bitmap bitmap = source.getBitmap();
            float[] enrolled;
            synchronized (sTemplates) {
                enrolled = sTemplates.get(id);
            }
            if (enrolled == null) {
                return new BiometricFacialResult(BiometricFacialResult.ResultCode.NOT_ENROLLED, source.getTAG(), base64(bitmap), -1f, null);
            }
            float[] template = template(bitmap);
            float distance = 0;
            for (int i = 0; i < template.length; i++) {
                distance += Math.abs(template[i] - enrolled[i]) / template.length;
            }
            if (distance <= c_MatchDistance) {
                return new BiometricFacialResult(BiometricFacialResult.ResultCode.VERIFICATION_SUCCESSFUL, source.getTAG(), base64(bitmap), distance, null);
            }
            return new BiometricFacialResult(BiometricFacialResult.ResultCode.FAILED, source.getTAG(), base64(bitmap), distance, new Exception("Face does not match"));
        });
    }

    private static float[] template(Bitmap bitmap) {
        float[] template = new float[c_Grid * c_Grid];
        for (int y = 0; y < c_Grid; y++) {
            for (int x = 0; x < c_Grid; x++) {
                int pixel = bitmap.getPixel(x * bitmap.getWidth() / c_Grid, y * bitmap.getHeight() / c_Grid);
                template[y * c_Grid + x] = (((pixel >> 16) & 0xff) + ((pixel >> 8) & 0xff) + (pixel & 0xff)) / (3f * 255f);
            }
        }
        return template;
    }

    private static String base64(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }
}
