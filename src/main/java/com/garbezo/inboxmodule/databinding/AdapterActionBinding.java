/*
 * Binds the adapter_action layout, whose only required child is the btnAction MaterialButton under
 * a LinearLayout root. inflate builds the tree and calls bind, which looks up that one button and
 * throws if it is absent.
 */
package com.garbezo.inboxmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.garbezo.inboxmodule.R;

public final class AdapterActionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnAction;

  private AdapterActionBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnAction) {
    this.rootView = rootView;
    this.btnAction = btnAction;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.adapter_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterActionBinding bind(@NonNull View rootView) {
    // With only one view there is nothing to track across lookups, so the labeled block is skipped
    // and the missing-id error is thrown inline. The cast below throws ClassCastException if the
    // root is not a LinearLayout.
    int id = R.id.btn_action;
    MaterialButton btnAction = rootView.findViewById(id);
    if (btnAction == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(id)));
    }

    return new AdapterActionBinding((LinearLayout) rootView, btnAction);
  }
}
