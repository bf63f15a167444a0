/*
 * Gives typed access to the views of the fragment_exception layout, so callers do not repeat id
 * lookups. Each inflate overload creates the layout and passes its root to bind. bind finds each
 * required child by id and throws if one is missing; it can also be called directly on a view tree
 * that already exists. The root must be a ConstraintLayout, and container is that same root
 * object.
 */
package com.garbezo.inboxmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.garbezo.inboxmodule.R;

public final class FragmentExceptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout banner;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ConstraintLayout exception;

  @NonNull
  public final MaterialButton retry;

  private FragmentExceptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout banner, @NonNull ConstraintLayout container,
      @NonNull ConstraintLayout exception, @NonNull MaterialButton retry) {
    this.rootView = rootView;
    this.banner = banner;
    this.container = container;
    this.exception = exception;
    this.retry = retry;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentExceptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExceptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attachToParent false, so the result is the layout root
    // and not the parent, while parent can still supply layout parameters. Attaching is done by
    // hand below, so passing true with a null parent throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_exception, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExceptionBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    // Each step sets id before its lookup, so a break leaves id naming the view that was not
    // found.
    missingId: {
      id = R.id.banner;
      LinearLayout banner = rootView.findViewById(id);
      if (banner == null) {
        break missingId;
      }

      // No lookup is done here, because container is the root cast to ConstraintLayout and is the
      // same object that getRoot returns.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.exception;
      ConstraintLayout exception = rootView.findViewById(id);
      if (exception == null) {
        break missingId;
      }

      id = R.id.retry;
      MaterialButton retry = rootView.findViewById(id);
      if (retry == null) {
        break missingId;
      }

      return new FragmentExceptionBinding((ConstraintLayout) rootView, banner, container,
          exception, retry);
    }
    // getResourceName turns the failing id into a readable package:type/name string for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
