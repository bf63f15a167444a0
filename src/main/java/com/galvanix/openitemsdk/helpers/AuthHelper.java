package com.galvanix.openitemsdk.helpers;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.galvanix.openitemsdk.R;

/**
 * The device-credential gate: the user confirms the device's screen lock (PIN, pattern, password
 * or biometric) before a protected action.
 */
public class AuthHelper {

    /** The request code of the confirm-credential screen, answered in the fragment's onActivityResult. */
    public static final int REQUEST_CODE_AUTHENTICATE = 252;

    public interface AuthenticationCallbacks {
        void onAuthenticationComplete(boolean authenticated);

        void onAuthenticationError(Exception error);
    }

    /**
     * Calls back once at most. With a secure screen lock the confirm-credential screen is started
     * from the fragment, and its result arrives only in the fragment's onActivityResult (request
     * code 252), not here. Without one the device asks for no authentication, and the callbacks
     * complete at once. A failure to start goes to onAuthenticationError.
     */
    public static void launchAuthenticationProcess(Fragment fragment, AuthenticationCallbacks callbacks) {
        try {
            Context context = fragment.requireContext();
            KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            Intent intent = keyguard == null || !keyguard.isKeyguardSecure() ? null
                    : keyguard.createConfirmDeviceCredentialIntent(context.getString(R.string.auth_title), context.getString(R.string.auth_description));
            if (intent == null) {
                callbacks.onAuthenticationComplete(true);
            } else {
                fragment.startActivityForResult(intent, REQUEST_CODE_AUTHENTICATE);
            }
        } catch (Exception e) {
            callbacks.onAuthenticationError(e);
        }
    }
}
