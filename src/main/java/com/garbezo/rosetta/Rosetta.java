/*
 * Loads a native library once, keeps a single instance, and decodes identity-document data into
 * card info objects. init must run before getInstance; its constructor sets up LicenseManager and
 * writes the client configuration key and device identifier into AppPreferences, where decode
 * later reads them back. decode checks the barcode length, passes the license path and both stored
 * values to native loadKeys, decrypts the bytes natively and parses them with SADLParser.
 * decodeISO tries the ISO 18013 parser first and falls back to the MOZDL parser. getState works
 * out availability from the SDK version, a disabled flag in preferences and license validity.
 */
package com.garbezo.rosetta;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garbezo.rosetta.lib.decoders.iso.ISO18013CardInfo;
import com.garbezo.rosetta.lib.decoders.iso.ISO18013Parser;
import com.garbezo.rosetta.lib.decoders.mozdl.MOZDLParser;
import com.garbezo.rosetta.lib.decoders.sadl.SADLCardInfo;
import com.garbezo.rosetta.lib.decoders.sadl.SADLParser;
import com.garbezo.rosetta.lib.decoders.sadl.model.DriversLicense;
import com.garbezo.rosetta.lib.exceptions.InitializationException;
import com.garbezo.rosetta.lib.exceptions.InvalidBarcodeException;
import com.garbezo.rosetta.lib.exceptions.InvalidConfigurationKeyException;
import com.garbezo.rosetta.lib.exceptions.MissingLibraryException;
import com.garbezo.rosetta.lib.exceptions.SADLFormatException;
import com.garbezo.rosetta.lib.license.LicenseManager;
import com.garbezo.rosetta.lib.license.repository.LicenseRepository;
import com.garbezo.rosetta.lib.passport.CameraActivity;
import com.garbezo.rosetta.lib.utils.AppPreferences;
import com.garbezo.rosetta.lib.utils.BuildHelper;

import io.reactivex.rxjava3.core.Single;

import java.io.IOException;

public class Rosetta implements IOpenID {

    public static final String EXTRA_PASSPORT_RESULT = "EXTRA_PASSPORT_RESULT";
    public static final String EXTRA_PASSPORT_IMAGE_PATH = "EXTRA_PASSPORT_IMAGE_PATH";
    private static final String TAG = "OpenID";
    /**
     * Set only by init and never cleared, so every later init or getInstance call returns this
     * same object.
     */
    private static Rosetta mInstance = null;
    private static final String c_OpenIdDeviceIdentifier = "OpenIdDeviceIdentifier";
    private static final String c_OpenIdClientConfigKey = "OpenIdClientConfigKey";
    private static final String c_OpenIdDisabled = "OpenIdDisabled";
    /**
     * Holds the application context rather than the caller's context, so the instance does not
     * keep an Activity alive.
     */
    private Context mCtx;

    public enum State {
        DISABLED,
        NOT_SUPPORTED,
        ACTIVE,
        INACTIVE,
        VERIFIED
    }

    /**
     * Runs only on the first init call. The key and identifier stored here are what getConfigKey
     * and getDeviceIdentifier read back during decode.
     */
    private Rosetta(Context boundContext, String openIdClientConfigKey, String deviceIdentifier) {
        LicenseManager.init(new LicenseRepository());
        AppPreferences.getInstance(boundContext).putString(c_OpenIdClientConfigKey, openIdClientConfigKey);
        AppPreferences.getInstance(boundContext).putString(c_OpenIdDeviceIdentifier, deviceIdentifier);
        mCtx = boundContext.getApplicationContext();
    }

    /**
     * Later calls ignore their arguments and return the existing instance, so a different config
     * key or device identifier passed after the first call is never stored. Any Exception or
     * UnsatisfiedLinkError, including one raised inside the constructor, is reported as
     * MissingLibraryException.
     */
    public static Rosetta init(Context boundContext, String openIdClientConfigKey, String deviceIdentifier) throws MissingLibraryException {
        try {
            if (mInstance == null) {
                System.loadLibrary("librosetta");
                mInstance = new Rosetta(boundContext.getApplicationContext(), openIdClientConfigKey, deviceIdentifier);
            }
            return mInstance;
        } catch (Exception | UnsatisfiedLinkError e) {
            Log.d(TAG, "Missing Library Exception");
            throw new MissingLibraryException();
        }
    }

    /**
     * Throws instead of creating an instance, because creating one needs the arguments that only
     * init receives.
     */
    public static Rosetta getInstance() throws InitializationException {
        if (mInstance == null) {
            throw new InitializationException();
        }
        return mInstance;
    }

