/*
 * Offers a new CheckInRemoteFragment for visitor check-in to the Remotes screen; isSupported reads
 * only AppData's visitor check-in setting and ignores the context.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.checkin;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.remote.remotes.RemoteModule;

/** Visitor check-in: scan the check-in point's code; supported when the configuration says so. */
public class RemoteCheckinModule implements RemoteModule {

    /**
     * The tag is this fixed string, not derived from the class.
     */
    private static final String TAG = "CheckinRemoteModule";

    @Override
    public Fragment getFragment() {
        return new CheckInRemoteFragment();
    }

    @Override
    public boolean isSupported(Context context) {
        return AppData.getInstance().getMobileAppRemoteVisitorCheckinVisible();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
