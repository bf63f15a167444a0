/*
 * A visitor check-in screen that shows either a scan card or a camera permission prompt, and opens
 * the barcode scanner when the card is tapped. The scanner's answer comes back through
 * onActivityResult, where the code contents and a base64 copy of the captured image go to the
 * fragment's own CheckInRemoteViewModel. When that view model posts a check-in event, the observer
 * set in onCreate hands the Remote to the activity-scoped RemotesViewModel for triggering.
 * Permission requests also go through that shared view model.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.checkin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.lib.ui.dialog.ProgressDialog;
import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.barcode.BarcodeScanner;
import com.galvanix.accesscontrol.modules.remote.model.RemotesViewModel;
import com.galvanix.accesscontrol.modules.remote.remotes.checkin.model.CheckInRemoteViewModel;
import com.galvanix.accesscontrol.utils.Event;
import com.galvanix.accesscontrol.utils.ImageHelper;
import com.galvanix.openitemsdk.utils.Crashlytics;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Date;

public class CheckInRemoteFragment extends Fragment {

    private static final String TAG = CheckInRemoteFragment.class.getSimpleName();
    private static final long DEBOUNCE_MS = 500;

    @BindView(R.id.cardCheckInScan)
    CardView mContainer;

    @BindView(R.id.lPermissionRequest)
    LinearLayout lPermissionRequest;

    View vRoot;

    private View mView;

    private RemotesViewModel mParentViewModel;
    private CheckInRemoteViewModel mViewModel;

    private CompositeDisposable mDisposable;

    private ProgressDialog mCheckInDialog;

    /**
     * Static, so the last accepted tap time is shared by every instance and outlives recreation of
     * the fragment. Because it starts at class-load time, taps in the first 500 ms after load are
     * ignored.
     */
    private static long mDebounce = new Date().getTime();

    @OnClick(R.id.btnRequestPermissions)
    public void onRequestPermissions() {

        if(! hasPermissions()) {

            requestPermissions();
        }
    }

    @OnClick(R.id.cardCheckInScan)
    public void onCheckIn() {

        final long now = new Date().getTime();

        // Taps closer together than DEBOUNCE_MS are dropped. With one accepted at 1000 ms, a tap
        // at 1300 ms is ignored and one at 1600 ms opens the scanner.
        if((now - mDebounce) >= DEBOUNCE_MS) {

            mDebounce = now;

            try {

                BarcodeScanner.Scan(this);
            } catch (Exception e) {

                Crashlytics.getInstance().recordException(TAG, e);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created directly rather than through a provider, so each onCreate gets a fresh view
        // model with no state carried over.
        mViewModel = new CheckInRemoteViewModel();

        // Scoped to the activity, so the same RemotesViewModel is shared with the host and sibling
        // fragments.
        mParentViewModel = ViewModelProviders.of(getActivity()).get(RemotesViewModel.class);

        mViewModel.onCheckIn().observe(this, new Observer<Event<Remote>>() {
            @Override
            public void onChanged(Event<Remote> remoteEvent) {

                // The Event wrapper lets an already handled check-in be skipped when LiveData
                // redelivers its last value, for example when the observer becomes active again.
                if (remoteEvent != null && ! remoteEvent.isHandled()) {

                    final Remote remote = remoteEvent.getEvent();

                    Log.d(TAG, "Do Check In");

                    mParentViewModel.doTrigger(remote);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_remote_checkin, container, false);

        ButterKnife.bind(this, mView);

        vRoot = getActivity().findViewById(R.id.root);

        mCheckInDialog = new ProgressDialog(getActivity());
        mCheckInDialog.setTitle("Check In");
        mCheckInDialog.setMessage("Visitor Checkin. Please Stand By...");

        return mView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(resultCode == Activity.RESULT_OK) {

            // parseActivityResult returns null when the request code is not the scanner's, so
            // other activity results pass through untouched.
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

            if(result != null) {

                String contents = result.getContents();

                // The scanned image is read from its saved path and encoded so it travels with the
                // code contents.
                String imageBase64 = ImageHelper.convertToBase64(result.getBarcodeImagePath(), 480.f);

                mViewModel.onCheckIn(contents, imageBase64);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A disposed CompositeDisposable cannot be reused, since anything added to it is disposed
        // at once, so a new one is made after each onPause.
        if (mDisposable == null || mDisposable.isDisposed()) {

            mDisposable = new CompositeDisposable();
        }

        // Checked on every resume, so the view switches to the scan card once the user grants
        // camera access and returns.
        if(! hasPermissions()) {

            lPermissionRequest.setVisibility(View.VISIBLE);
            mContainer.setVisibility(View.GONE);
        }
        else {

            lPermissionRequest.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(mDisposable != null && ! mDisposable.isDisposed()) {

            mDisposable.dispose();
        }
    }

    /**
     * The runtime request is delegated to the activity-scoped view model rather than issued by
     * this fragment.
     */
    private void requestPermissions() {

        mParentViewModel.requestPermission(new String[] { Manifest.permission.CAMERA });
    }

    /**
     * A detached fragment has no activity to check against, so it reports no permission.
     */
    private boolean hasPermissions() {

        if(getActivity() != null) {

            return ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        }

        return false;
    }
}
