/*
 * Offers a new RemoteBarcodeFragment to the Remotes screen; it is supported only when AppData's
 * barcode setting is on, and the context passed to isSupported is not used.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.barcode;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.remote.remotes.RemoteModule;

/** Opens what a scanned code names (RemoteBarcode); supported when the configuration says so. */
public class RemoteBarcodeModule implements RemoteModule {

    /**
     * The tag is this fixed string, not the class name.
     */
    private static final String TAG = "BarcodeRemoteModule";

    @Override
    public Fragment getFragment() {
        return new RemoteBarcodeFragment();
    }

    @Override
    public boolean isSupported(Context context) {
        return AppData.getInstance().getMobileAppRemoteBarcodeVisible();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
