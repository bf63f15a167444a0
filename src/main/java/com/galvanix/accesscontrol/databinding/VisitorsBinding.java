/*
 * Gives typed access to the views of the visitors layout, whose root is a LinearLayout. Callers
 * either inflate through one of the two inflate methods, which hand the new root to bind, or call
 * bind on a root they already have. bind looks up 22 ids in a fixed order, throws with the
 * resource name of the first one it cannot find, and otherwise builds the object through the
 * private constructor. Two field types, SearchBoxWidget and SwipeRefreshLayout, come from the
 * project's own packages rather than the platform, and the layout's views must match them. An
 * instance keeps only view references, with getRoot returning the top LinearLayout.
 */
package com.galvanix.accesscontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.lib.ui.SearchBoxWidget;
import com.galvanix.openitemsdk.controls.SwipeRefreshLayout;

/**
 * Instances come only from bind, which null-checks each looked-up view before calling the private
 * constructor, so every field of a returned instance is non-null.
 */
public final class VisitorsBinding implements ViewBinding {
  /**
   * Exposed through getRoot as ViewBinding requires; unlike SettingIdentityDocumentBinding, no
   * public field repeats the root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnRegularsPossibleListCancel;

  @NonNull
  public final Button btnRegularsPossibleListOk;

  @NonNull
  public final Button buttonAdd;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonDelete;

  @NonNull
  public final Button buttonEdit;

  /**
   * Typed as the project's SearchBoxWidget; the view with id etSearchPossibleRegulars must be that
   * class or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final SearchBoxWidget etSearchPossibleRegulars;

  @NonNull
  public final SearchBoxWidget etSearchRegulars;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final ImageView ivBanner;

  @NonNull
  public final TextView lblRegularsPossibleListTitleText;

  @NonNull
  public final TextView lblRegularsRegularTitleText;

  /**
   * The ids loading, progress_loading and tv_loading are also looked up by
   * SettingIdentityDocumentBinding; each bind searches only its own rootView, so the two bindings
   * never pick up each other's views.
   */
  @NonNull
  public final ConstraintLayout loading;

  @NonNull
  public final ListView lstRegularsEvents;

  @NonNull
  public final ListView lstRegularsPossibleListEvents;

  @NonNull
  public final LinearProgressIndicator progressLoading;

  @NonNull
  public final TextView tvLoading;

  @NonNull
  public final TextView tvRegularsEmpty;

  @NonNull
  public final LinearLayout viewRegularsList;

  @NonNull
  public final LinearLayout viewRegularsPossibleList;

  /**
   * This SwipeRefreshLayout is the class imported from com.galvanix.openitemsdk.controls, not the
   * androidx one with the same simple name, so the layout's view must be of that imported type.
   */
  @NonNull
  public final SwipeRefreshLayout viewRegularsPossibleListSwipeContainer;

  @NonNull
  public final SwipeRefreshLayout viewRegularsSwipeContainer;

