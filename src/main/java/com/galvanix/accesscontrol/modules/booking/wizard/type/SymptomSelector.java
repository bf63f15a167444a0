/*
 * A wizard step that shows BookingManager.c_BookingTypes as a tappable list. A tap stores the
 * chosen string as the booking's type in the activity-scoped BookingWizardViewModel and advances
 * at once, with no separate Next button. The step keeps no fields, so parceling writes nothing and
 * each fragment from getFragment is new.
 */
package com.galvanix.accesscontrol.modules.booking.wizard.type;

import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.booking.lib.BookingManager;
import com.galvanix.accesscontrol.modules.booking.wizard.BookingWizardActivity;
import com.galvanix.accesscontrol.modules.booking.wizard.BookingWizardViewModel;
import com.galvanix.accesscontrol.modules.booking.wizard.ISelector;

/** Wizard step: the booking's type, one of the types that the app books; a tap sets it and goes on. */
public class SymptomSelector extends Fragment implements ISelector<String> {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same activity-scoped instance as the other steps, so the type is set on the booking they
        // share.
        BookingWizardViewModel viewModel = new ViewModelProvider(requireActivity()).get(BookingWizardViewModel.class);
        LinearLayout page = BookingWizardActivity.page(inflater.getContext(), R.string.wizard_type_title);
        ListView types = new ListView(inflater.getContext());
        types.setId(R.id.wizard_types);
        // The adapter lists the array's entries in array order, so a row's position is also its
        // index into c_BookingTypes.
        types.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, BookingManager.c_BookingTypes));
        types.setOnItemClickListener((parent, view, position, id) -> {
            // Reads the same array by position, so the stored type is exactly the text of the
            // tapped row; next() follows so the tap both sets and advances.
            viewModel.setBookingType(BookingManager.c_BookingTypes[position]);
            viewModel.next();
        });
        page.addView(types);
        return page;
    }

    @Override
    public String getID() {
        return "SymptomSelector";
    }

    @Override
    public Fragment getFragment() {
        return new SymptomSelector();
    }

    /**
     * Empty because there are no fields; CREATOR returns a fresh selector.
     */
    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SymptomSelector> CREATOR = new Creator<SymptomSelector>() {
        @Override
        public SymptomSelector createFromParcel(Parcel in) {
            return new SymptomSelector();
        }

        @Override
        public SymptomSelector[] newArray(int size) {
            return new SymptomSelector[size];
        }
    };
}
