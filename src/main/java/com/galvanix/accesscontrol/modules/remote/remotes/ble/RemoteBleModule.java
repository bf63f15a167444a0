/*
 * Presents BLE remotes as a remote module. Every instance shares one static repository backed by
 * BleRepository. isSupported enables the module only when that repository returns at least one
 * remote and the app-level remote visibility flag is on. getFragment builds a new
 * BleRemoteFragment on each call.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.ble;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.remote.lib.repositories.BleRepository;
import com.galvanix.accesscontrol.modules.remote.remotes.RemoteModule;
import com.galvanix.accesscontrol.modules.remote.remotes.ble.repository.IRemoteBleRepository;
import com.galvanix.accesscontrol.modules.remote.remotes.ble.repository.RemoteBleRepository;

public class RemoteBleModule implements RemoteModule {

    private static final String TAG                 = "BleRemoteModule";

    // Use static access for repo object
    private static final IRemoteBleRepository mRepository    = new RemoteBleRepository(new BleRepository());

    public static IRemoteBleRepository getRepository() {
        return mRepository;
    }

    @Override
    public Fragment getFragment() {
        return new BleRemoteFragment();
    }

    @Override
    public boolean isSupported(Context context) {
        // The empty filter asks for the unfiltered remote list. Because && evaluates left to
        // right, the repository query always runs, even when the AppData flag is off.
        return (getRepository().RequestRemotes("").size() > 0) && AppData.getInstance().getMobileAppRemoteAccessContractsVisible();
    }

    public String getRemotes() {
        // Returns the remote count as text; for example, three matching remotes give "3".
        return "" + getRepository().RequestRemotes("").size();
    }

    @Override
    public String getTag() {
        return RemoteBleModule.TAG;
    }
}
