/*
 * Binds the action_sheet_export layout, giving final references to the exporting button, the
 * filename text, the linearLayout2 container and the title. inflate builds the tree from the
 * layout and passes it to bind. bind looks up the four children by id and throws naming the first
 * missing one, so a constructed instance never holds a null view.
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

import com.google.android.material.button.MaterialButton;
import com.garbezo.inboxmodule.R;

public final class ActionSheetExportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton exporting;

  @NonNull
  public final TextView filename;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final TextView title;

  private ActionSheetExportBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton exporting, @NonNull TextView filename,
      @NonNull LinearLayout linearLayout2, @NonNull TextView title) {
    this.rootView = rootView;
    this.exporting = exporting;
    this.filename = filename;
    this.linearLayout2 = linearLayout2;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionSheetExportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionSheetExportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only to build layout params here, and adding to parent is done separately
    // below. That way bind always receives the inflated root, not the parent, which the inflater
    // would return if it did the attaching itself.
    View root = inflater.inflate(R.layout.action_sheet_export, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionSheetExportBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.exporting;
      MaterialButton exporting = rootView.findViewById(id);
      if (exporting == null) {
        break missingId;
      }

      id = R.id.filename;
      TextView filename = rootView.findViewById(id);
      if (filename == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = rootView.findViewById(id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // All four children exist at this point. The root is cast to LinearLayout, which throws
      // ClassCastException if bind was given a view of another type, and that view is what getRoot
      // returns.
      return new ActionSheetExportBinding((LinearLayout) rootView, exporting, filename,
          linearLayout2, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
