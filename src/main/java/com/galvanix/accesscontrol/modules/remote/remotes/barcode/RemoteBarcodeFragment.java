/*
 * Shows a scan card, or a camera permission panel when the camera is not granted, and turns a scan
 * result into a triggered remote. onActivityResult maps the code through the overridable toRemote,
 * adds the code text and a base64 image as extras and posts the remote to the activity-scoped
 * RemotesViewModel; any exception goes to that view model's onException instead. Subclasses change
 * the title and the mapping.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.barcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategy;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteStrategyFactory;
import com.galvanix.accesscontrol.modules.remote.lib.barcode.Barcode;
import com.galvanix.accesscontrol.modules.remote.lib.barcode.BarcodeScanner;
import com.galvanix.accesscontrol.modules.remote.model.RemotesViewModel;
import com.galvanix.accesscontrol.modules.remote.remotes.barcode.repository.RemoteBarcode;
import com.galvanix.accesscontrol.utils.ImageHelper;
import com.galvanix.openitemsdk.helpers.communication.AccessContracts;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import io.realm.Realm;

/**
 * Scan a code and open what it names: RemoteBarcode tells which remote it is, a stored checkpoint
 * is opened as stored, and the screen triggers it with the code and the scanned image. Without the
 * camera permission a panel asks for it.
 */
public class RemoteBarcodeFragment extends Fragment {

    /**
     * Taken from the activity, so it is shared with the screen; protected for subclasses.
     */
    protected RemotesViewModel mParentViewModel;
    private View mCard;
    private View lPermissionRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mParentViewModel = ViewModelProviders.of(requireActivity()).get(RemotesViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remote_barcode, container, false);
        mCard = view.findViewById(R.id.cardBarcodeScan);
        lPermissionRequest = view.findViewById(R.id.lPermissionRequest);
        ((TextView) view.findViewById(R.id.tvBarcodeScanTitle)).setText(getTitle());
        mCard.setOnClickListener(v -> BarcodeScanner.Scan(this));
        // The button only posts the permission to the view model; onResume rechecks the grant when
        // the fragment returns.
        view.findViewById(R.id.btnRequestPermissions).setOnClickListener(v -> mParentViewModel.requestPermission(Manifest.permission.CAMERA));
        return view;
    }

    /**
     * RemoteAuthFragment overrides this with the admin sign-in string.
     */
    protected int getTitle() {
        return R.string.remote_barcode_scan;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume, so a grant made meanwhile swaps the panel for the card;
        // exactly one of the two is visible.
        boolean granted = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        lPermissionRequest.setVisibility(granted ? View.GONE : View.VISIBLE);
        mCard.setVisibility(granted ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan or a result without contents ends here without a trigger or an error.
        if (resultCode == Activity.RESULT_OK) {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null && result.getContents() != null) {
                try {
                    // toRemote throws when the code names no remote; the catch routes that to
                    // onException instead of triggering.
                    Remote remote = toRemote(new Barcode(result.getContents()));
                    remote.addExtra(RemoteStrategy.PARAM_BARCODE, result.getContents());
                    remote.addExtra(RemoteStrategy.PARAM_IMAGE, ImageHelper.convertToBase64(result.getBarcodeImagePath(), 480.f));
                    mParentViewModel.doTrigger(remote);
                } catch (Exception e) {
                    mParentViewModel.onException(e);
                }
            }
        }
    }

    /** The remote of a scanned code; throws when the code names none. */
    protected Remote toRemote(Barcode barcode) throws Exception {
        // The type always comes from RemoteBarcode, even when a stored checkpoint matches; the
        // checkpoint only seeds the builder.
        RemoteStrategy.RemoteType type = RemoteBarcode.getRemoteType(barcode);
        Remote.Builder builder;
        try (Realm realm = Realm.getDefaultInstance()) {
            // findFirst gives null when no stored Barcode equals the code, and the first match
            // when several do.
            AccessContracts checkpoint = realm.where(AccessContracts.class).equalTo("Barcode", barcode.getBarcode()).findFirst();
            // copyFromRealm detaches the checkpoint, which is needed because the Realm closes when
            // this try block ends; with no match, Authentication codes get the admin sign-in name
            // and other codes are named by their own text.
            builder = checkpoint != null
                    ? new Remote.Builder(realm.copyFromRealm(checkpoint))
                    : new Remote.Builder(barcode.getBarcode()).setRemoteName(type == RemoteStrategy.RemoteType.Authentication
                            ? getString(R.string.remote_admin_sign_in) : barcode.getBarcode());
        }
        Remote remote = builder.setRemoteTypeIdentifer(type.name()).build(RemoteStrategyFactory.getRemote(type));
        remote.setRemoteType(type.name());
        return remote;
    }
}
