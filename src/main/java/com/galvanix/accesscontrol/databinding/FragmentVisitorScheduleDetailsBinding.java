/*
 * Holds typed references to the views of the fragment_visitor_schedule_details layout, so callers
 * reach them as fields instead of repeating lookups. A caller either inflates the layout through
 * one of the two inflate methods or passes an already inflated root to bind. Both paths end in
 * bind, which finds each required view by its ID, stops at the first one that is absent, and calls
 * the private constructor only when every view is found. The constructor only stores the
 * references, so each field is final and set once per instance. The root must be a
 * CoordinatorLayout, and getRoot returns the same object that the anchor field holds.
 */
package com.galvanix.accesscontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galvanix.accesscontrol.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Implements ViewBinding, whose contract here is the single getRoot method. The class is final and
 * its constructor is private, so instances come only from bind, either directly or through
 * inflate.
 */
public final class FragmentVisitorScheduleDetailsBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * CoordinatorLayout so callers need no cast.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Fields keep the exact spelling of their layout IDs when those IDs are already camelCase or
   * capitalised, as with R.id.AdvancedTimeScheduleHint. IDs written with underscores, such as
   * btn_retry or load_message, become camelCase fields such as btnRetry and loadMessage.
   */
  @NonNull
  public final LinearLayout AdvancedTimeScheduleHint;

  /**
   * Each of the seven day names has the same trio of fields: a TextInputLayout for the advanced
   * schedule, a TextView label for it, and a TextView label for the simple schedule. The matching
   * per-day AutoCompleteTextView and ConstraintLayout fields are declared further down.
   */
  @NonNull
  public final TextInputLayout FridayAdvancedTimeSchedule;

  @NonNull
  public final TextView FridayAdvancedTimeScheduleLbl;

  @NonNull
  public final TextView FridaySimpleTimeScheduleLbl;

  @NonNull
  public final TextInputLayout MondayAdvancedTimeSchedule;

  @NonNull
  public final TextView MondayAdvancedTimeScheduleLbl;

  @NonNull
  public final TextView MondaySimpleTimeScheduleLbl;

  @NonNull
  public final TextInputLayout SaturdayAdvancedTimeSchedule;

  @NonNull
  public final TextView SaturdayAdvancedTimeScheduleLbl;

  @NonNull
  public final TextView SaturdaySimpleTimeScheduleLbl;

  @NonNull
  public final LinearLayout SimpleTimeScheduleHint;

  @NonNull
  public final TextInputLayout SundayAdvancedTimeSchedule;

  @NonNull
  public final TextView SundayAdvancedTimeScheduleLbl;

  @NonNull
  public final TextView SundaySimpleTimeScheduleLbl;

  @NonNull
  public final TextInputLayout ThursdayAdvancedTimeSchedule;

  @NonNull
  public final TextView ThursdayAdvancedTimeScheduleLbl;

  @NonNull
  public final TextView ThursdaySimpleTimeScheduleLbl;

  @NonNull
  public final TextInputLayout TuesdayAdvancedTimeSchedule;

  @NonNull
  public final TextView TuesdayAdvancedTimeScheduleLbl;

  @NonNull
  public final TextView TuesdaySimpleTimeScheduleLbl;

  @NonNull
  public final TextInputLayout WednesdayAdvancedTimeSchedule;

  @NonNull
  public final TextView WednesdayAdvancedTimeScheduleLbl;

  @NonNull
  public final TextView WednesdaySimpleTimeScheduleLbl;

  @NonNull
  public final ScrollView advanced;

  @NonNull
  public final HorizontalScrollView advancedTimeScheduleControls;

  /**
   * Not looked up by ID. bind fills this with the root view itself, so anchor and getRoot() refer
   * to the same CoordinatorLayout for every instance.
   */
  @NonNull
  public final CoordinatorLayout anchor;

  @NonNull
  public final MaterialCardView biometricSchedule;

  @NonNull
  public final MaterialButton btnBack;

  @NonNull
  public final MaterialButton btnRetry;

  @NonNull
  public final MaterialButton btnScheduleDelete;

  @NonNull
  public final MaterialButton btnShare;

  @NonNull
  public final MaterialButton btnSubmitRequest;

  /**
   * Both chk fields are SwitchMaterial rather than CheckBox. Like the per-day switches, they use
   * the CompoundButton API, such as isChecked and setOnCheckedChangeListener.
   */
  @NonNull
  public final SwitchMaterial chkAfterHours;

  @NonNull
  public final SwitchMaterial chkEnableBiometricAccess;

  @NonNull
  public final CircularProgressIndicator circularProgressIndicator;

  /**
   * The seven per-day AutoCompleteTextView fields sit beside four more of the same type:
   * dVehicleMake, dVehicleRegno, dVisitPurposes and dVisitVenues. An AutoCompleteTextView gets its
   * suggestion list through setAdapter, and nothing here supplies one.
   */
  @NonNull
  public final AutoCompleteTextView dFridayTimeSchedule;

  @NonNull
  public final AutoCompleteTextView dMondayTimeSchedule;

  @NonNull
  public final AutoCompleteTextView dSaturdayTimeSchedule;

  @NonNull
  public final AutoCompleteTextView dSundayTimeSchedule;

  @NonNull
  public final AutoCompleteTextView dThursdayTimeSchedule;

  @NonNull
  public final AutoCompleteTextView dTuesdayTimeSchedule;

  @NonNull
  public final AutoCompleteTextView dVehicleMake;

  @NonNull
  public final AutoCompleteTextView dVehicleRegno;

  @NonNull
  public final AutoCompleteTextView dVisitPurposes;

  @NonNull
  public final AutoCompleteTextView dVisitVenues;

  @NonNull
  public final AutoCompleteTextView dWednesdayTimeSchedule;

  /**
   * Typed as MaterialButton, as is etStartDate, so only the TextView API applies: getText returns
   * a CharSequence, not an Editable. Code that reads or shows a date goes through the button's
   * text.
   */
  @NonNull
  public final MaterialButton etEndDate;

  @NonNull
  public final MaterialButton etStartDate;

  @NonNull
  public final TextInputEditText etVisitorNumber;

  /**
   * A ConstraintLayout view reference despite its name. It has no relation to the
   * NullPointerException that bind throws.
   */
  @NonNull
  public final ConstraintLayout exception;

  /**
   * One of seven SwitchMaterial fields named fri, mon, sat, sun, thurs, tues and wed. They are
   * spread out by the alphabetical ordering rather than grouped, so code touching all of them must
   * list each one explicitly.
   */
  @NonNull
  public final SwitchMaterial fri;

  @NonNull
  public final ImageView ivBorder;

  @NonNull
  public final ImageView ivUploadIndicator;

  /**
   * Typed as FrameLayout despite its prefix. The field of CircleImageView type, from the hdodenhof
   * circleimageview library, is ivVisitorFacialPhoto just below.
   */
  @NonNull
  public final FrameLayout ivVisitorFacialEnrollmentPhoto;

  @NonNull
  public final CircleImageView ivVisitorFacialPhoto;

  @NonNull
  public final LinearLayout lAdvancedSchedule;

  /**
   * Seven ConstraintLayout fields, one per day name, each looked up on its own. Hiding one with
   * setVisibility leaves its reference in the binding unchanged.
   */
  @NonNull
  public final ConstraintLayout lFridaySchedule;

  @NonNull
  public final ConstraintLayout lMondaySchedule;

  @NonNull
  public final ConstraintLayout lSaturdaySchedule;

  @NonNull
  public final MaterialCardView lScheduleRepeat;

  @NonNull
  public final LinearLayout lSimpleSchedule;

  @NonNull
  public final ConstraintLayout lSundaySchedule;

  @NonNull
  public final ConstraintLayout lThursdaySchedule;

  @NonNull
  public final ConstraintLayout lTuesdaySchedule;

  @NonNull
  public final LinearLayout lVehicleMake;

  @NonNull
  public final LinearLayout lVehicleRegno;

  @NonNull
  public final LinearLayout lVisitPurposes;

  @NonNull
  public final LinearLayout lVisitVenues;

  @NonNull
  public final LinearLayout lVisitorContact;

  @NonNull
  public final ConstraintLayout lWednesdaySchedule;

  @NonNull
  public final TextView loadMessage;

  @NonNull
  public final ConstraintLayout loading;

  @NonNull
  public final TextView mobileNumberException;

  @NonNull
  public final SwitchMaterial mon;

  @NonNull
  public final MaterialCardView repeat;

  /**
   * Two parallel chip sets exist: repeatDaysAll, repeatDaysWeekdays and repeatDaysWeekends, and
   * the same three with a Simple suffix. Nothing in this class links the two sets, so code that
   * updates one must name the other explicitly.
   */
  @NonNull
  public final Chip repeatDaysAll;

  @NonNull
  public final Chip repeatDaysAllSimple;

  @NonNull
  public final Chip repeatDaysWeekdays;

  @NonNull
  public final Chip repeatDaysWeekdaysSimple;

  @NonNull
  public final Chip repeatDaysWeekends;

  @NonNull
  public final Chip repeatDaysWeekendsSimple;

  @NonNull
  public final HorizontalScrollView repeatScheduleControls;

  @NonNull
  public final SwitchMaterial sat;

  @NonNull
  public final ScrollView schedule;

  @NonNull
  public final SwitchMaterial sun;

  /**
   * A ConstraintLayout, while the switch itself is chkAfterHours. The differing capitalisation of
   * the h comes from their separate layout IDs and must be matched exactly when referring to
   * either field.
   */
  @NonNull
  public final ConstraintLayout swAfterhours;

  @NonNull
  public final TextView textView13;

  @NonNull
  public final SwitchMaterial thurs;

  /**
   * Built from the layout ID tl_etVisitorNumber. This is the TextInputLayout field;
   * etVisitorNumber is the separate TextInputEditText field.
   */
  @NonNull
  public final TextInputLayout tlEtVisitorNumber;

  @NonNull
  public final SwitchMaterial tues;

  @NonNull
  public final TextView tvIdentifier;

  @NonNull
  public final TextView tvScheduleMaxDays;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvVisitorName;

  @NonNull
  public final SwitchMaterial wed;

  /**
   * Stores the references it is given and performs no checks of its own, relying on bind to have
   * rejected every null view first. Parameters are positional and many share a type, for example
   * the TextView and AutoCompleteTextView ones. A swapped argument in bind would therefore still
   * compile while wiring a field to the wrong view, so keep the alphabetical order of fields,
   * parameters and lookups in step.
   */
  private FragmentVisitorScheduleDetailsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout AdvancedTimeScheduleHint,
      @NonNull TextInputLayout FridayAdvancedTimeSchedule,
      @NonNull TextView FridayAdvancedTimeScheduleLbl,
      @NonNull TextView FridaySimpleTimeScheduleLbl,
      @NonNull TextInputLayout MondayAdvancedTimeSchedule,
      @NonNull TextView MondayAdvancedTimeScheduleLbl,
      @NonNull TextView MondaySimpleTimeScheduleLbl,
      @NonNull TextInputLayout SaturdayAdvancedTimeSchedule,
      @NonNull TextView SaturdayAdvancedTimeScheduleLbl,
      @NonNull TextView SaturdaySimpleTimeScheduleLbl,
      @NonNull LinearLayout SimpleTimeScheduleHint,
      @NonNull TextInputLayout SundayAdvancedTimeSchedule,
      @NonNull TextView SundayAdvancedTimeScheduleLbl,
      @NonNull TextView SundaySimpleTimeScheduleLbl,
      @NonNull TextInputLayout ThursdayAdvancedTimeSchedule,
      @NonNull TextView ThursdayAdvancedTimeScheduleLbl,
      @NonNull TextView ThursdaySimpleTimeScheduleLbl,
      @NonNull TextInputLayout TuesdayAdvancedTimeSchedule,
      @NonNull TextView TuesdayAdvancedTimeScheduleLbl,
      @NonNull TextView TuesdaySimpleTimeScheduleLbl,
      @NonNull TextInputLayout WednesdayAdvancedTimeSchedule,
      @NonNull TextView WednesdayAdvancedTimeScheduleLbl,
      @NonNull TextView WednesdaySimpleTimeScheduleLbl, @NonNull ScrollView advanced,
      @NonNull HorizontalScrollView advancedTimeScheduleControls,
      @NonNull CoordinatorLayout anchor, @NonNull MaterialCardView biometricSchedule,
      @NonNull MaterialButton btnBack, @NonNull MaterialButton btnRetry,
      @NonNull MaterialButton btnScheduleDelete, @NonNull MaterialButton btnShare,
      @NonNull MaterialButton btnSubmitRequest, @NonNull SwitchMaterial chkAfterHours,
      @NonNull SwitchMaterial chkEnableBiometricAccess,
      @NonNull CircularProgressIndicator circularProgressIndicator,
      @NonNull AutoCompleteTextView dFridayTimeSchedule,
      @NonNull AutoCompleteTextView dMondayTimeSchedule,
      @NonNull AutoCompleteTextView dSaturdayTimeSchedule,
      @NonNull AutoCompleteTextView dSundayTimeSchedule,
      @NonNull AutoCompleteTextView dThursdayTimeSchedule,
      @NonNull AutoCompleteTextView dTuesdayTimeSchedule,
      @NonNull AutoCompleteTextView dVehicleMake, @NonNull AutoCompleteTextView dVehicleRegno,
      @NonNull AutoCompleteTextView dVisitPurposes, @NonNull AutoCompleteTextView dVisitVenues,
      @NonNull AutoCompleteTextView dWednesdayTimeSchedule, @NonNull MaterialButton etEndDate,
      @NonNull MaterialButton etStartDate, @NonNull TextInputEditText etVisitorNumber,
      @NonNull ConstraintLayout exception, @NonNull SwitchMaterial fri, @NonNull ImageView ivBorder,
      @NonNull ImageView ivUploadIndicator, @NonNull FrameLayout ivVisitorFacialEnrollmentPhoto,
      @NonNull CircleImageView ivVisitorFacialPhoto, @NonNull LinearLayout lAdvancedSchedule,
      @NonNull ConstraintLayout lFridaySchedule, @NonNull ConstraintLayout lMondaySchedule,
      @NonNull ConstraintLayout lSaturdaySchedule, @NonNull MaterialCardView lScheduleRepeat,
      @NonNull LinearLayout lSimpleSchedule, @NonNull ConstraintLayout lSundaySchedule,
      @NonNull ConstraintLayout lThursdaySchedule, @NonNull ConstraintLayout lTuesdaySchedule,
      @NonNull LinearLayout lVehicleMake, @NonNull LinearLayout lVehicleRegno,
      @NonNull LinearLayout lVisitPurposes, @NonNull LinearLayout lVisitVenues,
      @NonNull LinearLayout lVisitorContact, @NonNull ConstraintLayout lWednesdaySchedule,
      @NonNull TextView loadMessage, @NonNull ConstraintLayout loading,
      @NonNull TextView mobileNumberException, @NonNull SwitchMaterial mon,
      @NonNull MaterialCardView repeat, @NonNull Chip repeatDaysAll,
      @NonNull Chip repeatDaysAllSimple, @NonNull Chip repeatDaysWeekdays,
      @NonNull Chip repeatDaysWeekdaysSimple, @NonNull Chip repeatDaysWeekends,
      @NonNull Chip repeatDaysWeekendsSimple,
      @NonNull HorizontalScrollView repeatScheduleControls, @NonNull SwitchMaterial sat,
      @NonNull ScrollView schedule, @NonNull SwitchMaterial sun,
      @NonNull ConstraintLayout swAfterhours, @NonNull TextView textView13,
      @NonNull SwitchMaterial thurs, @NonNull TextInputLayout tlEtVisitorNumber,
      @NonNull SwitchMaterial tues, @NonNull TextView tvIdentifier,
      @NonNull TextView tvScheduleMaxDays, @NonNull TextView tvTitle,
      @NonNull TextView tvVisitorName, @NonNull SwitchMaterial wed) {
    // Every field is final, so each must be assigned exactly once in this constructor or the class
    // does not compile. Adding a view therefore means adding a field, a parameter, an assignment
    // here and a lookup in bind.
    this.rootView = rootView;
    this.AdvancedTimeScheduleHint = AdvancedTimeScheduleHint;
    this.FridayAdvancedTimeSchedule = FridayAdvancedTimeSchedule;
    this.FridayAdvancedTimeScheduleLbl = FridayAdvancedTimeScheduleLbl;
    this.FridaySimpleTimeScheduleLbl = FridaySimpleTimeScheduleLbl;
    this.MondayAdvancedTimeSchedule = MondayAdvancedTimeSchedule;
    this.MondayAdvancedTimeScheduleLbl = MondayAdvancedTimeScheduleLbl;
    this.MondaySimpleTimeScheduleLbl = MondaySimpleTimeScheduleLbl;
    this.SaturdayAdvancedTimeSchedule = SaturdayAdvancedTimeSchedule;
    this.SaturdayAdvancedTimeScheduleLbl = SaturdayAdvancedTimeScheduleLbl;
    this.SaturdaySimpleTimeScheduleLbl = SaturdaySimpleTimeScheduleLbl;
    this.SimpleTimeScheduleHint = SimpleTimeScheduleHint;
    this.SundayAdvancedTimeSchedule = SundayAdvancedTimeSchedule;
    this.SundayAdvancedTimeScheduleLbl = SundayAdvancedTimeScheduleLbl;
    this.SundaySimpleTimeScheduleLbl = SundaySimpleTimeScheduleLbl;
    this.ThursdayAdvancedTimeSchedule = ThursdayAdvancedTimeSchedule;
    this.ThursdayAdvancedTimeScheduleLbl = ThursdayAdvancedTimeScheduleLbl;
    this.ThursdaySimpleTimeScheduleLbl = ThursdaySimpleTimeScheduleLbl;
    this.TuesdayAdvancedTimeSchedule = TuesdayAdvancedTimeSchedule;
    this.TuesdayAdvancedTimeScheduleLbl = TuesdayAdvancedTimeScheduleLbl;
    this.TuesdaySimpleTimeScheduleLbl = TuesdaySimpleTimeScheduleLbl;
    this.WednesdayAdvancedTimeSchedule = WednesdayAdvancedTimeSchedule;
    this.WednesdayAdvancedTimeScheduleLbl = WednesdayAdvancedTimeScheduleLbl;
    this.WednesdaySimpleTimeScheduleLbl = WednesdaySimpleTimeScheduleLbl;
    this.advanced = advanced;
    this.advancedTimeScheduleControls = advancedTimeScheduleControls;
    // Receives the same object as rootView, because bind passes the root for both parameters.
    this.anchor = anchor;
    this.biometricSchedule = biometricSchedule;
    this.btnBack = btnBack;
    this.btnRetry = btnRetry;
    this.btnScheduleDelete = btnScheduleDelete;
    this.btnShare = btnShare;
    this.btnSubmitRequest = btnSubmitRequest;
    this.chkAfterHours = chkAfterHours;
    this.chkEnableBiometricAccess = chkEnableBiometricAccess;
    this.circularProgressIndicator = circularProgressIndicator;
    this.dFridayTimeSchedule = dFridayTimeSchedule;
    this.dMondayTimeSchedule = dMondayTimeSchedule;
    this.dSaturdayTimeSchedule = dSaturdayTimeSchedule;
    this.dSundayTimeSchedule = dSundayTimeSchedule;
    this.dThursdayTimeSchedule = dThursdayTimeSchedule;
    this.dTuesdayTimeSchedule = dTuesdayTimeSchedule;
    this.dVehicleMake = dVehicleMake;
    this.dVehicleRegno = dVehicleRegno;
    this.dVisitPurposes = dVisitPurposes;
    this.dVisitVenues = dVisitVenues;
    this.dWednesdayTimeSchedule = dWednesdayTimeSchedule;
    this.etEndDate = etEndDate;
    this.etStartDate = etStartDate;
    this.etVisitorNumber = etVisitorNumber;
    this.exception = exception;
    this.fri = fri;
    this.ivBorder = ivBorder;
    this.ivUploadIndicator = ivUploadIndicator;
    this.ivVisitorFacialEnrollmentPhoto = ivVisitorFacialEnrollmentPhoto;
    this.ivVisitorFacialPhoto = ivVisitorFacialPhoto;
    this.lAdvancedSchedule = lAdvancedSchedule;
    this.lFridaySchedule = lFridaySchedule;
    this.lMondaySchedule = lMondaySchedule;
    this.lSaturdaySchedule = lSaturdaySchedule;
    this.lScheduleRepeat = lScheduleRepeat;
    this.lSimpleSchedule = lSimpleSchedule;
    this.lSundaySchedule = lSundaySchedule;
    this.lThursdaySchedule = lThursdaySchedule;
    this.lTuesdaySchedule = lTuesdaySchedule;
    this.lVehicleMake = lVehicleMake;
    this.lVehicleRegno = lVehicleRegno;
    this.lVisitPurposes = lVisitPurposes;
    this.lVisitVenues = lVisitVenues;
    this.lVisitorContact = lVisitorContact;
    this.lWednesdaySchedule = lWednesdaySchedule;
    this.loadMessage = loadMessage;
    this.loading = loading;
    this.mobileNumberException = mobileNumberException;
    this.mon = mon;
    this.repeat = repeat;
    this.repeatDaysAll = repeatDaysAll;
    this.repeatDaysAllSimple = repeatDaysAllSimple;
    this.repeatDaysWeekdays = repeatDaysWeekdays;
    this.repeatDaysWeekdaysSimple = repeatDaysWeekdaysSimple;
    this.repeatDaysWeekends = repeatDaysWeekends;
    this.repeatDaysWeekendsSimple = repeatDaysWeekendsSimple;
    this.repeatScheduleControls = repeatScheduleControls;
    this.sat = sat;
    this.schedule = schedule;
    this.sun = sun;
    this.swAfterhours = swAfterhours;
    this.textView13 = textView13;
    this.thurs = thurs;
    this.tlEtVisitorNumber = tlEtVisitorNumber;
    this.tues = tues;
    this.tvIdentifier = tvIdentifier;
    this.tvScheduleMaxDays = tvScheduleMaxDays;
    this.tvTitle = tvTitle;
    this.tvVisitorName = tvVisitorName;
    this.wed = wed;
  }

  /**
   * Returns the view originally passed to bind, unchanged. When inflate is used, that view is the
   * layout's own root, never the parent, because inflate always passes false as the attach flag to
   * LayoutInflater.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attaching. With no parent, LayoutInflater cannot turn the
   * layout_ attributes on the XML root into LayoutParams, so the caller must place getRoot() into
   * a hierarchy itself.
   */
  @NonNull
  public static FragmentVisitorScheduleDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout and optionally adds it to parent, then binds it. A true attachToParent
   * requires a non-null parent, because addView is called on parent directly.
   */
  @NonNull
  public static FragmentVisitorScheduleDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent only so LayoutInflater can build matching LayoutParams for the root, and
    // always passes false so the call returns the inflated root rather than parent. With true, the
    // returned view would be parent, and bind would cast and search the wrong view.
    View root = inflater.inflate(R.layout.fragment_visitor_schedule_details, parent, false);
    // Attaching is done by hand after inflation. The view is added as-is, keeping the LayoutParams
    // that inflate derived from parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView. So with attachToParent true, a missing view throws only after the
    // root is already inside parent.
    return bind(root);
  }

  /**
   * Looks up every required view under rootView and builds the binding only if all are present;
   * otherwise it throws NullPointerException naming the missing ID. findViewById also matches
   * rootView itself. Each result is cast to the type of its local, so an ID that resolves to a
   * view of another class fails with ClassCastException at that assignment rather than through the
   * null path. A root that is not a CoordinatorLayout fails with ClassCastException at the anchor
   * step.
   */
  @NonNull
  public static FragmentVisitorScheduleDetailsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first one missing ends the search.
    int id;
    // id is declared outside the labeled block so it is still in scope after a break. The label
    // missingId and the later String missingId share a name legally, because Java keeps statement
    // labels and local variables in separate namespaces.
    missingId: {
      // Setting id before each lookup is what lets the error path name the right view. For
      // example, if AdvancedTimeScheduleHint is found but FridayAdvancedTimeSchedule is not, id
      // holds R.id.FridayAdvancedTimeSchedule when the break leaves the block.
      id = R.id.AdvancedTimeScheduleHint;
      LinearLayout AdvancedTimeScheduleHint = rootView.findViewById(id);
      if (AdvancedTimeScheduleHint == null) {
        // Skips every later lookup and the return, jumping straight to the message-building lines
        // below the block.
        break missingId;
      }

      id = R.id.FridayAdvancedTimeSchedule;
      TextInputLayout FridayAdvancedTimeSchedule = rootView.findViewById(id);
      if (FridayAdvancedTimeSchedule == null) {
        break missingId;
      }

      id = R.id.FridayAdvancedTimeScheduleLbl;
      TextView FridayAdvancedTimeScheduleLbl = rootView.findViewById(id);
      if (FridayAdvancedTimeScheduleLbl == null) {
        break missingId;
      }

      id = R.id.FridaySimpleTimeScheduleLbl;
      TextView FridaySimpleTimeScheduleLbl = rootView.findViewById(id);
      if (FridaySimpleTimeScheduleLbl == null) {
        break missingId;
      }

      id = R.id.MondayAdvancedTimeSchedule;
      TextInputLayout MondayAdvancedTimeSchedule = rootView.findViewById(id);
      if (MondayAdvancedTimeSchedule == null) {
        break missingId;
      }

      id = R.id.MondayAdvancedTimeScheduleLbl;
      TextView MondayAdvancedTimeScheduleLbl = rootView.findViewById(id);
      if (MondayAdvancedTimeScheduleLbl == null) {
        break missingId;
      }

      id = R.id.MondaySimpleTimeScheduleLbl;
      TextView MondaySimpleTimeScheduleLbl = rootView.findViewById(id);
      if (MondaySimpleTimeScheduleLbl == null) {
        break missingId;
      }

      id = R.id.SaturdayAdvancedTimeSchedule;
      TextInputLayout SaturdayAdvancedTimeSchedule = rootView.findViewById(id);
      if (SaturdayAdvancedTimeSchedule == null) {
        break missingId;
      }

      id = R.id.SaturdayAdvancedTimeScheduleLbl;
      TextView SaturdayAdvancedTimeScheduleLbl = rootView.findViewById(id);
      if (SaturdayAdvancedTimeScheduleLbl == null) {
        break missingId;
      }

      id = R.id.SaturdaySimpleTimeScheduleLbl;
      TextView SaturdaySimpleTimeScheduleLbl = rootView.findViewById(id);
      if (SaturdaySimpleTimeScheduleLbl == null) {
        break missingId;
      }

      id = R.id.SimpleTimeScheduleHint;
      LinearLayout SimpleTimeScheduleHint = rootView.findViewById(id);
      if (SimpleTimeScheduleHint == null) {
        break missingId;
      }

      id = R.id.SundayAdvancedTimeSchedule;
      TextInputLayout SundayAdvancedTimeSchedule = rootView.findViewById(id);
      if (SundayAdvancedTimeSchedule == null) {
        break missingId;
      }

      id = R.id.SundayAdvancedTimeScheduleLbl;
      TextView SundayAdvancedTimeScheduleLbl = rootView.findViewById(id);
      if (SundayAdvancedTimeScheduleLbl == null) {
        break missingId;
      }

      id = R.id.SundaySimpleTimeScheduleLbl;
      TextView SundaySimpleTimeScheduleLbl = rootView.findViewById(id);
      if (SundaySimpleTimeScheduleLbl == null) {
        break missingId;
      }

      id = R.id.ThursdayAdvancedTimeSchedule;
      TextInputLayout ThursdayAdvancedTimeSchedule = rootView.findViewById(id);
      if (ThursdayAdvancedTimeSchedule == null) {
        break missingId;
      }

      id = R.id.ThursdayAdvancedTimeScheduleLbl;
      TextView ThursdayAdvancedTimeScheduleLbl = rootView.findViewById(id);
      if (ThursdayAdvancedTimeScheduleLbl == null) {
        break missingId;
      }

      id = R.id.ThursdaySimpleTimeScheduleLbl;
      TextView ThursdaySimpleTimeScheduleLbl = rootView.findViewById(id);
      if (ThursdaySimpleTimeScheduleLbl == null) {
        break missingId;
      }

      id = R.id.TuesdayAdvancedTimeSchedule;
      TextInputLayout TuesdayAdvancedTimeSchedule = rootView.findViewById(id);
      if (TuesdayAdvancedTimeSchedule == null) {
        break missingId;
      }

      id = R.id.TuesdayAdvancedTimeScheduleLbl;
      TextView TuesdayAdvancedTimeScheduleLbl = rootView.findViewById(id);
      if (TuesdayAdvancedTimeScheduleLbl == null) {
        break missingId;
      }

      id = R.id.TuesdaySimpleTimeScheduleLbl;
      TextView TuesdaySimpleTimeScheduleLbl = rootView.findViewById(id);
      if (TuesdaySimpleTimeScheduleLbl == null) {
        break missingId;
      }

      id = R.id.WednesdayAdvancedTimeSchedule;
      TextInputLayout WednesdayAdvancedTimeSchedule = rootView.findViewById(id);
      if (WednesdayAdvancedTimeSchedule == null) {
        break missingId;
      }

      id = R.id.WednesdayAdvancedTimeScheduleLbl;
      TextView WednesdayAdvancedTimeScheduleLbl = rootView.findViewById(id);
      if (WednesdayAdvancedTimeScheduleLbl == null) {
        break missingId;
      }

      id = R.id.WednesdaySimpleTimeScheduleLbl;
      TextView WednesdaySimpleTimeScheduleLbl = rootView.findViewById(id);
      if (WednesdaySimpleTimeScheduleLbl == null) {
        break missingId;
      }

      id = R.id.advanced;
      ScrollView advanced = rootView.findViewById(id);
      if (advanced == null) {
        break missingId;
      }

      id = R.id.advanced_time_schedule_controls;
      HorizontalScrollView advancedTimeScheduleControls = rootView.findViewById(id);
      if (advancedTimeScheduleControls == null) {
        break missingId;
      }

      // No lookup and no null check here: the root itself fills anchor. This cast succeeds only
      // for a CoordinatorLayout root and otherwise throws ClassCastException after the 25 lookups
      // above have passed. id is not updated, but no break can happen at this step.
      CoordinatorLayout anchor = (CoordinatorLayout) rootView;

      id = R.id.biometricSchedule;
      MaterialCardView biometricSchedule = rootView.findViewById(id);
      if (biometricSchedule == null) {
        break missingId;
      }

      id = R.id.btnBack;
      MaterialButton btnBack = rootView.findViewById(id);
      if (btnBack == null) {
        break missingId;
      }

      // The R.id name here is btn_retry, while the local and field are btnRetry. Renaming the ID
      // in the layout removes R.id.btn_retry, so this line stops compiling until it is updated.
      id = R.id.btn_retry;
      MaterialButton btnRetry = rootView.findViewById(id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.btnScheduleDelete;
      MaterialButton btnScheduleDelete = rootView.findViewById(id);
      if (btnScheduleDelete == null) {
        break missingId;
      }

      id = R.id.btnShare;
      MaterialButton btnShare = rootView.findViewById(id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.btnSubmitRequest;
      MaterialButton btnSubmitRequest = rootView.findViewById(id);
      if (btnSubmitRequest == null) {
        break missingId;
      }

      id = R.id.chkAfterHours;
      SwitchMaterial chkAfterHours = rootView.findViewById(id);
      if (chkAfterHours == null) {
        break missingId;
      }

      id = R.id.chkEnableBiometricAccess;
      SwitchMaterial chkEnableBiometricAccess = rootView.findViewById(id);
      if (chkEnableBiometricAccess == null) {
        break missingId;
      }

      id = R.id.circularProgressIndicator;
      CircularProgressIndicator circularProgressIndicator = rootView.findViewById(id);
      if (circularProgressIndicator == null) {
        break missingId;
      }

      id = R.id.dFridayTimeSchedule;
      AutoCompleteTextView dFridayTimeSchedule = rootView.findViewById(id);
      if (dFridayTimeSchedule == null) {
        break missingId;
      }

      id = R.id.dMondayTimeSchedule;
      AutoCompleteTextView dMondayTimeSchedule = rootView.findViewById(id);
      if (dMondayTimeSchedule == null) {
        break missingId;
      }

      id = R.id.dSaturdayTimeSchedule;
      AutoCompleteTextView dSaturdayTimeSchedule = rootView.findViewById(id);
      if (dSaturdayTimeSchedule == null) {
        break missingId;
      }

      id = R.id.dSundayTimeSchedule;
      AutoCompleteTextView dSundayTimeSchedule = rootView.findViewById(id);
      if (dSundayTimeSchedule == null) {
        break missingId;
      }

      id = R.id.dThursdayTimeSchedule;
      AutoCompleteTextView dThursdayTimeSchedule = rootView.findViewById(id);
      if (dThursdayTimeSchedule == null) {
        break missingId;
      }

      id = R.id.dTuesdayTimeSchedule;
      AutoCompleteTextView dTuesdayTimeSchedule = rootView.findViewById(id);
      if (dTuesdayTimeSchedule == null) {
        break missingId;
      }

      id = R.id.dVehicleMake;
      AutoCompleteTextView dVehicleMake = rootView.findViewById(id);
      if (dVehicleMake == null) {
        break missingId;
      }

      id = R.id.dVehicleRegno;
      AutoCompleteTextView dVehicleRegno = rootView.findViewById(id);
      if (dVehicleRegno == null) {
        break missingId;
      }

      id = R.id.dVisitPurposes;
      AutoCompleteTextView dVisitPurposes = rootView.findViewById(id);
      if (dVisitPurposes == null) {
        break missingId;
      }

      id = R.id.dVisitVenues;
      AutoCompleteTextView dVisitVenues = rootView.findViewById(id);
      if (dVisitVenues == null) {
        break missingId;
      }

      id = R.id.dWednesdayTimeSchedule;
      AutoCompleteTextView dWednesdayTimeSchedule = rootView.findViewById(id);
      if (dWednesdayTimeSchedule == null) {
        break missingId;
      }

      // The declared type decides the cast. If the layout element with this ID were changed to an
      // EditText, the code would still compile but throw ClassCastException here.
      id = R.id.etEndDate;
      MaterialButton etEndDate = rootView.findViewById(id);
      if (etEndDate == null) {
        break missingId;
      }

      id = R.id.etStartDate;
      MaterialButton etStartDate = rootView.findViewById(id);
      if (etStartDate == null) {
        break missingId;
      }

      id = R.id.etVisitorNumber;
      TextInputEditText etVisitorNumber = rootView.findViewById(id);
      if (etVisitorNumber == null) {
        break missingId;
      }

      id = R.id.exception;
      ConstraintLayout exception = rootView.findViewById(id);
      if (exception == null) {
        break missingId;
      }

      id = R.id.fri;
      SwitchMaterial fri = rootView.findViewById(id);
      if (fri == null) {
        break missingId;
      }

      id = R.id.ivBorder;
      ImageView ivBorder = rootView.findViewById(id);
      if (ivBorder == null) {
        break missingId;
      }

      id = R.id.ivUploadIndicator;
      ImageView ivUploadIndicator = rootView.findViewById(id);
      if (ivUploadIndicator == null) {
        break missingId;
      }

      id = R.id.ivVisitorFacialEnrollmentPhoto;
      FrameLayout ivVisitorFacialEnrollmentPhoto = rootView.findViewById(id);
      if (ivVisitorFacialEnrollmentPhoto == null) {
        break missingId;
      }

      id = R.id.ivVisitorFacialPhoto;
      CircleImageView ivVisitorFacialPhoto = rootView.findViewById(id);
      if (ivVisitorFacialPhoto == null) {
        break missingId;
      }

      id = R.id.lAdvancedSchedule;
      LinearLayout lAdvancedSchedule = rootView.findViewById(id);
      if (lAdvancedSchedule == null) {
        break missingId;
      }

      id = R.id.lFridaySchedule;
      ConstraintLayout lFridaySchedule = rootView.findViewById(id);
      if (lFridaySchedule == null) {
        break missingId;
      }

      id = R.id.lMondaySchedule;
      ConstraintLayout lMondaySchedule = rootView.findViewById(id);
      if (lMondaySchedule == null) {
        break missingId;
      }

      id = R.id.lSaturdaySchedule;
      ConstraintLayout lSaturdaySchedule = rootView.findViewById(id);
      if (lSaturdaySchedule == null) {
        break missingId;
      }

      id = R.id.lScheduleRepeat;
      MaterialCardView lScheduleRepeat = rootView.findViewById(id);
      if (lScheduleRepeat == null) {
        break missingId;
      }

      id = R.id.lSimpleSchedule;
      LinearLayout lSimpleSchedule = rootView.findViewById(id);
      if (lSimpleSchedule == null) {
        break missingId;
      }

      id = R.id.lSundaySchedule;
      ConstraintLayout lSundaySchedule = rootView.findViewById(id);
      if (lSundaySchedule == null) {
        break missingId;
      }

      id = R.id.lThursdaySchedule;
      ConstraintLayout lThursdaySchedule = rootView.findViewById(id);
      if (lThursdaySchedule == null) {
        break missingId;
      }

      id = R.id.lTuesdaySchedule;
      ConstraintLayout lTuesdaySchedule = rootView.findViewById(id);
      if (lTuesdaySchedule == null) {
        break missingId;
      }

      id = R.id.lVehicleMake;
      LinearLayout lVehicleMake = rootView.findViewById(id);
      if (lVehicleMake == null) {
        break missingId;
      }

      id = R.id.lVehicleRegno;
      LinearLayout lVehicleRegno = rootView.findViewById(id);
      if (lVehicleRegno == null) {
        break missingId;
      }

      id = R.id.lVisitPurposes;
      LinearLayout lVisitPurposes = rootView.findViewById(id);
      if (lVisitPurposes == null) {
        break missingId;
      }

      id = R.id.lVisitVenues;
      LinearLayout lVisitVenues = rootView.findViewById(id);
      if (lVisitVenues == null) {
        break missingId;
      }

      id = R.id.lVisitorContact;
      LinearLayout lVisitorContact = rootView.findViewById(id);
      if (lVisitorContact == null) {
        break missingId;
      }

      id = R.id.lWednesdaySchedule;
      ConstraintLayout lWednesdaySchedule = rootView.findViewById(id);
      if (lWednesdaySchedule == null) {
        break missingId;
      }

      id = R.id.load_message;
      TextView loadMessage = rootView.findViewById(id);
      if (loadMessage == null) {
        break missingId;
      }

      id = R.id.loading;
      ConstraintLayout loading = rootView.findViewById(id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.mobile_number_exception;
      TextView mobileNumberException = rootView.findViewById(id);
      if (mobileNumberException == null) {
        break missingId;
      }

      id = R.id.mon;
      SwitchMaterial mon = rootView.findViewById(id);
      if (mon == null) {
        break missingId;
      }

      id = R.id.repeat;
      MaterialCardView repeat = rootView.findViewById(id);
      if (repeat == null) {
        break missingId;
      }

      // All six chips are required. Both the plain and the Simple-suffixed chip sets must exist in
      // the layout, or binding stops at the first one that is absent.
      id = R.id.repeat_days_all;
      Chip repeatDaysAll = rootView.findViewById(id);
      if (repeatDaysAll == null) {
        break missingId;
      }

      id = R.id.repeat_days_all_simple;
      Chip repeatDaysAllSimple = rootView.findViewById(id);
      if (repeatDaysAllSimple == null) {
        break missingId;
      }

      id = R.id.repeat_days_weekdays;
      Chip repeatDaysWeekdays = rootView.findViewById(id);
      if (repeatDaysWeekdays == null) {
        break missingId;
      }

      id = R.id.repeat_days_weekdays_simple;
      Chip repeatDaysWeekdaysSimple = rootView.findViewById(id);
      if (repeatDaysWeekdaysSimple == null) {
        break missingId;
      }

      id = R.id.repeat_days_weekends;
      Chip repeatDaysWeekends = rootView.findViewById(id);
      if (repeatDaysWeekends == null) {
        break missingId;
      }

      id = R.id.repeat_days_weekends_simple;
      Chip repeatDaysWeekendsSimple = rootView.findViewById(id);
      if (repeatDaysWeekendsSimple == null) {
        break missingId;
      }

      id = R.id.repeat_schedule_controls;
      HorizontalScrollView repeatScheduleControls = rootView.findViewById(id);
      if (repeatScheduleControls == null) {
        break missingId;
      }

      id = R.id.sat;
      SwitchMaterial sat = rootView.findViewById(id);
      if (sat == null) {
        break missingId;
      }

      id = R.id.schedule;
      ScrollView schedule = rootView.findViewById(id);
      if (schedule == null) {
        break missingId;
      }

      id = R.id.sun;
      SwitchMaterial sun = rootView.findViewById(id);
      if (sun == null) {
        break missingId;
      }

      id = R.id.swAfterhours;
      ConstraintLayout swAfterhours = rootView.findViewById(id);
      if (swAfterhours == null) {
        break missingId;
      }

      id = R.id.textView13;
      TextView textView13 = rootView.findViewById(id);
      if (textView13 == null) {
        break missingId;
      }

      id = R.id.thurs;
      SwitchMaterial thurs = rootView.findViewById(id);
      if (thurs == null) {
        break missingId;
      }

      id = R.id.tl_etVisitorNumber;
      TextInputLayout tlEtVisitorNumber = rootView.findViewById(id);
      if (tlEtVisitorNumber == null) {
        break missingId;
      }

      id = R.id.tues;
      SwitchMaterial tues = rootView.findViewById(id);
      if (tues == null) {
        break missingId;
      }

      id = R.id.tvIdentifier;
      TextView tvIdentifier = rootView.findViewById(id);
      if (tvIdentifier == null) {
        break missingId;
      }

      id = R.id.tvScheduleMaxDays;
      TextView tvScheduleMaxDays = rootView.findViewById(id);
      if (tvScheduleMaxDays == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvVisitorName;
      TextView tvVisitorName = rootView.findViewById(id);
      if (tvVisitorName == null) {
        break missingId;
      }

      // The last lookup. Reaching the return below means every view found above is non-null, which
      // is what makes the @NonNull annotations on the fields hold.
      id = R.id.wed;
      SwitchMaterial wed = rootView.findViewById(id);
      if (wed == null) {
        break missingId;
      }

      // rootView is cast again for the rootView parameter; the anchor step has already proven this
      // cast succeeds. Arguments must follow the constructor's parameter order exactly, since only
      // their types are checked.
      return new FragmentVisitorScheduleDetailsBinding((CoordinatorLayout) rootView,
          AdvancedTimeScheduleHint, FridayAdvancedTimeSchedule, FridayAdvancedTimeScheduleLbl,
          FridaySimpleTimeScheduleLbl, MondayAdvancedTimeSchedule, MondayAdvancedTimeScheduleLbl,
          MondaySimpleTimeScheduleLbl, SaturdayAdvancedTimeSchedule, SaturdayAdvancedTimeScheduleLbl,
          SaturdaySimpleTimeScheduleLbl, SimpleTimeScheduleHint, SundayAdvancedTimeSchedule,
          SundayAdvancedTimeScheduleLbl, SundaySimpleTimeScheduleLbl, ThursdayAdvancedTimeSchedule,
          ThursdayAdvancedTimeScheduleLbl, ThursdaySimpleTimeScheduleLbl, TuesdayAdvancedTimeSchedule,
          TuesdayAdvancedTimeScheduleLbl, TuesdaySimpleTimeScheduleLbl, WednesdayAdvancedTimeSchedule,
          WednesdayAdvancedTimeScheduleLbl, WednesdaySimpleTimeScheduleLbl, advanced,
          advancedTimeScheduleControls, anchor, biometricSchedule, btnBack, btnRetry,
          btnScheduleDelete, btnShare, btnSubmitRequest, chkAfterHours, chkEnableBiometricAccess,
          circularProgressIndicator, dFridayTimeSchedule, dMondayTimeSchedule,
          dSaturdayTimeSchedule, dSundayTimeSchedule, dThursdayTimeSchedule, dTuesdayTimeSchedule,
          dVehicleMake, dVehicleRegno, dVisitPurposes, dVisitVenues, dWednesdayTimeSchedule,
          etEndDate, etStartDate, etVisitorNumber, exception, fri, ivBorder, ivUploadIndicator,
          ivVisitorFacialEnrollmentPhoto, ivVisitorFacialPhoto, lAdvancedSchedule, lFridaySchedule,
          lMondaySchedule, lSaturdaySchedule, lScheduleRepeat, lSimpleSchedule, lSundaySchedule,
          lThursdaySchedule, lTuesdaySchedule, lVehicleMake, lVehicleRegno, lVisitPurposes,
          lVisitVenues, lVisitorContact, lWednesdaySchedule, loadMessage, loading,
          mobileNumberException, mon, repeat, repeatDaysAll, repeatDaysAllSimple,
          repeatDaysWeekdays, repeatDaysWeekdaysSimple, repeatDaysWeekends,
          repeatDaysWeekendsSimple, repeatScheduleControls, sat, schedule, sun, swAfterhours,
          textView13, thurs, tlEtVisitorNumber, tues, tvIdentifier, tvScheduleMaxDays, tvTitle,
          tvVisitorName, wed);
    }
    // getResourceName returns the full "package:type/entry" form. For example, a missing back
    // button reports "com.galvanix.accesscontrol:id/btnBack". This line is reached only through
    // a break, so id is always the last ID searched.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix joined by concat with the resource name, for example
    // "Missing required view with ID: com.galvanix.accesscontrol:id/tvTitle". Nothing is caught
    // here, so the exception reaches whoever called bind or inflate.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
