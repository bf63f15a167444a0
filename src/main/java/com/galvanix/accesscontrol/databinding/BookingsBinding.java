/*
 * Gives typed access to the seven required views of the bookings layout under its LinearLayout
 * root. Both inflate() overloads end in bind(), which checks the views in a fixed order (channels,
 * ivBanner, pins, refresher, toolbar, tvUserManual, txViewAll). It either returns a binding
 * holding all of them or throws, naming the first absent ID, so a binding never carries a null
 * view.
 */
package com.galvanix.accesscontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.galvanix.accesscontrol.R;

/**
 * Typed references to the views of the bookings layout, with a LinearLayout as the root.
 */
public final class BookingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView channels;

  @NonNull
  public final ImageView ivBanner;

  @NonNull
  public final RecyclerView pins;

  @NonNull
  public final SwipeRefreshLayout refresher;

  @NonNull
  public final LinearLayout toolbar;

  @NonNull
  public final TextView tvUserManual;

  @NonNull
  public final TextView txViewAll;

  private BookingsBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView channels,
      @NonNull ImageView ivBanner, @NonNull RecyclerView pins, @NonNull SwipeRefreshLayout refresher,
      @NonNull LinearLayout toolbar, @NonNull TextView tvUserManual, @NonNull TextView txViewAll) {
    this.rootView = rootView;
    this.channels = channels;
    this.ivBanner = ivBanner;
    this.pins = pins;
    this.refresher = refresher;
    this.toolbar = toolbar;
    this.tvUserManual = tvUserManual;
    this.txViewAll = txViewAll;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the result is attached nowhere and its root layout_ attributes
    // go unused until the caller adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout's root, not the parent. Attaching is
    // done by hand below so that bind() still gets that root.
    View root = inflater.inflate(R.layout.bookings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookingsBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id set to the view just sought. For example, a layout
    // lacking only pins reaches the throw with id equal to R.id.pins, after channels and ivBanner
    // were found.
    missingId: {
      id = R.id.channels;
      RecyclerView channels = rootView.findViewById(id);
      if (channels == null) {
        break missingId;
      }

      id = R.id.ivBanner;
      ImageView ivBanner = rootView.findViewById(id);
      if (ivBanner == null) {
        break missingId;
      }

      id = R.id.pins;
      RecyclerView pins = rootView.findViewById(id);
      if (pins == null) {
        break missingId;
      }

      id = R.id.refresher;
      SwipeRefreshLayout refresher = rootView.findViewById(id);
      if (refresher == null) {
        break missingId;
      }

      id = R.id.toolbar;
      LinearLayout toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvUserManual;
      TextView tvUserManual = rootView.findViewById(id);
      if (tvUserManual == null) {
        break missingId;
      }

      id = R.id.txViewAll;
      TextView txViewAll = rootView.findViewById(id);
      if (txViewAll == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new BookingsBinding((LinearLayout) rootView, channels, ivBanner, pins, refresher,
          toolbar, tvUserManual, txViewAll);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the exception says
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
