/*
 * Gives typed access to the two views of the booking_fragment_contact_selector layout. inflate()
 * builds the layout and passes its root to bind(), which looks up each required view by ID and
 * either builds the binding or throws, naming the first ID it could not find. getRoot() returns
 * the FrameLayout that bind() received.
 */
package com.galvanix.accesscontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galvanix.accesscontrol.R;

/**
 * Typed references to the views of the booking_fragment_contact_selector layout, with a FrameLayout
 * as the root.
 */
public final class BookingFragmentContactSelectorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button allowPermissions;

  @NonNull
  public final LinearLayout requestPermission;

  private BookingFragmentContactSelectorBinding(@NonNull FrameLayout rootView,
      @NonNull Button allowPermissions, @NonNull LinearLayout requestPermission) {
    this.rootView = rootView;
    this.allowPermissions = allowPermissions;
    this.requestPermission = requestPermission;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookingFragmentContactSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the view stays unattached and the root's layout_ attributes have no
    // container to resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookingFragmentContactSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, because the inflater then returns the layout's
    // own root rather than the parent, and bind() needs that root. The parent still supplies
    // layout params, and addView attaches the view afterwards.
    View root = inflater.inflate(R.layout.booking_fragment_contact_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookingFragmentContactSelectorBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID being looked up, so breaking out of the labelled block leaves the
    // missing one in it. For example, if allowPermissions is found but requestPermission is not,
    // the message names requestPermission.
    missingId: {
      id = R.id.allowPermissions;
      Button allowPermissions = rootView.findViewById(id);
      if (allowPermissions == null) {
        break missingId;
      }

      id = R.id.requestPermission;
      LinearLayout requestPermission = rootView.findViewById(id);
      if (requestPermission == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view passed in is not a FrameLayout.
      return new BookingFragmentContactSelectorBinding((FrameLayout) rootView, allowPermissions,
          requestPermission);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