    /**
     * The flag written here is the one getState checks, so it only changes the reported State.
     */
    public void disable() {
        AppPreferences.getInstance(mCtx).putBoolean(c_OpenIdDisabled, true);
    }

    public void enable() {
        AppPreferences.getInstance(mCtx).putBoolean(c_OpenIdDisabled, false);
    }

    /**
     * Fails with InvalidConfigurationKeyException when no key has been stored; decode passes this
     * exception on through the returned Single.
     */
    private String getConfigKey(Context context) throws InvalidConfigurationKeyException {
        String openIdClientConfigKey = AppPreferences.getInstance(context).getString(c_OpenIdClientConfigKey, null);
        if (null == openIdClientConfigKey) {
            throw new InvalidConfigurationKeyException();
        }
        return openIdClientConfigKey;
    }

    /**
     * Returns null when no identifier was stored, and that null goes straight to loadKeys.
     */
    private String getDeviceIdentifier(Context context) {
        String deviceIdentifier = AppPreferences.getInstance(context).getString(c_OpenIdDeviceIdentifier, null);
        if (null == deviceIdentifier) {
            return deviceIdentifier;
        }
        return deviceIdentifier;
    }

    /**
     * Checks run in a fixed order. An SDK version of 21 or lower gives NOT_SUPPORTED even when the
     * disabled flag is set, and the disabled flag wins over a valid license. This method never
     * returns VERIFIED.
     */
    public static State getState(Context boundContext, String applicationId) throws InitializationException {
        if (BuildHelper.getSDKVersion() <= 21) {
            return State.NOT_SUPPORTED;
        }
        if (AppPreferences.getInstance(boundContext).getBoolean(c_OpenIdDisabled, false)) {
            return State.DISABLED;
        }
        if (LicenseManager.getInstance().isLicenseValid(boundContext, applicationId)) {
            return State.ACTIVE;
        } else {
            return State.INACTIVE;
        }
    }

    public static void launchPassportOCR(Activity activity, int requestCode) {
        Intent cameraIntent = new Intent(activity, CameraActivity.class);
        activity.startActivityForResult(cameraIntent, requestCode);
    }


    /**
     * All work runs eagerly when this is called, and failures come back as an error Single instead
     * of being thrown. For example, a 721-byte input yields SADLFormatException, an IOException
     * becomes InvalidBarcodeException, and any other exception, such as a missing config key, is
     * passed through unchanged.
     */
    public Single<SADLCardInfo> decode(byte[] barcode) {
        try {
            if (barcode.length != 720 && barcode.length != 722) {
                return Single.error(new SADLFormatException());
            }
            String configKey = getConfigKey(mCtx);
            loadKeys(LicenseManager.getInstance().getLicensePath(mCtx, configKey), getDeviceIdentifier(mCtx), configKey);
            byte[] decryptedString = decryptSADL(barcode);
            DriversLicense dl = SADLParser.getInstance().parse(decryptedString);
            return Single.just(new SADLCardInfo(dl));
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return Single.error(new InvalidBarcodeException());
        } catch (Exception e) {
            return Single.error(e);
        }
    }

    /**
     * Falls back to MOZDL when the ISO parse returns null or a result that isEmpty reports as
     * carrying no identifying fields. An exception from the ISO parser returns an error at once,
     * without trying MOZDL.
     */
    public Single<ISO18013CardInfo> decodeISO(byte[] data) {
        Log.d(TAG, "decodeISO: " + (data == null ? 0 : data.length) + " bytes");
        ISO18013CardInfo cardInfo;
        try {
            cardInfo = ISO18013Parser.Parse(data);
        } catch (Exception ex) {
            return Single.error(ex);
        }
        if (cardInfo == null || ISO18013Parser.isEmpty(cardInfo)) {
            try {
                cardInfo = MOZDLParser.getInstance().parse(data);
            } catch (Exception ex) {
                return Single.error(ex);
            }
        }
        return Single.just(cardInfo);
    }

    /**
     * When the license is already valid, this returns true without calling activate again.
     */
    public Single<Boolean> activate(Context boundContext, String activationPin, String configPath, String encryptedData) {
        try {
            if (!LicenseManager.getInstance().isLicenseValid(boundContext, configPath)) {
                return LicenseManager.getInstance().activate(boundContext, activationPin, configPath, encryptedData);
            }
            return Single.just(true);
        } catch (Exception ex) {
            return Single.error(ex);
        }
    }

    /**
     * Implemented in the library loaded by init; decode calls loadKeys before this.
     */
    private native byte[] decryptSADL(byte[] barcodeBytes);

    private native boolean loadKeys(String configPath, String deviceIdentifier, String configKey);
}