  /**
   * Only assigns references; all lookups and null checks have already happened in bind.
   */
  private VisitorsBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnRegularsPossibleListCancel, @NonNull Button btnRegularsPossibleListOk,
      @NonNull Button buttonAdd, @NonNull Button buttonCancel, @NonNull Button buttonDelete,
      @NonNull Button buttonEdit, @NonNull SearchBoxWidget etSearchPossibleRegulars,
      @NonNull SearchBoxWidget etSearchRegulars, @NonNull LinearLayout footer,
      @NonNull ImageView ivBanner, @NonNull TextView lblRegularsPossibleListTitleText,
      @NonNull TextView lblRegularsRegularTitleText, @NonNull ConstraintLayout loading,
      @NonNull ListView lstRegularsEvents, @NonNull ListView lstRegularsPossibleListEvents,
      @NonNull LinearProgressIndicator progressLoading, @NonNull TextView tvLoading,
      @NonNull TextView tvRegularsEmpty, @NonNull LinearLayout viewRegularsList,
      @NonNull LinearLayout viewRegularsPossibleList,
      @NonNull SwipeRefreshLayout viewRegularsPossibleListSwipeContainer,
      @NonNull SwipeRefreshLayout viewRegularsSwipeContainer) {
    this.rootView = rootView;
    this.btnRegularsPossibleListCancel = btnRegularsPossibleListCancel;
    this.btnRegularsPossibleListOk = btnRegularsPossibleListOk;
    this.buttonAdd = buttonAdd;
    this.buttonCancel = buttonCancel;
    this.buttonDelete = buttonDelete;
    this.buttonEdit = buttonEdit;
    this.etSearchPossibleRegulars = etSearchPossibleRegulars;
    this.etSearchRegulars = etSearchRegulars;
    this.footer = footer;
    this.ivBanner = ivBanner;
    this.lblRegularsPossibleListTitleText = lblRegularsPossibleListTitleText;
    this.lblRegularsRegularTitleText = lblRegularsRegularTitleText;
    this.loading = loading;
    this.lstRegularsEvents = lstRegularsEvents;
    this.lstRegularsPossibleListEvents = lstRegularsPossibleListEvents;
    this.progressLoading = progressLoading;
    this.tvLoading = tvLoading;
    this.tvRegularsEmpty = tvRegularsEmpty;
    this.viewRegularsList = viewRegularsList;
    this.viewRegularsPossibleList = viewRegularsPossibleList;
    this.viewRegularsPossibleListSwipeContainer = viewRegularsPossibleListSwipeContainer;
    this.viewRegularsSwipeContainer = viewRegularsSwipeContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VisitorsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root without container layout params and unattached; the caller
    // must place getRoot into a view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VisitorsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false so the inflated root, not the parent, comes back and is searched by
    // bind, while a non-null parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.visitors, parent, false);
    // attachToParent true requires a non-null parent, because it is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any LinearLayout root whose subtree holds all 22 ids, whether or not inflate produced
   * it; other views in the tree are ignored.
   */
  @NonNull
  public static VisitorsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this labeled block to the throw below; the block cannot end
    // normally because it finishes with a return.
    missingId: {
      // Lookups run in this fixed order and stop at the first miss, so if both button_add and
      // footer were absent, the exception would name only button_add.
      id = R.id.btnRegularsPossibleListCancel;
      // findViewById searches rootView and its descendants and returns the first match; the
      // generic result is cast at this assignment, so a view of another class with this id throws
      // ClassCastException instead of being reported as missing.
      Button btnRegularsPossibleListCancel = rootView.findViewById(id);
      if (btnRegularsPossibleListCancel == null) {
        break missingId;
      }

      id = R.id.btnRegularsPossibleListOk;
      Button btnRegularsPossibleListOk = rootView.findViewById(id);
      if (btnRegularsPossibleListOk == null) {
        break missingId;
      }

      id = R.id.button_add;
      Button buttonAdd = rootView.findViewById(id);
      if (buttonAdd == null) {
        break missingId;
      }

      id = R.id.button_cancel;
      Button buttonCancel = rootView.findViewById(id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_delete;
      Button buttonDelete = rootView.findViewById(id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.button_edit;
      Button buttonEdit = rootView.findViewById(id);
      if (buttonEdit == null) {
        break missingId;
      }

      id = R.id.etSearchPossibleRegulars;
      // The implicit cast to SearchBoxWidget is where a layout using a different widget class
      // under this id would fail.
      SearchBoxWidget etSearchPossibleRegulars = rootView.findViewById(id);
      if (etSearchPossibleRegulars == null) {
        break missingId;
      }

      id = R.id.etSearchRegulars;
      SearchBoxWidget etSearchRegulars = rootView.findViewById(id);
      if (etSearchRegulars == null) {
        break missingId;
      }

      id = R.id.footer;
      LinearLayout footer = rootView.findViewById(id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.iv_banner;
      ImageView ivBanner = rootView.findViewById(id);
      if (ivBanner == null) {
        break missingId;
      }

      id = R.id.lblRegularsPossibleListTitleText;
      TextView lblRegularsPossibleListTitleText = rootView.findViewById(id);
      if (lblRegularsPossibleListTitleText == null) {
        break missingId;
      }

      id = R.id.lblRegularsRegularTitleText;
      TextView lblRegularsRegularTitleText = rootView.findViewById(id);
      if (lblRegularsRegularTitleText == null) {
        break missingId;
      }

      id = R.id.loading;
      ConstraintLayout loading = rootView.findViewById(id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.lstRegularsEvents;
      ListView lstRegularsEvents = rootView.findViewById(id);
      if (lstRegularsEvents == null) {
        break missingId;
      }

      id = R.id.lstRegularsPossibleListEvents;
      ListView lstRegularsPossibleListEvents = rootView.findViewById(id);
      if (lstRegularsPossibleListEvents == null) {
        break missingId;
      }

      id = R.id.progress_loading;
      LinearProgressIndicator progressLoading = rootView.findViewById(id);
      if (progressLoading == null) {
        break missingId;
      }

      id = R.id.tv_loading;
      TextView tvLoading = rootView.findViewById(id);
      if (tvLoading == null) {
        break missingId;
      }

      id = R.id.tv_regulars_empty;
      TextView tvRegularsEmpty = rootView.findViewById(id);
      if (tvRegularsEmpty == null) {
        break missingId;
      }

      id = R.id.viewRegularsList;
      LinearLayout viewRegularsList = rootView.findViewById(id);
      if (viewRegularsList == null) {
        break missingId;
      }

      id = R.id.viewRegularsPossibleList;
      LinearLayout viewRegularsPossibleList = rootView.findViewById(id);
      if (viewRegularsPossibleList == null) {
        break missingId;
      }

      id = R.id.viewRegularsPossibleListSwipeContainer;
      // Same check as above but for the imported SwipeRefreshLayout type: a matching id on a view
      // of another class fails at this assignment.
      SwipeRefreshLayout viewRegularsPossibleListSwipeContainer = rootView.findViewById(id);
      if (viewRegularsPossibleListSwipeContainer == null) {
        break missingId;
      }

      id = R.id.viewRegularsSwipeContainer;
      SwipeRefreshLayout viewRegularsSwipeContainer = rootView.findViewById(id);
      if (viewRegularsSwipeContainer == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, so a root of another class passes all 22
      // lookups and then fails with ClassCastException.
      return new VisitorsBinding((LinearLayout) rootView, btnRegularsPossibleListCancel,
          btnRegularsPossibleListOk, buttonAdd, buttonCancel, buttonDelete, buttonEdit,
          etSearchPossibleRegulars, etSearchRegulars, footer, ivBanner,
          lblRegularsPossibleListTitleText, lblRegularsRegularTitleText, loading,
          lstRegularsEvents, lstRegularsPossibleListEvents, progressLoading, tvLoading,
          tvRegularsEmpty, viewRegularsList, viewRegularsPossibleList,
          viewRegularsPossibleListSwipeContainer, viewRegularsSwipeContainer);
    }
    // id still holds the failed lookup's id; getResourceName gives it in package:type/entry form,
    // for example com.galvanix.accesscontrol:id/footer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing at bind time reports a layout that lacks a required view at once, instead of as a
    // null dereference later at some field use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
