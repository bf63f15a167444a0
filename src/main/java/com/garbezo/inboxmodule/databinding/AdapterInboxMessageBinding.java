/*
 * Binds the adapter_inbox_message layout under a ConstraintLayout root. It exposes date, preview
 * and subject text, a linearLayout container, and three ShapeableImageView views for message type,
 * thumbnail and unread state. inflate passes the inflated root to bind, which resolves all seven
 * children in a fixed order and throws naming the first missing one. Otherwise bind returns a
 * binding whose fields never change.
 */
package com.garbezo.inboxmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.imageview.ShapeableImageView;
import com.garbezo.inboxmodule.R;

public final class AdapterInboxMessageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final ShapeableImageView messageType;

  @NonNull
  public final TextView preview;

  @NonNull
  public final TextView subject;

  @NonNull
  public final ShapeableImageView thumbnail;

  @NonNull
  public final ShapeableImageView unread;

  private AdapterInboxMessageBinding(@NonNull ConstraintLayout rootView, @NonNull TextView date,
      @NonNull LinearLayout linearLayout, @NonNull ShapeableImageView messageType,
      @NonNull TextView preview, @NonNull TextView subject, @NonNull ShapeableImageView thumbnail,
      @NonNull ShapeableImageView unread) {
    this.rootView = rootView;
    this.date = date;
    this.linearLayout = linearLayout;
    this.messageType = messageType;
    this.preview = preview;
    this.subject = subject;
    this.thumbnail = thumbnail;
    this.unread = unread;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterInboxMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterInboxMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false even when a parent is given. The parent's LayoutParams type
    // is applied to the root, while the returned view stays the root itself rather than the
    // parent, which bind needs for its ConstraintLayout cast.
    View root = inflater.inflate(R.layout.adapter_inbox_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterInboxMessageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.date;
      TextView date = rootView.findViewById(id);
      if (date == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = rootView.findViewById(id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.message_type;
      // message_type must be a ShapeableImageView here, unlike the TextView of the same id in
      // ActivityInboxMessageBinding. A mismatched class throws ClassCastException on this
      // assignment.
      ShapeableImageView messageType = rootView.findViewById(id);
      if (messageType == null) {
        break missingId;
      }

      id = R.id.preview;
      TextView preview = rootView.findViewById(id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.subject;
      TextView subject = rootView.findViewById(id);
      if (subject == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ShapeableImageView thumbnail = rootView.findViewById(id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.unread;
      ShapeableImageView unread = rootView.findViewById(id);
      if (unread == null) {
        break missingId;
      }

      // The cast succeeds only if the root is a ConstraintLayout. Passing a child view, or a
      // layout whose root has another type, throws ClassCastException.
      return new AdapterInboxMessageBinding((ConstraintLayout) rootView, date, linearLayout,
          messageType, preview, subject, thumbnail, unread);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
