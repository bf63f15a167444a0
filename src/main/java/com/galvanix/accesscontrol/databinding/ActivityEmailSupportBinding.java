/*
 * Turns the support request layout into one object. Both inflate methods inflate the layout and
 * hand the root to bind, which looks up twelve views by id in a fixed order and passes them, with
 * the root, to the private constructor. The first id not found stops the lookups and raises a
 * NullPointerException naming that id's resource. A layout change that drops or renames a view
 * therefore fails at bind rather than later.
 */
package com.galvanix.accesscontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galvanix.accesscontrol.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Typed references to the views of the support request layout. Only bind builds a binding, after
 * every lookup succeeded, so no public field is ever null.
 */
public final class ActivityEmailSupportBinding implements ViewBinding {
  /**
   * The inflated root itself, not found by id; getRoot returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnBack;

  @NonNull
  public final MaterialButton btnSend;

  @NonNull
  public final TextInputLayout contactNumberContainer;

  @NonNull
  public final TextInputEditText etContactName;

  @NonNull
  public final TextInputEditText etContactNumber;

  @NonNull
  public final AutoCompleteTextView etEstateComplex;

  @NonNull
  public final TextInputEditText etMessage;

  @NonNull
  public final TextInputEditText etSubject;

  @NonNull
  public final TextInputEditText etUnitStandNumber;

  @NonNull
  public final TextInputLayout estateContainer;

  @NonNull
  public final TextInputLayout messageContainer;

  @NonNull
  public final TextInputLayout unitNumber;

  /**
   * Arguments follow the order of the fields; several share a type, so a swapped pair would still
   * compile.
   */
  private ActivityEmailSupportBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnBack,
      @NonNull MaterialButton btnSend, @NonNull TextInputLayout contactNumberContainer,
      @NonNull TextInputEditText etContactName, @NonNull TextInputEditText etContactNumber,
      @NonNull AutoCompleteTextView etEstateComplex, @NonNull TextInputEditText etMessage,
      @NonNull TextInputEditText etSubject, @NonNull TextInputEditText etUnitStandNumber,
      @NonNull TextInputLayout estateContainer, @NonNull TextInputLayout messageContainer,
      @NonNull TextInputLayout unitNumber) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnSend = btnSend;
    this.contactNumberContainer = contactNumberContainer;
    this.etContactName = etContactName;
    this.etContactNumber = etContactNumber;
    this.etEstateComplex = etEstateComplex;
    this.etMessage = etMessage;
    this.etSubject = etSubject;
    this.etUnitStandNumber = etUnitStandNumber;
    this.estateContainer = estateContainer;
    this.messageContainer = messageContainer;
    this.unitNumber = unitNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEmailSupportBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout parameters have nothing to be resolved against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEmailSupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached, with the parent passed only for its layout parameters; attaching
    // by hand below keeps root the inflated view, since inflating with attach set returns the
    // parent instead.
    View root = inflater.inflate(R.layout.activity_email_support, parent, false);
    // Attaching needs a non-null parent; a null one here throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEmailSupportBinding bind(@NonNull View rootView) {
    // The id of the lookup under way, named in the error when its view is missing.
    int id;
    // A labeled block: each failed lookup breaks out to the throw with id still set to that view's
    // id, and the return inside is reached only after all twelve views are found.
    missingId: {
      id = R.id.btnBack;
      // findViewById searches the whole tree under the root, and the result is cast to the
      // declared type on assignment, so a view of another type under this id throws
      // ClassCastException instead of the missing-view error.
      MaterialButton btnBack = rootView.findViewById(id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnSend;
      MaterialButton btnSend = rootView.findViewById(id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.contactNumberContainer;
      TextInputLayout contactNumberContainer = rootView.findViewById(id);
      if (contactNumberContainer == null) {
        break missingId;
      }

      id = R.id.etContactName;
      TextInputEditText etContactName = rootView.findViewById(id);
      if (etContactName == null) {
        break missingId;
      }

      id = R.id.etContactNumber;
      TextInputEditText etContactNumber = rootView.findViewById(id);
      if (etContactNumber == null) {
        break missingId;
      }

      id = R.id.etEstateComplex;
      AutoCompleteTextView etEstateComplex = rootView.findViewById(id);
      if (etEstateComplex == null) {
        break missingId;
      }

      id = R.id.etMessage;
      TextInputEditText etMessage = rootView.findViewById(id);
      if (etMessage == null) {
        break missingId;
      }

      id = R.id.etSubject;
      TextInputEditText etSubject = rootView.findViewById(id);
      if (etSubject == null) {
        break missingId;
      }

      id = R.id.etUnitStandNumber;
      TextInputEditText etUnitStandNumber = rootView.findViewById(id);
      if (etUnitStandNumber == null) {
        break missingId;
      }

      id = R.id.estateContainer;
      TextInputLayout estateContainer = rootView.findViewById(id);
      if (estateContainer == null) {
        break missingId;
      }

      id = R.id.messageContainer;
      TextInputLayout messageContainer = rootView.findViewById(id);
      if (messageContainer == null) {
        break missingId;
      }

      id = R.id.unitNumber;
      TextInputLayout unitNumber = rootView.findViewById(id);
      if (unitNumber == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws.
      return new ActivityEmailSupportBinding((LinearLayout) rootView, btnBack, btnSend,
          contactNumberContainer, etContactName, etContactNumber, etEstateComplex, etMessage,
          etSubject, etUnitStandNumber, estateContainer, messageContainer, unitNumber);
    }
    // getResourceName gives the full form, such as package:id/btnBack for the first lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
