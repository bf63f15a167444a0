/*
 * Builds a wizard page in code with a phone-number field and a Next button. On Next, the typed
 * text is passed through ContactHelper and checked by PhoneNumberUtil. A valid number becomes a
 * nameless Contact added to the booking through the activity's BookingWizardViewModel, which then
 * moves to the next step. An invalid number leaves the page showing an error on the field. The
 * step holds no state, so its parcel is empty and all copies behave the same.
 */
package com.galvanix.accesscontrol.modules.booking.wizard.contact;

import android.os.Bundle;
import android.os.Parcel;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.lib.contacts.Contact;
import com.galvanix.accesscontrol.modules.booking.wizard.BookingWizardActivity;
import com.galvanix.accesscontrol.modules.booking.wizard.BookingWizardViewModel;
import com.galvanix.accesscontrol.modules.booking.wizard.ISelector;
import com.galvanix.accesscontrol.utils.PhoneNumberUtil;
import com.garbezo.openitemcore.lib.utils.ContactHelper;

/** Wizard step: one visitor by a typed cell number, with no name. */
public class AnonymousContactSelector extends Fragment implements ISelector<Contact> {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoped to the activity, so this is the same view model that the wizard activity and the
        // other steps use, and the contact lands in the shared booking.
        BookingWizardViewModel viewModel = new ViewModelProvider(requireActivity()).get(BookingWizardViewModel.class);
        LinearLayout page = BookingWizardActivity.page(inflater.getContext(), R.string.wizard_number_title);
        EditText number = new EditText(inflater.getContext());
        // The id lets Android save and restore the typed text when the fragment's view is
        // recreated.
        number.setId(R.id.wizard_number);
        number.setInputType(InputType.TYPE_CLASS_PHONE);
        Button next = new Button(inflater.getContext());
        next.setId(R.id.wizard_next);
        next.setText(R.string.wizard_next);
        next.setOnClickListener(view -> {
            String contactNumber = ContactHelper.getContactNumber(number.getText().toString());
            // Only a number that passes validation is added. On failure nothing changes in the
            // booking, so the user can correct the field and press Next again.
            if (PhoneNumberUtil.validatePhoneNumber(contactNumber)) {
                // The contact gets only a number, no name, and is added before next() so that it
                // is in the booking when the following step or the finish reads it.
                viewModel.addContact(new Contact().setContactNumber(contactNumber));
                viewModel.next();
            } else {
                number.setError(getString(R.string.wizard_number_invalid));
            }
        });
        page.addView(number);
        page.addView(next);
        return page;
    }

    @Override
    public String getID() {
        return "AnonymousContactSelector";
    }

    @Override
    public Fragment getFragment() {
        return new AnonymousContactSelector();
    }

    /**
     * Nothing to write because the step has no fields; CREATOR builds a fresh instance.
     */
    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AnonymousContactSelector> CREATOR = new Creator<AnonymousContactSelector>() {
        @Override
        public AnonymousContactSelector createFromParcel(Parcel in) {
            return new AnonymousContactSelector();
        }

        @Override
        public AnonymousContactSelector[] newArray(int size) {
            return new AnonymousContactSelector[size];
        }
    };
}
