/*
 * Narrows RemoteBarcodeFragment's scan flow to admin sign-in: its own title, and a toRemote that
 * accepts only Auth codes and skips the stored-checkpoint lookup.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.auth;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategy;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategyFactory;
import com.galvanix.accesscontrol.modules.remote.lib.barcode.Barcode;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.barcode.UnknownRemoteBarcodeException;
import com.galvanix.accesscontrol.modules.remote.remotes.barcode.RemoteBarcodeFragment;

/**
 * Admin sign-in: scan an administrator's Auth code, which the server verifies; any other code is
 * refused.
 */
public class RemoteAuthFragment extends RemoteBarcodeFragment {

    @Override
    protected int getTitle() {
        return R.string.remote_admin_sign_in;
    }

    @Override
    protected Remote toRemote(Barcode barcode) throws Exception {
        // Other code types throw here; the parent's onActivityResult catches this and reports it
        // through onException, so nothing is triggered.
        if (barcode.getType() != Barcode.Type.Auth) {
            throw new UnknownRemoteBarcodeException(barcode.toString());
        }
        RemoteStrategy.RemoteType type = RemoteStrategy.RemoteType.Authentication;
        // Unlike the parent, the builder starts from the code's text rather than a stored
        // checkpoint, and the type name goes on both the builder and the built remote.
        Remote remote = new Remote.Builder(barcode.getBarcode())
                .setRemoteName(getString(R.string.remote_admin_sign_in))
                .setRemoteTypeIdentifer(type.name())
                .build(RemoteStrategyFactory.getRemote(type));
        remote.setRemoteType(type.name());
        return remote;
    }
}
