/*
 * Gives typed access to the views of the settings layout through final fields. Either inflate
 * method inflates the layout and passes its root to bind, or a caller binds an already inflated
 * root directly. bind looks up 14 ids in a fixed order, throws naming the first one it cannot
 * find, and otherwise builds the object through the private constructor. getRoot returns the top
 * CoordinatorLayout, and no other state is kept.
 */
package com.galvanix.accesscontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.galvanix.accesscontrol.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Only bind creates instances, after null-checking every looked-up view, so each field of a
 * returned instance is non-null.
 */
public final class SettingsBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind stores the view it received here, cast to CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * CircleImageView comes from the de.hdodenhof circleimageview library, so the view with id
   * iv_avatar must be that class or a subclass for bind to succeed.
   */
  @NonNull
  public final CircleImageView ivAvatar;

  @NonNull
  public final ProgressBar ivAvatarProgress;

  @NonNull
  public final ImageView ivBackground;

  @NonNull
  public final LinearLayout lCustomer;

  @NonNull
  public final LinearLayout lPrincipal;

  @NonNull
  public final LinearLayout lUserContact;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final RecyclerView settings;

  @NonNull
  public final TextView tvContactNumber;

  @NonNull
  public final TextView tvCustomerName;

  @NonNull
  public final TextView tvPrincipal;

  @NonNull
  public final TextView tvReachability;

  @NonNull
  public final TextView tvUserIdentifier;

  @NonNull
  public final TextView tvUserName;

  /**
   * Stores references only and checks nothing; bind has already ensured none is null.
   */
  private SettingsBinding(@NonNull CoordinatorLayout rootView, @NonNull CircleImageView ivAvatar,
      @NonNull ProgressBar ivAvatarProgress, @NonNull ImageView ivBackground,
      @NonNull LinearLayout lCustomer, @NonNull LinearLayout lPrincipal,
      @NonNull LinearLayout lUserContact, @NonNull NestedScrollView scroll,
      @NonNull RecyclerView settings, @NonNull TextView tvContactNumber,
      @NonNull TextView tvCustomerName, @NonNull TextView tvPrincipal, @NonNull TextView tvReachability,
      @NonNull TextView tvUserIdentifier, @NonNull TextView tvUserName) {
    this.rootView = rootView;
    this.ivAvatar = ivAvatar;
    this.ivAvatarProgress = ivAvatarProgress;
    this.ivBackground = ivBackground;
    this.lCustomer = lCustomer;
    this.lPrincipal = lPrincipal;
    this.lUserContact = lUserContact;
    this.scroll = scroll;
    this.settings = settings;
    this.tvContactNumber = tvContactNumber;
    this.tvCustomerName = tvCustomerName;
    this.tvPrincipal = tvPrincipal;
    this.tvReachability = tvReachability;
    this.tvUserIdentifier = tvUserIdentifier;
    this.tvUserName = tvUserName;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no container layout params and stays unattached until the
    // caller adds getRoot somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attach is always false here so that the inflated root, not the parent, is returned and
    // searched by bind; a non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.settings, parent, false);
    // attachToParent true requires a non-null parent, since it is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Unlike SettingIdentityDocumentBinding, no lookup casts the root, so a root of the wrong class
   * passes all 14 lookups and only fails with ClassCastException at the constructor call.
   */
  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks to the throw after the block; only the first missing id in this order
    // is reported.
    missingId: {
      id = R.id.iv_avatar;
      // The generic findViewById result is cast at this assignment, so a same-id view of another
      // class throws ClassCastException here rather than being treated as missing.
      CircleImageView ivAvatar = rootView.findViewById(id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.iv_avatar_progress;
      ProgressBar ivAvatarProgress = rootView.findViewById(id);
      if (ivAvatarProgress == null) {
        break missingId;
      }

      id = R.id.iv_background;
      ImageView ivBackground = rootView.findViewById(id);
      if (ivBackground == null) {
        break missingId;
      }

      id = R.id.l_customer;
      LinearLayout lCustomer = rootView.findViewById(id);
      if (lCustomer == null) {
        break missingId;
      }

      id = R.id.l_principal;
      LinearLayout lPrincipal = rootView.findViewById(id);
      if (lPrincipal == null) {
        break missingId;
      }

      id = R.id.l_user_contact;
      LinearLayout lUserContact = rootView.findViewById(id);
      if (lUserContact == null) {
        break missingId;
      }

      id = R.id.scroll;
      NestedScrollView scroll = rootView.findViewById(id);
      if (scroll == null) {
        break missingId;
      }

      // R.id.settings and R.layout.settings are separate resource types, so this id lookup is
      // unrelated to the layout inflated above.
      id = R.id.settings;
      RecyclerView settings = rootView.findViewById(id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.tv_contact_number;
      TextView tvContactNumber = rootView.findViewById(id);
      if (tvContactNumber == null) {
        break missingId;
      }

      id = R.id.tv_customer_name;
      TextView tvCustomerName = rootView.findViewById(id);
      if (tvCustomerName == null) {
        break missingId;
      }

      id = R.id.tv_principal;
      TextView tvPrincipal = rootView.findViewById(id);
      if (tvPrincipal == null) {
        break missingId;
      }

      id = R.id.tv_reachability;
      TextView tvReachability = rootView.findViewById(id);
      if (tvReachability == null) {
        break missingId;
      }

      id = R.id.tv_user_identifier;
      TextView tvUserIdentifier = rootView.findViewById(id);
      if (tvUserIdentifier == null) {
        break missingId;
      }

      id = R.id.tv_user_name;
      TextView tvUserName = rootView.findViewById(id);
      if (tvUserName == null) {
        break missingId;
      }

      // The root cast happens here, after every lookup has succeeded.
      return new SettingsBinding((CoordinatorLayout) rootView, ivAvatar, ivAvatarProgress,
          ivBackground, lCustomer, lPrincipal, lUserContact, scroll, settings, tvContactNumber,
          tvCustomerName, tvPrincipal, tvReachability, tvUserIdentifier, tvUserName);
    }
    // id still names the failed lookup; getResourceName returns it in package:type/entry form,
    // such as com.galvanix.accesscontrol:id/tv_user_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
