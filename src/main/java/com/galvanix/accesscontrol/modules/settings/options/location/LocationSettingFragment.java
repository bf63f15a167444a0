/*
 * Lists the location names from AppData as a single-choice list with the active location checked.
 * A tap stores the chosen name as the active location and pops the back stack. The same names list
 * feeds both the adapter and the click handler, so a tapped position always maps to the name that
 * row shows.
 */
package com.galvanix.accesscontrol.modules.settings.options.location;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;

import java.util.List;

/** Lists the contact's locations; the one tapped becomes the active location, then back. */
public class LocationSettingFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location_setting, container, false);
        ListView locations = view.findViewById(R.id.locations);
        List<String> names = AppData.getInstance().getLocations();
        locations.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_single_choice, names));
        // Shown in place of the list when there are no names.
        locations.setEmptyView(view.findViewById(R.id.tv_no_locations));
        // indexOf gives -1 when the active location is not among the names, and then no row is
        // checked. For example, with names [A, B, C] and B active, row 1 is checked.
        int active = names.indexOf(AppData.getInstance().getActiveLocation());
        if (active >= 0) {
            locations.setItemChecked(active, true);
        }
        locations.setOnItemClickListener((parent, item, position, id) -> {
            AppData.getInstance().setActiveLocation(names.get(position));
            // Pops the top entry of the fragment manager that holds this fragment, which goes back
            // to the previous screen.
            getParentFragmentManager().popBackStack();
        });
        return view;
    }
}
