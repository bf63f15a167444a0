/*
 * Holds typed references to every view the fragment_inbox layout must contain: the search bar,
 * filter lists, inbox list, refresh controls, selection action bar, banner and retry button. The
 * inflate overloads create the layout and hand its root to bind. bind looks up each required id in
 * a fixed order and builds the holder only when all are found. Two children, inbox_empty and
 * search, are not kept as raw views. They are wrapped in FragmentEmptyBinding and
 * FragmentLoadingBinding, so this binding nests those bindings. A missing view throws an
 * exception, so a partial binding is never returned.
 */
package com.garbezo.inboxmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputLayout;
import com.garbezo.inboxmodule.R;

public final class FragmentInboxBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ConstraintLayout actionBar;

  @NonNull
  public final MaterialButton actionClearSelection;

  @NonNull
  public final MaterialButton actionDelete;

  @NonNull
  public final LinearLayout actions;

  @NonNull
  public final LinearLayout banner;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final ConstraintLayout exception;

  @NonNull
  public final ChipGroup filterContainer;

  @NonNull
  public final RecyclerView filters;

  @NonNull
  public final RecyclerView inbox;

  /**
   * This is a binding built from the view with id inbox_empty, not the view itself, so that view's
   * children are reached through this binding's fields.
   */
  @NonNull
  public final FragmentEmptyBinding inboxEmpty;

  @NonNull
  public final SwipeRefreshLayout refresh;

  @NonNull
  public final LinearProgressIndicator refreshing;

  @NonNull
  public final MaterialButton retry;

  /**
   * This holds a FragmentLoadingBinding, not a search widget. bind wraps the view with id search
   * in that binding, so its fields are container and loader. The text field is searchBar.
   */
  @NonNull
  public final FragmentLoadingBinding search;

  @NonNull
  public final AutoCompleteTextView searchBar;

  @NonNull
  public final TextInputLayout searchBarContainer;

  @NonNull
  public final TextView selected;

  private FragmentInboxBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConstraintLayout actionBar, @NonNull MaterialButton actionClearSelection,
      @NonNull MaterialButton actionDelete, @NonNull LinearLayout actions,
      @NonNull LinearLayout banner, @NonNull LinearLayout content,
      @NonNull ConstraintLayout exception, @NonNull ChipGroup filterContainer,
      @NonNull RecyclerView filters, @NonNull RecyclerView inbox,
      @NonNull FragmentEmptyBinding inboxEmpty, @NonNull SwipeRefreshLayout refresh,
      @NonNull LinearProgressIndicator refreshing, @NonNull MaterialButton retry,
      @NonNull FragmentLoadingBinding search, @NonNull AutoCompleteTextView searchBar,
      @NonNull TextInputLayout searchBarContainer, @NonNull TextView selected) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.actionClearSelection = actionClearSelection;
    this.actionDelete = actionDelete;
    this.actions = actions;
    this.banner = banner;
    this.content = content;
    this.exception = exception;
    this.filterContainer = filterContainer;
    this.filters = filters;
    this.inbox = inbox;
    this.inboxEmpty = inboxEmpty;
    this.refresh = refresh;
    this.refreshing = refreshing;
    this.retry = retry;
    this.search = search;
    this.searchBar = searchBar;
    this.searchBarContainer = searchBarContainer;
    this.selected = selected;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached so the returned view is the layout root. It is attached
    // below only on request, and then parent must be non-null or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_inbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInboxBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    // id is assigned before every lookup, so after a break it still names the view whose lookup
    // returned null. Lookups stop at the first miss, so when several views are absent only the
    // earliest one in this sequence is reported. For example, if both filters and retry are
    // missing, the message names filters.
    missingId: {
      id = R.id.action_bar;
      ConstraintLayout actionBar = rootView.findViewById(id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.action_clear_selection;
      MaterialButton actionClearSelection = rootView.findViewById(id);
      if (actionClearSelection == null) {
        break missingId;
      }

      id = R.id.action_delete;
      MaterialButton actionDelete = rootView.findViewById(id);
      if (actionDelete == null) {
        break missingId;
      }

      id = R.id.actions;
      LinearLayout actions = rootView.findViewById(id);
      if (actions == null) {
        break missingId;
      }

      id = R.id.banner;
      LinearLayout banner = rootView.findViewById(id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.exception;
      ConstraintLayout exception = rootView.findViewById(id);
      if (exception == null) {
        break missingId;
      }

      id = R.id.filter_container;
      ChipGroup filterContainer = rootView.findViewById(id);
      if (filterContainer == null) {
        break missingId;
      }

      id = R.id.filters;
      RecyclerView filters = rootView.findViewById(id);
      if (filters == null) {
        break missingId;
      }

      id = R.id.inbox;
      RecyclerView inbox = rootView.findViewById(id);
      if (inbox == null) {
        break missingId;
      }

      id = R.id.inbox_empty;
      // This is typed as a plain View because it is only passed to FragmentEmptyBinding.bind. Any
      // exception from that call leaves this method unchanged, without the message built below.
      View inboxEmpty = rootView.findViewById(id);
      if (inboxEmpty == null) {
        break missingId;
      }
      FragmentEmptyBinding binding_inboxEmpty = FragmentEmptyBinding.bind(inboxEmpty);

      id = R.id.refresh;
      SwipeRefreshLayout refresh = rootView.findViewById(id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.refreshing;
      LinearProgressIndicator refreshing = rootView.findViewById(id);
      if (refreshing == null) {
        break missingId;
      }

      id = R.id.retry;
      MaterialButton retry = rootView.findViewById(id);
      if (retry == null) {
        break missingId;
      }

      id = R.id.search;
      View search = rootView.findViewById(id);
      if (search == null) {
        break missingId;
      }
      // FragmentLoadingBinding.bind casts this view to ConstraintLayout and requires a loader
      // child inside it. The view with id search must meet both conditions, or this call throws a
      // ClassCastException or a NullPointerException.
      FragmentLoadingBinding binding_search = FragmentLoadingBinding.bind(search);

      id = R.id.search_bar;
      AutoCompleteTextView searchBar = rootView.findViewById(id);
      if (searchBar == null) {
        break missingId;
      }

      id = R.id.search_bar_container;
      TextInputLayout searchBarContainer = rootView.findViewById(id);
      if (searchBarContainer == null) {
        break missingId;
      }

      id = R.id.selected;
      TextView selected = rootView.findViewById(id);
      if (selected == null) {
        break missingId;
      }

      // The root is cast only after every lookup has succeeded. A root that is not a
      // CoordinatorLayout therefore throws a ClassCastException here rather than the missing-view
      // error.
      return new FragmentInboxBinding((CoordinatorLayout) rootView, actionBar,
          actionClearSelection, actionDelete, actions, banner, content, exception, filterContainer,
          filters, inbox, binding_inboxEmpty, refresh, refreshing, retry, binding_search, searchBar,
          searchBarContainer, selected);
    }
    // getResourceName gives the package:type/name form of the id left by the break, which makes
    // the exception message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
