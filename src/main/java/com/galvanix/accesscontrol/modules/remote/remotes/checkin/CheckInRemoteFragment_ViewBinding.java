/*
 * Connects CheckInRemoteFragment to its layout. The constructor finds the views by id, fills the
 * fragment's mContainer and lPermissionRequest fields, and sets click listeners that call
 * onCheckIn and onRequestPermissions. unbind undoes all of this and may run only once.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.checkin;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvanix.accesscontrol.R;

public class CheckInRemoteFragment_ViewBinding implements Unbinder {
    private CheckInRemoteFragment target;

    private View cardCheckInScanView;
    private View btnRequestPermissionsView;

    @UiThread
    public CheckInRemoteFragment_ViewBinding(final CheckInRemoteFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from the inflated layout, putting the
        // description string in the message. The card is both a field and a click target, so it is
        // looked up once and reused.
        view = Utils.findRequiredView(source, R.id.cardCheckInScan, "field 'mContainer' and method 'onCheckIn'");
        target.mContainer = Utils.castView(view, R.id.cardCheckInScan, "field 'mContainer'", CardView.class);
        cardCheckInScanView = view;
        // ButterKnife's DebouncingOnClickListener drops rapid repeat clicks, on top of the
        // fragment's own 500 ms debounce.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCheckIn();
            }
        });
        target.lPermissionRequest = Utils.findRequiredViewAsType(source, R.id.lPermissionRequest, "field 'lPermissionRequest'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.btnRequestPermissions, "method 'onRequestPermissions'");
        btnRequestPermissionsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRequestPermissions();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        CheckInRemoteFragment target = this.target;
        // Clearing target first makes a second unbind fail here rather than touch views that are
        // already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mContainer = null;
        target.lPermissionRequest = null;

        // Listeners are removed so the views no longer reference the fragment through the
        // anonymous click classes.
        cardCheckInScanView.setOnClickListener(null);
        cardCheckInScanView = null;
        btnRequestPermissionsView.setOnClickListener(null);
        btnRequestPermissionsView = null;
    }
}
