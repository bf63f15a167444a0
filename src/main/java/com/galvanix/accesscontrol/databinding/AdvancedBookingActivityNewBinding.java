/*
 * Wraps the advanced booking layout in one object of typed view references. Both inflate methods
 * inflate the layout unattached and pass its root to bind. bind finds twenty-six views by id, in
 * ASCII order of their names, and only then calls the private constructor with them and the root.
 * A missing id ends the lookups at once and throws a NullPointerException naming it, so the first
 * missing view in that order is the one reported. The class holds references only and sets no
 * text, values or listeners.
 */
package com.galvanix.accesscontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;
import com.galvanix.accesscontrol.R;

/**
 * Typed references to the views of the advanced_booking_activity_new layout, with a LinearLayout
 * as the root.
 */
public final class AdvancedBookingActivityNewBinding implements ViewBinding {
  /**
   * The inflated root, reached through getRoot; it is not looked up by id.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The text field and the TextInputLayout around it are bound separately; the layout carries the
   * hint and any error, and the field holds the text.
   */
  @NonNull
  public final AutoCompleteTextView bookingVisitorType;

  @NonNull
  public final TextInputLayout bookingVisitorTypeLayout;

  @NonNull
  public final Button cancel;

  @NonNull
  public final Button datePicker;

  @NonNull
  public final TextView datesArrow;

  @NonNull
  public final Button done;

  @NonNull
  public final TextView endDate;

  @NonNull
  public final AutoCompleteTextView etResidences;

  /**
   * A ScrollView inside the root, distinct from rootView despite its name.
   */
  @NonNull
  public final ScrollView layout;

  @NonNull
  public final TextView maxDuration;

  @NonNull
  public final LinearLayout minors;

  @NonNull
  public final LinearLayout multiEntryPin;

  /**
   * Both number pickers are bound as found; their ranges and values are left to the code using the
   * binding.
   */
  @NonNull
  public final NumberPicker pAdults;

  @NonNull
  public final NumberPicker pMinors;

  @NonNull
  public final LinearLayout plannedEvent;

  @NonNull
  public final TextInputLayout purposeOfVisit;

  @NonNull
  public final TextInputLayout residences;

  @NonNull
  public final AutoCompleteTextView selectContactVia;

  @NonNull
  public final TextInputLayout selectContactViaLayout;

  @NonNull
  public final TextView selectDate;

  @NonNull
  public final AutoCompleteTextView selectPurposeOfVisit;

  @NonNull
  public final AutoCompleteTextView shareBookingVia;

  @NonNull
  public final TextInputLayout shareViaLayout;

  @NonNull
  public final TextView startDate;

  /**
   * Looked up as a SwitchMaterial; a plain switch under this id would fail the assignment cast in
   * bind.
   */
  @NonNull
  public final SwitchMaterial swMultiEntryPin;

  @NonNull
  public final TextView tvTitle;

