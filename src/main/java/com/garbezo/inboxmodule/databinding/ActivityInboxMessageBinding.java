/*
 * Binds the activity_inbox_message layout, exposing 26 view references plus the CoordinatorLayout
 * root. These cover navigation and action buttons, yes/no response controls, loading and exception
 * panels, a ScrollView content area, and message text and images. inflate builds the tree and bind
 * resolves every child by id in a fixed order, throwing with the first missing id. anchor is the
 * root itself rather than a looked-up child, so anchor and getRoot refer to the same view, and no
 * field changes after construction.
 */
package com.garbezo.inboxmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.garbezo.inboxmodule.R;

public final class ActivityInboxMessageBinding implements ViewBinding {
  /**
   * The same object is also stored in anchor; this copy is reached only through getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout actionBar;

  /**
   * Not a separate child: bind assigns the root CoordinatorLayout here, so this is the same
   * instance getRoot returns.
   */
  @NonNull
  public final CoordinatorLayout anchor;

  @NonNull
  public final RecyclerView attachments;

  @NonNull
  public final MaterialButton btnBack;

  @NonNull
  public final MaterialButton btnDeleteMessage;

  @NonNull
  public final MaterialButton btnExternalLink;

  @NonNull
  public final MaterialButton btnNo;

  @NonNull
  public final MaterialButton btnShareMessage;

  @NonNull
  public final MaterialButton btnYes;

  @NonNull
  public final ScrollView content;

  @NonNull
  public final ConstraintLayout exception;

  @NonNull
  public final ImageView ivBanner;

  @NonNull
  public final ConstraintLayout loading;

  @NonNull
  public final LinearLayout message;

  @NonNull
  public final TextView messageType;

  @NonNull
  public final LinearProgressIndicator progressLoading;

  @NonNull
  public final ConstraintLayout responseButtons;

  @NonNull
  public final ConstraintLayout responseSelected;

  @NonNull
  public final TextView subject;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final TextView tvBody;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvLinkifydate;

  @NonNull
  public final TextView tvLoading;

  /**
   * Despite the tv prefix this is a MaterialButton. bind assigns it with that type, so the view
   * under tv_response_selected must be a MaterialButton or the assignment throws
   * ClassCastException.
   */
  @NonNull
  public final MaterialButton tvResponseSelected;

  @NonNull
  public final ImageView watermark;

