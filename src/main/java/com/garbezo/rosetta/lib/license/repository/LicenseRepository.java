package com.garbezo.rosetta.lib.license.repository;

import android.content.Context;

import com.garbezo.rosetta.R;
import com.garbezo.rosetta.lib.utils.AppPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The client of the licence server, whose address is the LicenseServerUrl setting (default: the
 * string resource rosetta_license_server_url).
 */
public class LicenseRepository {

    /** The AppPreferences key of the licence server's address. */
    public static final String KEY_SERVER_URL = "LicenseServerUrl";
    private static final String PATH_ACTIVATE = "License/Activate";

    /**
     * POSTs the activation as a form (ActivationPin, ConfigKey, EncryptedData; null values left
     * out) to License/Activate, on an IO thread. The licence is the body of a 200 answer; any other
     * answer is a refusal, emitted as an IOException.
     */
    public Single<byte[]> activate(Context context, String activationPin, String configPath, String encryptedData) {
        String url = AppPreferences.getInstance(context).getString(KEY_SERVER_URL, context.getString(R.string.rosetta_license_server_url));
        return Single.fromCallable(() -> {
            StringBuilder form = new StringBuilder();
            String[] fields = {"ActivationPin", activationPin, "ConfigKey", configPath, "EncryptedData", encryptedData};
            for (int i = 0; i < fields.length; i += 2) {
                if (fields[i + 1] != null) {
                    form.append(form.length() > 0 ? "&" : "").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
                }
            }
            HttpURLConnection connection = (HttpURLConnection) new URL((url.endsWith("/") ? url : url + "/") + PATH_ACTIVATE).openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("The licence server refused the activation (HTTP " + connection.getResponseCode() + ")");
                }
                ByteArrayOutputStream licence = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int read; (read = in.read(buffer)) > 0; ) {
                        licence.write(buffer, 0, read);
                    }
                }
                return licence.toByteArray();
            } finally {
                connection.disconnect();
            }
        }).subscribeOn(Schedulers.io());
    }
}
