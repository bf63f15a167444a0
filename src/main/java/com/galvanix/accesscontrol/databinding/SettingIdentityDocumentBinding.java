/*
 * Gives typed access to the views of the setting_identity_document layout so callers reach them
 * through final fields instead of repeated lookups. Callers start with one of the two inflate
 * methods, which inflate the layout and pass its root to bind, or they call bind on a root
 * inflated elsewhere. bind looks up each required id in a fixed order. It stops at the first id it
 * cannot find and throws with that id's resource name; otherwise it hands every view to the
 * private constructor. An instance holds nothing but these view references, and getRoot returns
 * the top CoordinatorLayout.
 */
package com.galvanix.accesscontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.galvanix.accesscontrol.R;

/**
 * The constructor is private and only bind calls it, after checking each looked-up view for null,
 * so every field of a returned instance is non-null.
 */
public final class SettingIdentityDocumentBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot as ViewBinding requires; bind stores the very view it
   * was given here, cast to CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton addDocument;

  @NonNull
  public final LinearLayout additionalDocumentsLayout;

  @NonNull
  public final MaterialButton btnBack;

  @NonNull
  public final MaterialButton btnScan;

  @NonNull
  public final MaterialButton btnSubmit;

  @NonNull
  public final EditText etIDNumber;

  /**
   * No id lookup fills this field: bind assigns the root view itself, so this field and getRoot
   * refer to the same CoordinatorLayout object.
   */
  @NonNull
  public final CoordinatorLayout fragmentIdentityDocuments;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ConstraintLayout loading;

  @NonNull
  public final MaterialCardView manualEnter;

  @NonNull
  public final ConstraintLayout noDocumentsLayout;

  @NonNull
  public final CircularProgressIndicator processing;

  @NonNull
  public final LinearProgressIndicator progressLoading;

  @NonNull
  public final RecyclerView rvDocuments;

  @NonNull
  public final MaterialCardView scanCard;

  @NonNull
  public final TextView textView11;

  @NonNull
  public final TextView textView13;

  @NonNull
  public final TextView textView9;

  @NonNull
  public final TextView tvLoading;

  @NonNull
  public final TextView tvPageHeading;

  /**
   * Only copies references; it does no lookups or null checks of its own and relies on bind having
   * done both.
   */
  private SettingIdentityDocumentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton addDocument, @NonNull LinearLayout additionalDocumentsLayout,
      @NonNull MaterialButton btnBack, @NonNull MaterialButton btnScan,
      @NonNull MaterialButton btnSubmit, @NonNull EditText etIDNumber,
      @NonNull CoordinatorLayout fragmentIdentityDocuments, @NonNull ImageView imageView2,
      @NonNull ConstraintLayout loading, @NonNull MaterialCardView manualEnter,
      @NonNull ConstraintLayout noDocumentsLayout, @NonNull CircularProgressIndicator processing,
      @NonNull LinearProgressIndicator progressLoading, @NonNull RecyclerView rvDocuments,
      @NonNull MaterialCardView scanCard, @NonNull TextView textView11, @NonNull TextView textView13,
      @NonNull TextView textView9, @NonNull TextView tvLoading, @NonNull TextView tvPageHeading) {
    this.rootView = rootView;
    this.addDocument = addDocument;
    this.additionalDocumentsLayout = additionalDocumentsLayout;
    this.btnBack = btnBack;
    this.btnScan = btnScan;
    this.btnSubmit = btnSubmit;
    this.etIDNumber = etIDNumber;
    this.fragmentIdentityDocuments = fragmentIdentityDocuments;
    this.imageView2 = imageView2;
    this.loading = loading;
    this.manualEnter = manualEnter;
    this.noDocumentsLayout = noDocumentsLayout;
    this.processing = processing;
    this.progressLoading = progressLoading;
    this.rvDocuments = rvDocuments;
    this.scanCard = scanCard;
    this.textView11 = textView11;
    this.textView13 = textView13;
    this.textView9 = textView9;
    this.tvLoading = tvLoading;
    this.tvPageHeading = tvPageHeading;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingIdentityDocumentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the layout's root gets no layout params from a container and is
    // attached nowhere; the caller must add getRoot to a view tree itself.
    return inflate(inflater, null, false);
  }

  /**
   * Whatever attachToParent is, the returned binding's root is the freshly inflated view, never
   * the parent.
   */
  @NonNull
  public static SettingIdentityDocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false for attaching: a non-null parent still supplies layout params
    // for the root, and the return value stays the inflated root rather than the parent, which is
    // the view bind must search.
    View root = inflater.inflate(R.layout.setting_identity_document, parent, false);
    // When attachToParent is true, parent has to be non-null because it is used directly here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose subtree holds all 19 looked-up ids and whose own class is
   * CoordinatorLayout, whether or not it came from inflate; extra views in the tree are ignored.
   */
  @NonNull
  public static SettingIdentityDocumentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Every failed lookup breaks out of this labeled block to the throw below; the block cannot
    // end normally because its last statement is a return.
    missingId: {
      // Lookups run in this fixed order and only the first missing id is reported; if both
      // btn_scan and tv_loading were absent, the exception would name btn_scan alone.
      id = R.id.add_document;
      // findViewById searches rootView and all of its descendants and returns the first match; its
      // generic result is cast to the declared type at this assignment, so a view of another class
      // with this id throws ClassCastException instead of reaching the null check.
      FloatingActionButton addDocument = rootView.findViewById(id);
      if (addDocument == null) {
        break missingId;
      }

      id = R.id.additional_documents_layout;
      LinearLayout additionalDocumentsLayout = rootView.findViewById(id);
      if (additionalDocumentsLayout == null) {
        break missingId;
      }

      id = R.id.btnBack;
      MaterialButton btnBack = rootView.findViewById(id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_scan;
      MaterialButton btnScan = rootView.findViewById(id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.btn_submit;
      MaterialButton btnSubmit = rootView.findViewById(id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.etIDNumber;
      EditText etIDNumber = rootView.findViewById(id);
      if (etIDNumber == null) {
        break missingId;
      }

      // This cast runs only after the first six lookups succeed, so a root that is not a
      // CoordinatorLayout fails here with ClassCastException rather than with the missing-view
      // exception.
      CoordinatorLayout fragmentIdentityDocuments = (CoordinatorLayout) rootView;

      id = R.id.imageView2;
      ImageView imageView2 = rootView.findViewById(id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.loading;
      ConstraintLayout loading = rootView.findViewById(id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.manual_enter;
      MaterialCardView manualEnter = rootView.findViewById(id);
      if (manualEnter == null) {
        break missingId;
      }

      id = R.id.no_documents_layout;
      ConstraintLayout noDocumentsLayout = rootView.findViewById(id);
      if (noDocumentsLayout == null) {
        break missingId;
      }

      id = R.id.processing;
      CircularProgressIndicator processing = rootView.findViewById(id);
      if (processing == null) {
        break missingId;
      }

      id = R.id.progress_loading;
      LinearProgressIndicator progressLoading = rootView.findViewById(id);
      if (progressLoading == null) {
        break missingId;
      }

      id = R.id.rv_documents;
      RecyclerView rvDocuments = rootView.findViewById(id);
      if (rvDocuments == null) {
        break missingId;
      }

      id = R.id.scan_card;
      MaterialCardView scanCard = rootView.findViewById(id);
      if (scanCard == null) {
        break missingId;
      }

      id = R.id.textView11;
      TextView textView11 = rootView.findViewById(id);
      if (textView11 == null) {
        break missingId;
      }

      id = R.id.textView13;
      TextView textView13 = rootView.findViewById(id);
      if (textView13 == null) {
        break missingId;
      }

      id = R.id.textView9;
      TextView textView9 = rootView.findViewById(id);
      if (textView9 == null) {
        break missingId;
      }

      id = R.id.tv_loading;
      TextView tvLoading = rootView.findViewById(id);
      if (tvLoading == null) {
        break missingId;
      }

      id = R.id.tvPageHeading;
      TextView tvPageHeading = rootView.findViewById(id);
      if (tvPageHeading == null) {
        break missingId;
      }

      // The cast of rootView repeats the one above and yields the same object, which ends up in
      // both rootView and fragmentIdentityDocuments.
      return new SettingIdentityDocumentBinding((CoordinatorLayout) rootView, addDocument,
          additionalDocumentsLayout, btnBack, btnScan, btnSubmit, etIDNumber,
          fragmentIdentityDocuments, imageView2, loading, manualEnter, noDocumentsLayout, processing,
          progressLoading, rvDocuments, scanCard, textView11, textView13, textView9, tvLoading,
          tvPageHeading);
    }
    // id still holds the id of the lookup that failed; getResourceName turns it into
    // package:type/entry form, for example com.galvanix.accesscontrol:id/btn_scan.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here reports the layout mismatch when binding is attempted, instead of as a null
    // dereference later at some field use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
