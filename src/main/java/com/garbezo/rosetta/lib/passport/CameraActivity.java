/*
 * Drives a single capture: onCreate either launches the camera app at once or first asks for the
 * camera permission, and onRequestPermissionsResult continues from there. takePicture hands the
 * camera app a content URI for a fresh file in the cache folder. onActivityResult decodes that
 * file and passes it to ML Kit text recognition, which runs asynchronously and calls answer or, on
 * any earlier failure, cancel. mPicture is the state these steps share, and it is kept in the
 * saved instance state so that the file path survives recreation of the activity.
 */
package com.garbezo.rosetta.lib.passport;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garbezo.rosetta.Rosetta;
import com.garbezo.rosetta.lib.mrz.FuzzyMRZFormatFactory;
import com.garbezo.rosetta.lib.mrz.FuzzyMRZRecord;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.io.File;

/**
 * Takes a picture of a passport with the camera app, reads its text with ML Kit, and answers
 * RESULT_OK with Rosetta.EXTRA_PASSPORT_IMAGE_PATH (the picture's file) and
 * Rosetta.EXTRA_PASSPORT_RESULT (the FuzzyMRZRecord found in the text; absent when none is or the
 * text could not be read). It is cancelled when the camera is refused, there is no camera app, or
 * no picture is taken.
 */
public class CameraActivity extends Activity {

    private static final int REQUEST_CAMERA_PERMISSION = 1;
    private static final int REQUEST_PICTURE = 2;
    /**
     * Bundle key under which onSaveInstanceState stores mPicture's path and onCreate restores it.
     */
    private static final String STATE_PICTURE = "Picture";

    /**
     * Set by takePicture before the camera app starts; it stays null until then, which makes
     * onActivityResult cancel.
     */
    private File mPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taking this branch starts no second capture: the pending camera request still reports to
        // onActivityResult, which reads the restored file.
        if (savedInstanceState != null && savedInstanceState.getString(STATE_PICTURE) != null) {
            // recreated while the camera app takes the picture
            mPicture = new File(savedInstanceState.getString(STATE_PICTURE));
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            takePicture();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPicture != null) {
            outState.putString(STATE_PICTURE, mPicture.getPath());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults counts as a refusal, so the activity cancels.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePicture();
        } else {
            cancel();
        }
    }

    private void takePicture() {
        File folder = new File(getCacheDir(), "rosetta");
        folder.mkdirs();
        // The millisecond timestamp gives each capture its own file in the cache folder.
        mPicture = new File(folder, "passport_" + System.currentTimeMillis() + ".jpg");
        Uri uri = PassportFileProvider.getUriForFile(this, getPackageName() + ".rosetta.fileprovider", mPicture);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // These flags let the camera app write the picture through the content URI, since it
        // cannot open the app's private cache path itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_PICTURE);
        } catch (ActivityNotFoundException e) {
            cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICTURE) {
            return;
        }
        // The file is decoded only when the camera app reports RESULT_OK; a missing or undecodable
        // file gives null, and the activity then cancels.
        Bitmap picture = resultCode == RESULT_OK && mPicture != null ? BitmapFactory.decodeFile(mPicture.getPath()) : null;
        if (picture == null) {
            cancel();
            return;
        }
        // The bitmap is passed with rotation 0; when recognition fails, the activity still answers
        // RESULT_OK, with the image path and no record.
        TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS).process(InputImage.fromBitmap(picture, 0))
                .addOnSuccessListener(text -> answer(FuzzyMRZFormatFactory.getFuzzyRecord(text)))
                .addOnFailureListener(e -> answer(null));
    }

    private void answer(FuzzyMRZRecord record) {
        Intent result = new Intent();
        // mPicture is not null here, because onActivityResult only starts recognition after
        // decoding that file.
        result.putExtra(Rosetta.EXTRA_PASSPORT_IMAGE_PATH, mPicture.getPath());
        if (record != null) {
            result.putExtra(Rosetta.EXTRA_PASSPORT_RESULT, record);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
