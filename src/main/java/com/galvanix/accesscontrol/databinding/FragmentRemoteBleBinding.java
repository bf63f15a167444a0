/*
 * Gives typed access to five required views of the fragment_remote_ble layout under a LinearLayout
 * root. inflate() builds the layout and passes its root to bind(), which looks the views up from
 * an ID table and throws a NullPointerException naming the first missing one. Only the
 * three-argument inflate() exists here, so callers always give a parent and say whether to attach.
 */
package com.galvanix.accesscontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.galvanix.accesscontrol.R;

/**
 * Typed references to the fragment_remote_ble layout: the Bluetooth remotes list, the panel that
 * tells why Bluetooth remotes are unavailable, and the throttled-scan notice.
 */
public final class FragmentRemoteBleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout throttled;

  @NonNull
  public final RecyclerView remotes;

  @NonNull
  public final LinearLayout disabled;

  @NonNull
  public final TextView disabledReason;

  @NonNull
  public final TextView enable;

  private FragmentRemoteBleBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout throttled,
      @NonNull RecyclerView remotes, @NonNull LinearLayout disabled,
      @NonNull TextView disabledReason, @NonNull TextView enable) {
    this.rootView = rootView;
    this.throttled = throttled;
    this.remotes = remotes;
    this.disabled = disabled;
    this.disabledReason = disabledReason;
    this.enable = enable;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRemoteBleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout root itself; addView attaches it
    // afterwards.
    View root = inflater.inflate(R.layout.fragment_remote_ble, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRemoteBleBinding bind(@NonNull View rootView) {
    // The order of this array fixes which views[] slot each view lands in and must match the casts
    // and constructor arguments below, from index 0 throttled to index 4 enable.
    int[] ids = { R.id.throttled, R.id.remotes, R.id.disabled, R.id.disabledReason, R.id.enable };
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = rootView.findViewById(ids[i]);
      // The loop stops at the first absent view. For example, if disabled is missing, throttled
      // and remotes were found and the message names disabled.
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    // The casts depend on the layout declaring these views with these types; a different type
    // throws ClassCastException here, not during the lookups.
    return new FragmentRemoteBleBinding((LinearLayout) rootView, (LinearLayout) views[0],
        (RecyclerView) views[1], (LinearLayout) views[2], (TextView) views[3], (TextView) views[4]);
  }
}