  /**
   * Arguments come in the same order as the fields and the lookups in bind; many share a type,
   * such as TextView or TextInputLayout, so a swap would compile and bind the wrong views.
   */
  private AdvancedBookingActivityNewBinding(@NonNull LinearLayout rootView,
      @NonNull AutoCompleteTextView bookingVisitorType,
      @NonNull TextInputLayout bookingVisitorTypeLayout,
      @NonNull Button cancel,
      @NonNull Button datePicker,
      @NonNull TextView datesArrow,
      @NonNull Button done,
      @NonNull TextView endDate,
      @NonNull AutoCompleteTextView etResidences,
      @NonNull ScrollView layout,
      @NonNull TextView maxDuration,
      @NonNull LinearLayout minors,
      @NonNull LinearLayout multiEntryPin,
      @NonNull NumberPicker pAdults,
      @NonNull NumberPicker pMinors,
      @NonNull LinearLayout plannedEvent,
      @NonNull TextInputLayout purposeOfVisit,
      @NonNull TextInputLayout residences,
      @NonNull AutoCompleteTextView selectContactVia,
      @NonNull TextInputLayout selectContactViaLayout,
      @NonNull TextView selectDate,
      @NonNull AutoCompleteTextView selectPurposeOfVisit,
      @NonNull AutoCompleteTextView shareBookingVia,
      @NonNull TextInputLayout shareViaLayout,
      @NonNull TextView startDate,
      @NonNull SwitchMaterial swMultiEntryPin,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.bookingVisitorType = bookingVisitorType;
    this.bookingVisitorTypeLayout = bookingVisitorTypeLayout;
    this.cancel = cancel;
    this.datePicker = datePicker;
    this.datesArrow = datesArrow;
    this.done = done;
    this.endDate = endDate;
    this.etResidences = etResidences;
    this.layout = layout;
    this.maxDuration = maxDuration;
    this.minors = minors;
    this.multiEntryPin = multiEntryPin;
    this.pAdults = pAdults;
    this.pMinors = pMinors;
    this.plannedEvent = plannedEvent;
    this.purposeOfVisit = purposeOfVisit;
    this.residences = residences;
    this.selectContactVia = selectContactVia;
    this.selectContactViaLayout = selectContactViaLayout;
    this.selectDate = selectDate;
    this.selectPurposeOfVisit = selectPurposeOfVisit;
    this.shareBookingVia = shareBookingVia;
    this.shareViaLayout = shareViaLayout;
    this.startDate = startDate;
    this.swMultiEntryPin = swMultiEntryPin;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdvancedBookingActivityNewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout parameters have nothing to be resolved against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdvancedBookingActivityNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached even when attaching, so root stays the inflated view rather than the
    // parent that inflating with attach set would return.
    View root = inflater.inflate(R.layout.advanced_booking_activity_new, parent, false);
    // Attaching needs a non-null parent; a null one throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdvancedBookingActivityNewBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names the view that was missing.
    int id;
    // A labeled block: each failed lookup breaks out to the throw below, and the return at its end
    // is reached only after all twenty-six views are found.
    missingId: {
      id = R.id.bookingVisitorType;
      // findViewById searches the whole tree under the root, and its result is cast on assignment,
      // so a view of the wrong type throws ClassCastException here instead of the missing-view
      // error.
      AutoCompleteTextView bookingVisitorType = rootView.findViewById(id);
      if (bookingVisitorType == null) {
        break missingId;
      }

      id = R.id.bookingVisitorTypeLayout;
      TextInputLayout bookingVisitorTypeLayout = rootView.findViewById(id);
      if (bookingVisitorTypeLayout == null) {
        break missingId;
      }

      id = R.id.cancel;
      Button cancel = rootView.findViewById(id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.datePicker;
      Button datePicker = rootView.findViewById(id);
      if (datePicker == null) {
        break missingId;
      }

      id = R.id.datesArrow;
      TextView datesArrow = rootView.findViewById(id);
      if (datesArrow == null) {
        break missingId;
      }

      id = R.id.done;
      Button done = rootView.findViewById(id);
      if (done == null) {
        break missingId;
      }

      id = R.id.endDate;
      TextView endDate = rootView.findViewById(id);
      if (endDate == null) {
        break missingId;
      }

      id = R.id.etResidences;
      AutoCompleteTextView etResidences = rootView.findViewById(id);
      if (etResidences == null) {
        break missingId;
      }

      id = R.id.layout;
      ScrollView layout = rootView.findViewById(id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.maxDuration;
      TextView maxDuration = rootView.findViewById(id);
      if (maxDuration == null) {
        break missingId;
      }

      id = R.id.minors;
      LinearLayout minors = rootView.findViewById(id);
      if (minors == null) {
        break missingId;
      }

      id = R.id.multiEntryPin;
      LinearLayout multiEntryPin = rootView.findViewById(id);
      if (multiEntryPin == null) {
        break missingId;
      }

      // pAdults is looked up before pMinors and plannedEvent because capital letters sort before
      // lower case.
      id = R.id.pAdults;
      NumberPicker pAdults = rootView.findViewById(id);
      if (pAdults == null) {
        break missingId;
      }

      id = R.id.pMinors;
      NumberPicker pMinors = rootView.findViewById(id);
      if (pMinors == null) {
        break missingId;
      }

      id = R.id.plannedEvent;
      LinearLayout plannedEvent = rootView.findViewById(id);
      if (plannedEvent == null) {
        break missingId;
      }

      id = R.id.purposeOfVisit;
      TextInputLayout purposeOfVisit = rootView.findViewById(id);
      if (purposeOfVisit == null) {
        break missingId;
      }

      id = R.id.residences;
      TextInputLayout residences = rootView.findViewById(id);
      if (residences == null) {
        break missingId;
      }

      id = R.id.selectContactVia;
      AutoCompleteTextView selectContactVia = rootView.findViewById(id);
      if (selectContactVia == null) {
        break missingId;
      }

      id = R.id.selectContactViaLayout;
      TextInputLayout selectContactViaLayout = rootView.findViewById(id);
      if (selectContactViaLayout == null) {
        break missingId;
      }

      id = R.id.selectDate;
      TextView selectDate = rootView.findViewById(id);
      if (selectDate == null) {
        break missingId;
      }

      id = R.id.selectPurposeOfVisit;
      AutoCompleteTextView selectPurposeOfVisit = rootView.findViewById(id);
      if (selectPurposeOfVisit == null) {
        break missingId;
      }

      id = R.id.shareBookingVia;
      AutoCompleteTextView shareBookingVia = rootView.findViewById(id);
      if (shareBookingVia == null) {
        break missingId;
      }

      id = R.id.shareViaLayout;
      TextInputLayout shareViaLayout = rootView.findViewById(id);
      if (shareViaLayout == null) {
        break missingId;
      }

      id = R.id.startDate;
      TextView startDate = rootView.findViewById(id);
      if (startDate == null) {
        break missingId;
      }

      id = R.id.swMultiEntryPin;
      SwitchMaterial swMultiEntryPin = rootView.findViewById(id);
      if (swMultiEntryPin == null) {
        break missingId;
      }

      // The last lookup; once tvTitle is found, the block goes on to the constructor.
      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout, or this cast throws ClassCastException.
      return new AdvancedBookingActivityNewBinding((LinearLayout) rootView,
          bookingVisitorType, bookingVisitorTypeLayout, cancel, datePicker, datesArrow, done,
          endDate, etResidences, layout, maxDuration, minors, multiEntryPin, pAdults, pMinors,
          plannedEvent, purposeOfVisit, residences, selectContactVia, selectContactViaLayout,
          selectDate, selectPurposeOfVisit, shareBookingVia, shareViaLayout, startDate,
          swMultiEntryPin, tvTitle);
    }
    // Reached only by a break: if both cancel and done were missing, cancel is named, since it is
    // looked up first; the name has the form package:id/cancel.
    String missingId = rootView.getResources().getResourceName(id);
    // The same exception type is thrown whichever view is missing; only its message tells them
    // apart.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
