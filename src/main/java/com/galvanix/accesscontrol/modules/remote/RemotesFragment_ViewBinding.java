/*
 * Finds each required view in the fragment's layout, casts it into the fragment's fields, and
 * wires three views to the fragment's onRefresh, onManual and onAutoTriggerReset through
 * debouncing listeners. The clickable views are also kept here, so unbind can remove their
 * listeners after it nulls every field. Utils.findRequiredView throws when an id is missing from
 * the layout, naming the field or method from its description string.
 */
package com.galvanix.accesscontrol.modules.remote;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.lib.ui.SearchBoxWidget;
import com.galvanix.openitemsdk.controls.SwipeRefreshLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.huawei.hms.maps.MapView;

/**
 * Binds views and click handlers onto RemotesFragment when ButterKnife.bind runs in onCreateView.
 */
public class RemotesFragment_ViewBinding implements Unbinder {
    /**
     * Nulled by unbind; a null here marks the bindings as cleared.
     */
    private RemotesFragment target;

    /**
     * The three click views are held here, apart from the fragment's fields, because
     * resetAutoTrigger has no field and unbind needs each view to remove its listener.
     */
    private View resetAutoTriggerView;
    private View refreshView;
    private View btnManualView;

    @UiThread
    public RemotesFragment_ViewBinding(final RemotesFragment target, View source) {
        this.target = target;

        // Reused for each view that has a click handler, holding it between the lookup and the
        // listener setup.
        View view;
        target.vRoot = Utils.findRequiredView(source, R.id.root, "field 'vRoot'");
        target.srlRemotes = Utils.findRequiredViewAsType(source, R.id.remotes, "field 'srlRemotes'", SwipeRefreshLayout.class);
        target.tvAccessPoints = Utils.findRequiredViewAsType(source, R.id.access_points, "field 'tvAccessPoints'", MaterialButton.class);
        // The refresh text is both the tvRefresh field and the onRefresh click target.
        view = Utils.findRequiredView(source, R.id.refresh, "field 'tvRefresh' and method 'onRefresh'");
        // castView checks that the found view is a TextView and fails with the given description
        // if it is not.
        target.tvRefresh = Utils.castView(view, R.id.refresh, "field 'tvRefresh'", TextView.class);
        refreshView = view;
        // DebouncingOnClickListener ignores a click that follows another too quickly, so a fast
        // double tap runs onRefresh only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRefresh();
            }
        });
        target.lBanner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'lBanner'", LinearLayout.class);
        target.mMapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mMapView'", MapView.class);
        // Same pattern as refresh: one lookup feeds both the btnManual field and the onManual
        // handler.
        view = Utils.findRequiredView(source, R.id.btnManual, "field 'btnManual' and method 'onManual'");
        target.btnManual = Utils.castView(view, R.id.btnManual, "field 'btnManual'", Button.class);
        btnManualView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onManual();
            }
        });
        target.etSearchRemotes = Utils.findRequiredViewAsType(source, R.id.et_search_remotes, "field 'etSearchRemotes'", SearchBoxWidget.class);
        target.tvAccuracy = Utils.findRequiredViewAsType(source, R.id.tv_accuracy, "field 'tvAccuracy'", TextView.class);
        target.mMapContainer = Utils.findRequiredViewAsType(source, R.id.frame_map_container, "field 'mMapContainer'", FrameLayout.class);
        target.chkHideOOR = Utils.findRequiredViewAsType(source, R.id.chkHideOOR, "field 'chkHideOOR'", Switch.class);
        target.lHideAccessPoints = Utils.findRequiredViewAsType(source, R.id.lHideAccessPoints, "field 'lHideAccessPoints'", ConstraintLayout.class);
        target.lAutoTriggerAnchor = Utils.findRequiredViewAsType(source, R.id.autoTriggerBanner, "field 'lAutoTriggerAnchor'", ConstraintLayout.class);
        target.lAutoTriggerEnableDisable = Utils.findRequiredViewAsType(source, R.id.lAutoTriggerEnableDisable, "field 'lAutoTriggerEnableDisable'", ConstraintLayout.class);
        target.tvAutoTriggerEnableDisable = Utils.findRequiredViewAsType(source, R.id.tvAutoTriggerEnableDisable, "field 'tvAutoTriggerEnableDisable'", TextView.class);
        target.swAutoTrigger = Utils.findRequiredViewAsType(source, R.id.swAutoTrigger, "field 'swAutoTrigger'", SwitchMaterial.class);
        target.scanningBanner = Utils.findRequiredViewAsType(source, R.id.scanning, "field 'scanningBanner'", ConstraintLayout.class);
        target.linearProgressIndicator = Utils.findRequiredViewAsType(source, R.id.linearProgressIndicator, "field 'linearProgressIndicator'", LinearProgressIndicator.class);
        target.tvCooldownTicker = Utils.findRequiredViewAsType(source, R.id.tvCooldownTicker, "field 'tvCooldownTicker'", TextView.class);
        // This view is looked up only for its click handler; no fragment field receives it.
        view = Utils.findRequiredView(source, R.id.resetAutoTrigger, "method 'onAutoTriggerReset'");
        resetAutoTriggerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAutoTriggerReset();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copied to a local before the field is cleared, so the fragment's fields below can still
        // be nulled.
        RemotesFragment target = this.target;
        // Bindings can be cleared only once. A second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before anything else, so a repeated unbind hits the check above.
        this.target = null;

        // Drops the fragment's references to its views once its view is gone; after unbind, the
        // fragment must not touch these fields.
        target.vRoot = null;
        target.srlRemotes = null;
        target.tvAccessPoints = null;
        target.tvRefresh = null;
        target.lBanner = null;
        target.mMapView = null;
        target.btnManual = null;
        target.etSearchRemotes = null;
        target.tvAccuracy = null;
        target.mMapContainer = null;
        target.chkHideOOR = null;
        target.lHideAccessPoints = null;
        target.lAutoTriggerAnchor = null;
        target.lAutoTriggerEnableDisable = null;
        target.tvAutoTriggerEnableDisable = null;
        target.swAutoTrigger = null;
        target.scanningBanner = null;
        target.linearProgressIndicator = null;
        target.tvCooldownTicker = null;

        // Clearing the listeners stops the views from holding a reference to the fragment.
        resetAutoTriggerView.setOnClickListener(null);
        resetAutoTriggerView = null;
        refreshView.setOnClickListener(null);
        refreshView = null;
        btnManualView.setOnClickListener(null);
        btnManualView = null;
    }
}
