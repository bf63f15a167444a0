/*
 * Binds R.layout.activity_inbox, whose root is itself a FragmentContainerView, so the root and
 * inboxFragment refer to one view. inflate passes no parent, so the caller must attach the
 * returned root.
 */
package com.garbezo.inboxmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.garbezo.inboxmodule.R;

/**
 * Holds the root of R.layout.activity_inbox, the container that declares InboxFragment.
 */
public final class ActivityInboxBinding implements ViewBinding {
  @NonNull
  private final FragmentContainerView rootView;

  @NonNull
  public final FragmentContainerView inboxFragment;

  private ActivityInboxBinding(@NonNull FragmentContainerView rootView,
      @NonNull FragmentContainerView inboxFragment) {
    this.rootView = rootView;
    this.inboxFragment = inboxFragment;
  }

  @Override
  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInboxBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, no layout params from a parent are applied at inflation.
    return bind(inflater.inflate(R.layout.activity_inbox, null, false));
  }

  /**
   * The cast throws ClassCastException if the given root is not a FragmentContainerView.
   */
  @NonNull
  public static ActivityInboxBinding bind(@NonNull View rootView) {
    // The root is the fragment container itself.
    FragmentContainerView inboxFragment = (FragmentContainerView) rootView;

    // The same instance is passed twice, once as the root and once as the named container.
    return new ActivityInboxBinding(inboxFragment, inboxFragment);
  }
}
