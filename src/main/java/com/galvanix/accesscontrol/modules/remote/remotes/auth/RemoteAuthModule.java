/*
 * Offers the admin sign-in fragment to the Remotes screen; isSupported reads only AppData's admin
 * sign-in setting and never uses the context passed in.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.auth;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.remote.remotes.RemoteModule;

/** Admin sign-in: scan an administrator's Auth code; supported when the configuration says so. */
public class RemoteAuthModule implements RemoteModule {

    private static final String TAG = "AuthRemoteModule";

    @Override
    public Fragment getFragment() {
        // Returns a new fragment on each call.
        return new RemoteAuthFragment();
    }

    @Override
    public boolean isSupported(Context context) {
        return AppData.getInstance().getMobileAppRemoteAdminSignInVisible();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