  /**
   * Only bind calls this, after every lookup has succeeded, so all arguments are non-null and
   * anchor arrives as the same view as rootView.
   */
  private ActivityInboxMessageBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout actionBar, @NonNull CoordinatorLayout anchor,
      @NonNull RecyclerView attachments, @NonNull MaterialButton btnBack,
      @NonNull MaterialButton btnDeleteMessage, @NonNull MaterialButton btnExternalLink,
      @NonNull MaterialButton btnNo, @NonNull MaterialButton btnShareMessage,
      @NonNull MaterialButton btnYes, @NonNull ScrollView content,
      @NonNull ConstraintLayout exception, @NonNull ImageView ivBanner,
      @NonNull ConstraintLayout loading, @NonNull LinearLayout message,
      @NonNull TextView messageType, @NonNull LinearProgressIndicator progressLoading,
      @NonNull ConstraintLayout responseButtons, @NonNull ConstraintLayout responseSelected,
      @NonNull TextView subject, @NonNull ImageView thumbnail, @NonNull TextView tvBody,
      @NonNull TextView tvDate, @NonNull TextView tvLinkifydate, @NonNull TextView tvLoading,
      @NonNull MaterialButton tvResponseSelected, @NonNull ImageView watermark) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.anchor = anchor;
    this.attachments = attachments;
    this.btnBack = btnBack;
    this.btnDeleteMessage = btnDeleteMessage;
    this.btnExternalLink = btnExternalLink;
    this.btnNo = btnNo;
    this.btnShareMessage = btnShareMessage;
    this.btnYes = btnYes;
    this.content = content;
    this.exception = exception;
    this.ivBanner = ivBanner;
    this.loading = loading;
    this.message = message;
    this.messageType = messageType;
    this.progressLoading = progressLoading;
    this.responseButtons = responseButtons;
    this.responseSelected = responseSelected;
    this.subject = subject;
    this.thumbnail = thumbnail;
    this.tvBody = tvBody;
    this.tvDate = tvDate;
    this.tvLinkifydate = tvLinkifydate;
    this.tvLoading = tvLoading;
    this.tvResponseSelected = tvResponseSelected;
    this.watermark = watermark;
  }

  /**
   * Returns the same CoordinatorLayout instance as the public anchor field.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInboxMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInboxMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps root as the inflated CoordinatorLayout. Passing true to the
    // inflater would return parent instead, and the cast in bind would then fail.
    View root = inflater.inflate(R.layout.activity_inbox_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInboxMessageBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first. A null result breaks out of this block with id still naming that
    // view, so the code after the block reports exactly the first missing view in this sequence.
    missingId: {
      id = R.id.action_bar;
      LinearLayout actionBar = rootView.findViewById(id);
      if (actionBar == null) {
        break missingId;
      }

      // The root is taken as anchor without findViewById and without updating id, so this step can
      // never take the missing-view path. If the root is not a CoordinatorLayout, the cast throws
      // ClassCastException here, before any later lookup.
      CoordinatorLayout anchor = (CoordinatorLayout) rootView;

      id = R.id.attachments;
      RecyclerView attachments = rootView.findViewById(id);
      if (attachments == null) {
        break missingId;
      }

      id = R.id.btn_back;
      MaterialButton btnBack = rootView.findViewById(id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_delete_message;
      MaterialButton btnDeleteMessage = rootView.findViewById(id);
      if (btnDeleteMessage == null) {
        break missingId;
      }

      id = R.id.btn_external_link;
      MaterialButton btnExternalLink = rootView.findViewById(id);
      if (btnExternalLink == null) {
        break missingId;
      }

      id = R.id.btn_no;
      MaterialButton btnNo = rootView.findViewById(id);
      if (btnNo == null) {
        break missingId;
      }

      id = R.id.btn_share_message;
      MaterialButton btnShareMessage = rootView.findViewById(id);
      if (btnShareMessage == null) {
        break missingId;
      }

      id = R.id.btn_yes;
      MaterialButton btnYes = rootView.findViewById(id);
      if (btnYes == null) {
        break missingId;
      }

      id = R.id.content;
      // findViewById is generic, so the ScrollView type is checked on this assignment. A view with
      // this id but a different class throws ClassCastException instead of reaching the missing-id
      // error.
      ScrollView content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.exception;
      ConstraintLayout exception = rootView.findViewById(id);
      if (exception == null) {
        break missingId;
      }

      id = R.id.iv_banner;
      ImageView ivBanner = rootView.findViewById(id);
      if (ivBanner == null) {
        break missingId;
      }

      id = R.id.loading;
      ConstraintLayout loading = rootView.findViewById(id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.message;
      LinearLayout message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      id = R.id.message_type;
      TextView messageType = rootView.findViewById(id);
      if (messageType == null) {
        break missingId;
      }

      id = R.id.progress_loading;
      LinearProgressIndicator progressLoading = rootView.findViewById(id);
      if (progressLoading == null) {
        break missingId;
      }

      id = R.id.response_buttons;
      ConstraintLayout responseButtons = rootView.findViewById(id);
      if (responseButtons == null) {
        break missingId;
      }

      id = R.id.response_selected;
      ConstraintLayout responseSelected = rootView.findViewById(id);
      if (responseSelected == null) {
        break missingId;
      }

      id = R.id.subject;
      TextView subject = rootView.findViewById(id);
      if (subject == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = rootView.findViewById(id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.tv_body;
      TextView tvBody = rootView.findViewById(id);
      if (tvBody == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = rootView.findViewById(id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_linkifydate;
      TextView tvLinkifydate = rootView.findViewById(id);
      if (tvLinkifydate == null) {
        break missingId;
      }

      id = R.id.tv_loading;
      TextView tvLoading = rootView.findViewById(id);
      if (tvLoading == null) {
        break missingId;
      }

      id = R.id.tv_response_selected;
      MaterialButton tvResponseSelected = rootView.findViewById(id);
      if (tvResponseSelected == null) {
        break missingId;
      }

      id = R.id.watermark;
      ImageView watermark = rootView.findViewById(id);
      if (watermark == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order exactly. rootView is cast again here
      // and passed alongside anchor, so both refer to the root.
      return new ActivityInboxMessageBinding((CoordinatorLayout) rootView, actionBar, anchor,
          attachments, btnBack, btnDeleteMessage, btnExternalLink, btnNo, btnShareMessage, btnYes,
          content, exception, ivBanner, loading, message, messageType, progressLoading,
          responseButtons, responseSelected, subject, thumbnail, tvBody, tvDate, tvLinkifydate,
          tvLoading, tvResponseSelected, watermark);
    }
    // Runs only after a break, with id holding the failing id. For example, it is R.id.loading
    // when action_bar through iv_banner all resolved but loading did not. getResourceName expands
    // that id to its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
