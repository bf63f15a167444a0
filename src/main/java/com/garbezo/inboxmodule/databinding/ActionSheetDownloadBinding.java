/*
 * Binds the action_sheet_download layout, exposing its description text, linear progress indicator
 * and title as final fields. inflate creates the view tree from the layout resource and delegates
 * to bind. bind resolves the three children by id in a fixed order and throws a
 * NullPointerException naming the first one not found. The root is kept privately and returned by
 * getRoot.
 */
package com.garbezo.inboxmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.garbezo.inboxmodule.R;

public final class ActionSheetDownloadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final LinearProgressIndicator linearProgressIndicator;

  @NonNull
  public final TextView title;

  private ActionSheetDownloadBinding(@NonNull LinearLayout rootView,
      @NonNull TextView description, @NonNull LinearProgressIndicator linearProgressIndicator,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.description = description;
    this.linearProgressIndicator = linearProgressIndicator;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionSheetDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater generates no layout params for the root, so the root's
    // layout_width and layout_height attributes take effect only once a container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionSheetDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.action_sheet_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionSheetDownloadBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.linearProgressIndicator;
      LinearProgressIndicator linearProgressIndicator = rootView.findViewById(id);
      if (linearProgressIndicator == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new ActionSheetDownloadBinding((LinearLayout) rootView, description,
          linearProgressIndicator, title);
    }
    // getResourceName turns the numeric id into its full package:type/entry name. For example, the
    // name ends in id/title when only the title is missing, which keeps the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
