/*
 * Binds the adapter_event_option layout without inflating it: bind() finds the option button by
 * its id and casts the given root to LinearLayout, so a layout whose root is another type fails
 * there with a ClassCastException.
 */
package com.garbezo.inboxmodule.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.garbezo.inboxmodule.R;

/**
 * Holds the single button of R.layout.adapter_event_option. The root must be a LinearLayout.
 */
public final class AdapterEventOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton option;

  private AdapterEventOptionBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton option) {
    this.rootView = rootView;
    this.option = option;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterEventOptionBinding bind(@NonNull View rootView) {
    int id = R.id.option;
    MaterialButton option = rootView.findViewById(id);
    // A missing button is reported at bind time, naming the id's resource name, rather than later
    // as a null dereference in the adapter.
    if (option == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(id)));
    }

    return new AdapterEventOptionBinding((LinearLayout) rootView, option);
  }
}
