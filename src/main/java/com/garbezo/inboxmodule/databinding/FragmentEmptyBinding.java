package com.garbezo.inboxmodule.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Holds the fragment_empty layout, whose root is also exposed as content, so an include that
 * renames the root still binds.
 */
public final class FragmentEmptyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout content;

  private FragmentEmptyBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout content) {
    this.rootView = rootView;
    this.content = content;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEmptyBinding bind(@NonNull View rootView) {
    // The root doubles as content, so it must be a LinearLayout.
    LinearLayout content = (LinearLayout) rootView;

    return new FragmentEmptyBinding(content, content);
  }
}
