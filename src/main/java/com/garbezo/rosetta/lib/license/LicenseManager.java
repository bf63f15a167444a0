package com.garbezo.rosetta.lib.license;

import android.content.Context;

import com.garbezo.rosetta.lib.exceptions.InitializationException;
import com.garbezo.rosetta.lib.license.repository.LicenseRepository;
import com.garbezo.rosetta.lib.utils.DataConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import io.reactivex.rxjava3.core.Single;

/**
 * The device's licences: the files that the licence server issues on activation, one for each
 * configuration, stored under the app's files. The native decoder takes its keys from them.
 */
public class LicenseManager {

    private static LicenseManager mInstance;

    private final LicenseRepository mRepository;

    private LicenseManager(LicenseRepository repository) {
        mRepository = repository;
    }

    public static synchronized void init(LicenseRepository repository) {
        mInstance = new LicenseManager(repository);
    }

    public static synchronized LicenseManager getInstance() throws InitializationException {
        if (mInstance == null) {
            throw new InitializationException();
        }
        return mInstance;
    }

    /** Where the licence of this configuration is stored on this device. */
    public String getLicensePath(Context context, String configKey) {
        String name = DataConverter.bytesToHex(String.valueOf(configKey).getBytes(StandardCharsets.UTF_8));
        return new File(new File(context.getFilesDir(), "rosetta"), name + ".lic").getPath();
    }

    /** True when this device holds the licence server's licence for this configuration. */
    public boolean isLicenseValid(Context context, String configKey) {
        File licence = new File(getLicensePath(context, configKey));
        return licence.isFile() && licence.length() > 0;
    }

    /** Asks the licence server for the licence and stores it; emits true once it is stored. */
    public Single<Boolean> activate(Context context, String activationPin, String configPath, String encryptedData) {
        return mRepository.activate(context, activationPin, configPath, encryptedData).map(licence -> {
            File file = new File(getLicensePath(context, configPath));
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(licence);
            }
            return true;
        });
    }
}
