/*
 * Gives typed access to the fragment_loading layout, whose root is a ConstraintLayout containing a
 * CircularProgressIndicator with id loader. The inflate overloads create the layout and defer to
 * bind, and FragmentInboxBinding also calls bind to wrap its search view.
 */
package com.garbezo.inboxmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.garbezo.inboxmodule.R;

public final class FragmentLoadingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final CircularProgressIndicator loader;

  private FragmentLoadingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull CircularProgressIndicator loader) {
    this.rootView = rootView;
    this.container = container;
    this.loader = loader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached so the result is the layout root. It is attached below only
    // when requested, and parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoadingBinding bind(@NonNull View rootView) {
    // The cast comes before the lookup, so a root of another type fails with a ClassCastException
    // before loader is checked. container and rootView end up as the same object.
    ConstraintLayout container = (ConstraintLayout) rootView;

    int id = R.id.loader;
    CircularProgressIndicator loader = rootView.findViewById(id);
    if (loader == null) {
      // getResourceName gives the package:type/name form of the missing id for the message.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new FragmentLoadingBinding((ConstraintLayout) rootView, container, loader);
  }
}
