/*
 * Runs a support form whose fields are kept in step with a SupportViewModel in both directions:
 * RxTextView subscriptions push each edit into the view model, and LiveData observers write
 * view-model values back into a field only when they differ from it. Starting values come from the
 * launching Intent's subject, text and custom extras, or else from the view model's own values.
 * When the app is generic, the estate field runs a debounced search that fills a dropdown;
 * otherwise it is fixed to the app name. submit validates the form and hands the fields to
 * EmailTask, and onActivityResult closes the screen when the email request comes back cancelled.
 */
package com.galvanix.accesscontrol.modules.registration;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.jakewharton.rxbinding4.widget.RxTextView;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.databinding.ActivityEmailSupportBinding;
import com.galvanix.accesscontrol.modules.registration.models.SupportViewModel;
import com.galvanix.accesscontrol.modules.registration.utils.EmailTask;
import com.galvanix.accesscontrol.modules.registration.utils.EstateArrayAdapter;
import com.galvanix.accesscontrol.modules.registration.utils.EstateSupportContract;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.galvanix.openitemsdk.utils.PhoneNumberUtil;
import com.garbezo.openitemcore.lib.utils.SnackbarHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SupportActivity extends FragmentActivity {

    private static final String TAG = "SupportEmailActivity";

    private ActivityEmailSupportBinding binding;
    /**
     * Holds every RxTextView subscription made in bind; it is created in onCreate before bind runs
     * and disposed in onDestroy.
     */
    private CompositeDisposable mDisposable;

    /**
     * Spinner shown as the estate field's end icon while an estate search runs; it is started once
     * in onCreate.
     */
    private CircularProgressDrawable circularProgressDrawable;
    private SupportViewModel mViewModel;

    public SupportActivity(){}

    //region Helper Methods
    private void setEstateComplex(EstateSupportContract estate){
        // Fixes the chosen estate: closes and detaches the dropdown so it stops suggesting, moves
        // focus to the unit field, then stores the name through setEstateFromFiltered and the
        // estate's registration address as an extra recipient.
        if(mViewModel != null){
            binding.etEstateComplex.dismissDropDown();
            binding.etEstateComplex.setAdapter(null);
            binding.etUnitStandNumber.requestFocus();
            mViewModel.setEstateFromFiltered(estate.toString());
            mViewModel.setAdditionalEmail(estate.registrationEmail);
        }
    }

    /**
     * Checks in order the message, estate text, the view model's isEstateValid flag, contact
     * number presence and number format. It sets an error on the first failing container and
     * returns false at once, so only one error shows per attempt.
     */
    private boolean validateSubmissionForm(){

        if(StringHelper.isNullOrWhitespace(mViewModel.getMessage())){
            binding.messageContainer.setError("* Required Field.");
            return false;
        }

        if(StringHelper.isNullOrWhitespace(mViewModel.getEstateComplex())){
            binding.estateContainer.setError("* Required Field.");
            return false;
        }

        if(!mViewModel.isEstateValid){
            binding.estateContainer.setError("Invalid. Please Select from List Dropdown");
            return false;
        }

        if(StringHelper.isNullOrWhitespace(mViewModel.getCellphone())){
            binding.contactNumberContainer.setError("* Required Field.");
            return false;
        }

        // Only reached with non-blank text, so the format check always sees a value.
        if(!PhoneNumberUtil.validatePhoneNumber(mViewModel.getCellphone())) {
            binding.contactNumberContainer.setError("Invalid Contact Number.");
            return false;
        }

        return true;
    }

    /**
     * Handles search results: an empty list does nothing, a single match is taken at once, and two
     * or more fill the dropdown. For example, 3 matches show the list; if the adapter's own
     * filtering then narrows it to 1, the filter listener selects that one.
     */
    private void onPredictEstate(List<EstateSupportContract> filtered) {
        EstateArrayAdapter<EstateSupportContract> adapter = new EstateArrayAdapter<>(this, R.layout.spinner_dropdown_item, filtered);
        if (filtered.size() > 0) {
            if(filtered.size() == 1){
                setEstateComplex(filtered.get(0));
            } else {
                adapter.setFilterListener(list -> {
                    if(list != null && list.size() == 1){
                        setEstateComplex(list.get(0));
                    }
                });

                binding.etEstateComplex.setAdapter(adapter);
                // The clicked item is read through parent.getItemAtPosition rather than from
                // filtered, because the adapter's filtering can change which item sits at a
                // position.
                binding.etEstateComplex.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        EstateSupportContract estate = (EstateSupportContract) parent.getItemAtPosition(position);
                        Log.d(TAG,estate.toString());

                        if (mViewModel != null) {
                            setEstateComplex(estate);
                        }
                    }
                });
                binding.etEstateComplex.showDropDown();
            }
        }
    }
    //endregion

    //region Lifecycle Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityEmailSupportBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Created before bind, which adds subscriptions only when this is non-null.
        mDisposable = new CompositeDisposable();

        // ViewModelProviders returns the same SupportViewModel across configuration changes, so
        // form values survive a rotation.
        mViewModel = ViewModelProviders.of(this).get(SupportViewModel.class);

        // Each observer writes back only when the value is non-empty and differs from the field,
        // because setText fires the matching text-change subscription in bind, which sets the view
        // model again; the equality check ends that loop.
        mViewModel.getMessageObservable().observe(this, message->{
           if(!StringHelper.isNullOrEmpty(message) &&
                   !message.equals(binding.etMessage.getText().toString())){
               binding.etMessage.setText(message);
           }
        });

        mViewModel.onAutoCompleteEstates().observe(this, this::onPredictEstate);

        mViewModel.getSubjectObservable().observe(this, subject -> {
            if(!StringHelper.isNullOrEmpty(subject) &&
                    !subject.equals(binding.etSubject.getText().toString())){
                binding.etSubject.setText(subject);
                Log.d(TAG,"Set Subject");
            }
        });
        mViewModel.getUnitStandObservable().observe(this, unit -> {
            if(!StringHelper.isNullOrEmpty(unit) &&
                    !unit.equals(binding.etUnitStandNumber.getText().toString())){
                binding.etUnitStandNumber.setText(unit);
                Log.d(TAG,"Set Unit/Stand");
            }
        });
        mViewModel.getCellphoneObservable().observe(this, cellphone -> {
            if(!StringHelper.isNullOrEmpty(cellphone) &&
                    !cellphone.equals(binding.etContactNumber.getText().toString())){
                binding.etContactNumber.setText(cellphone);
                Log.d(TAG,"Set Contact Number");
            }
        });
        mViewModel.getEstateComplexObservable().observe(this, complex->{
            if(!StringHelper.isNullOrEmpty(complex) &&
                    !complex.equals(binding.etEstateComplex.getText().toString())){
                binding.etEstateComplex.setText(complex.trim());
                Log.d(TAG,"Complex: " + complex);
            }
        });

        // Create an instance of CircularProgressDrawable
        circularProgressDrawable = new CircularProgressDrawable(this);

        // Set properties for the circular progress drawable
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);

        // Begin the animation
        circularProgressDrawable.start();

        // Each extra is passed to its setter, including null for an extra that is absent.
        if(getIntent()!=null) {
            String subject = getIntent().getStringExtra(Intent.EXTRA_SUBJECT);
            String message = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            String contactNumber = getIntent().getStringExtra("android.com.garbezo.openitem.PHONENUMBER");
            String siteName = getIntent().getStringExtra("android.com.garbezo.openitem.CLIENTNAME");
            String includeLogsString = getIntent().getStringExtra("android.com.garbezo.openitem.INCLUDELOGS");
            // Stays false when the extra is absent, since Boolean.parseBoolean returns false for
            // null or any text other than "true" ignoring case.
            Boolean includeLogs = false;
            try {
                includeLogs = Boolean.parseBoolean(includeLogsString);
            } catch (Exception exception) {

            }

            mViewModel.setSubject(subject);
            mViewModel.setMessage(message);
            mViewModel.setEstateComplex(siteName);
            mViewModel.setCellphone(contactNumber);
            mViewModel.setIncludeLogs(includeLogs);
        } else {
            // Each value is passed back to its own setter, sending the view model's current state
            // through the same setters used for Intent input.
            mViewModel.setSubject(mViewModel.getSubject());
            mViewModel.setMessage(mViewModel.getMessage());
            mViewModel.setCellphone(mViewModel.getCellphone());
            mViewModel.setEstateComplex(mViewModel.getEstateComplex());
            mViewModel.setUnitStand(mViewModel.getUnitStand());
            mViewModel.setIncludeLogs(mViewModel.getIncludeLogs().getValue());
        }

        // When the app is not generic, the estate is fixed to the app name and the field is
        // disabled. The extra recipient is the stored registration email, or the
        // registration_email string resource when that is empty. The end icon is removed, so no
        // clear icon or spinner is shown.
        if(!AppData.getInstance().getIsGenericApp()){
            binding.etEstateComplex.setEnabled(false);
            mViewModel.setEstateComplex(getString(R.string.app_name));

            // Get the Registration Email for the App
            String registrationEmail = AppData.getInstance().getRegistrationEmail();
            if(StringHelper.isNullOrEmpty(registrationEmail)) {
                registrationEmail = getString(R.string.registration_email);
            }
            // Checked again because the string resource may also be empty.
            if(!StringHelper.isNullOrEmpty(registrationEmail)) {
                Log.d(TAG,"Registration Email: " + registrationEmail);
                mViewModel.setAdditionalEmail(registrationEmail);
            }

            binding.estateContainer.setEndIconDrawable(null);
        } else {
            // When the app is generic, the end icon clears the field, detaches any dropdown
            // adapter, hides itself and refocuses the field for a new search.
            binding.estateContainer.setEndIconOnClickListener(v -> {
                binding.etEstateComplex.setAdapter(null);
                binding.etEstateComplex.setText("");
                v.setVisibility(View.INVISIBLE);
                binding.etEstateComplex.requestFocus();
            });
        }

        // The keyboard Done action submits the form; other actions return false so the default
        // handling goes ahead.
        binding.etMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean isEventContainedAndHandled = false;
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    submit();
                    isEventContainedAndHandled = true;
                }
                return isEventContainedAndHandled;
            }
        });

        bind();
    }

    private void bind() {
        if (mDisposable != null && binding != null) {
            // Close on BackButton
            binding.btnBack.setOnClickListener(v->{
                this.finish();
            });

            // Send Message on Click
            binding.btnSend.setOnClickListener(v -> submit());

            // A boolean resource decides whether the unit/stand row is shown; the unit field's
            // subscription below is made either way.
            if(getResources().getBoolean(R.bool.support_registration_show_unit)){
                binding.unitNumber.setVisibility(View.VISIBLE);
            } else {
                binding.unitNumber.setVisibility(View.GONE);
            }

            // RxTextView.textChanges emits each field's current text on subscription, so each
            // setter below is called once at once with whatever the field holds, then on every
            // edit.
            mDisposable.add(
                    RxTextView.textChanges(binding.etSubject)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(subject-> {
                                if(mViewModel!=null){
                                    mViewModel.setSubject(subject.toString());
                                }
                            }, t-> { })
            );

            mDisposable.add(
                    RxTextView.textChanges(binding.etContactName)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(contactName-> {
                                if(mViewModel!=null){
                                    mViewModel.setContactName(contactName.toString());
                                }
                            }, t-> { })
            );

            mDisposable.add(
                    RxTextView.textChanges(binding.etMessage)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(message-> {
                                if(mViewModel!=null){
                                    mViewModel.setMessage(message.toString());
                                    // Editing a field clears the error that validateSubmissionForm
                                    // set on its container.
                                    binding.messageContainer.setError(null);
                                }
                            }, t-> { })
            );

            mDisposable.add(
                    RxTextView.textChanges(binding.etContactNumber)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(contactNumber-> {
                                if(mViewModel!=null){
                                    mViewModel.setCellphone(contactNumber.toString());
                                    binding.contactNumberContainer.setError(null);
                                }
                            }, t-> { })
            );

            // Estate input is debounced by 300 ms, so a search runs only after typing pauses.
            // debounce emits on a computation thread, which is why observeOn moves it back to the
            // main thread before views are touched.
            mDisposable.add(
                    RxTextView.textChanges(binding.etEstateComplex)
                        .debounce(300, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(name->{
                            if(mViewModel!=null){
                                mViewModel.setEstateComplex(name.toString());

                                // Every pause stores the raw text, but a search starts only at 4
                                // or more characters, counted before trimming; for example "Oak "
                                // is 4 long and searches for "Oak".
                                if(name.toString().length() >= 4){
                                    String compare = name.toString().trim();
                                    // The search subscription is kept in mSearchEstate, not in
                                    // mDisposable. doOnSubscribe swaps in the spinner icon, and
                                    // doAfterTerminate restores the clear icon after either
                                    // success or error.
                                    mViewModel.mSearchEstate = mViewModel.filterEstates(compare)
                                            .doOnSubscribe(subscription -> {
                                                binding.estateContainer.setEndIconDrawable(circularProgressDrawable);
                                            })
                                            .doAfterTerminate(()->{
                                                binding.estateContainer.setEndIconDrawable(R.drawable.met_ic_clear);
                                            })
                                            .subscribe(filtered->{
                                                onPredictEstate(filtered);
                                            }, throwable->{
                                                // A failed search shows a snackbar only while the
                                                // binding still exists, since onDestroy clears it.
                                                if(binding!=null){
                                                    SnackbarHelper.showExceptionSnackbar(binding.getRoot(),"Estate Search Failed. Please try again.");
                                                }
                                            });

                                    // The estate error is cleared only when a search starts, not
                                    // while the text is shorter than 4 characters.
                                    binding.estateContainer.setError(null);
                                }
                            }
                        }, t-> { }));

            mDisposable.add(
                    RxTextView.textChanges(binding.etUnitStandNumber)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(unitStand-> {
                                if(mViewModel!=null){
                                    mViewModel.setUnitStand(unitStand.toString());
                                }
                            }, t-> { })
            );
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG,""+(requestCode==SupportViewModel.REQUEST_CODE_SUPPORT_EMAIL && resultCode == RESULT_OK));
        Log.d(TAG,""+SupportViewModel.REQUEST_CODE_SUPPORT_EMAIL + resultCode);
        // Only a RESULT_CANCELED return for the support email request closes the screen, and it
        // then reports RESULT_OK to its own caller. Any other result leaves the form open.
        if(requestCode==SupportViewModel.REQUEST_CODE_SUPPORT_EMAIL && resultCode == RESULT_CANCELED){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing binding makes the null checks in the snackbar paths skip view work after
        // destruction.
        if (binding != null) {
            binding = null;
        }
        // Disposing stops every text-change subscription added in bind.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    /**
     * Nothing is sent unless validation passes. An exception while building or starting the task
     * shows a snackbar and is logged and recorded with Crashlytics, but only while the binding
     * still exists.
     */
    public void submit() {
        if(validateSubmissionForm()) {
            try {
                // Prepare filename
                Date date = new Date();
                // The file name joins the current date in year-month-day form with the validated
                // contact number and a .txt extension. SimpleDateFormat uses the device's default
                // locale and time zone.
                String formattedDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
                String filename = formattedDate + "-" +
                        mViewModel.getCellphone() + ".txt";

                EmailTask emailTask =
                        new EmailTask(this,
                                getFilesDir().toString(),
                                filename,
                                mViewModel.getSubject(),
                                mViewModel.getIncludeLogs().getValue(),
                                mViewModel.getAdditionalEmails());

                // execute receives five strings in a fixed order: number, estate, unit, message
                // and contact name. The message has three line breaks and mFilterMessage appended
                // to it.
                emailTask.execute(mViewModel.getCellphone(),
                        mViewModel.getEstateComplex(),
                        mViewModel.getUnitStand(),
                        mViewModel.getMessage() + "\n\n\n" + mViewModel.mFilterMessage,
                        mViewModel.getContactName());

            } catch (Exception exception) {
                if(binding!=null){
                    SnackbarHelper.showExceptionSnackbar(binding.getRoot(),"Exception Submitting Query.");
                    Log.e(TAG, exception.toString());
                    Crashlytics.getInstance().recordException(exception);
                }
            }
        }
    }
}
