/*
 * Gives typed, non-null access to the views of the action_sheet_calender_event layout: two
 * MaterialButtons, an options RecyclerView and two TextViews. Both inflate overloads build the
 * view tree and pass it to bind. bind finds each required child by id and throws if one is absent,
 * so a returned instance always holds every view. getRoot hands back the top LinearLayout.
 */
package com.garbezo.inboxmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.garbezo.inboxmodule.R;

public final class ActionSheetCalenderEventBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton dismiss;

  @NonNull
  public final MaterialButton mock;

  @NonNull
  public final RecyclerView options;

  @NonNull
  public final TextView privacyPolicy;

  @NonNull
  public final TextView title;

  private ActionSheetCalenderEventBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton dismiss, @NonNull MaterialButton mock,
      @NonNull RecyclerView options, @NonNull TextView privacyPolicy, @NonNull TextView title) {
    this.rootView = rootView;
    this.dismiss = dismiss;
    this.mock = mock;
    this.options = options;
    this.privacyPolicy = privacyPolicy;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionSheetCalenderEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionSheetCalenderEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false, so parent only supplies layout parameters here. The view is
    // attached below only on request, and a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.action_sheet_calender_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionSheetCalenderEventBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so when a break exits this block it still names the view that
    // came back null. Lookups run in this order, so if several views are absent, dismiss is
    // reported before mock, and so on.
    missingId: {
      id = R.id.dismiss;
      MaterialButton dismiss = rootView.findViewById(id);
      if (dismiss == null) {
        break missingId;
      }

      id = R.id.mock;
      MaterialButton mock = rootView.findViewById(id);
      if (mock == null) {
        break missingId;
      }

      id = R.id.options;
      RecyclerView options = rootView.findViewById(id);
      if (options == null) {
        break missingId;
      }

      id = R.id.privacy_policy;
      TextView privacyPolicy = rootView.findViewById(id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a LinearLayout, for example when a child view
      // is passed in place of the layout root.
      return new ActionSheetCalenderEventBinding((LinearLayout) rootView, dismiss, mock, options,
          privacyPolicy, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
