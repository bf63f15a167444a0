/*
 * Builds a titled page with a RecyclerView of the member's stored PINs, read from Realm: those not
 * marked for delete, sorted by BookingDateTime descending. The Realm opened in onCreateView stays
 * open until onDestroy, because the adapter's live results read from it. A failed cancel shows an
 * error dialog. A successful one shows nothing, and the row leaves the list once the PIN is marked
 * for delete.
 */
package com.galvanix.accesscontrol.modules.booking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.booking.adapters.BookingPinsAdapter;
import com.galvanix.accesscontrol.modules.booking.wizard.BookingWizardActivity;
import com.galvanix.openitemsdk.helpers.DialogHelper;
import com.galvanix.openitemsdk.helpers.communication.BookingPin;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;

import io.realm.Realm;
import io.realm.Sort;

/** All of the member's PINs, newest first, in a dialog; each can be cancelled. */
public class BookingPinsFragment extends DialogFragment {

    /**
     * Kept so that onDestroy can close the instance the results depend on.
     */
    private Realm realm;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = BookingWizardActivity.page(inflater.getContext(), R.string.pins_title);
        realm = RealmController.getInstance().getDefaultInstance(false);
        // The isMarkedForDelete filter is what removes a row while its cancel is in flight, and
        // brings it back if the server refuses.
        BookingPinsAdapter adapter = new BookingPinsAdapter(requireActivity(), realm.where(BookingPin.class)
                .equalTo("isMarkedForDelete", false)
                .findAll()
                .sort("BookingDateTime", Sort.DESCENDING));
        adapter.setOnDelete(message -> {
            // A null message means the server cancelled the PIN, so only failures get a dialog.
            if (message != null) {
                DialogHelper.showAlertDialog(getActivity(), getString(R.string.error), message);
            }
        });
        RecyclerView list = new RecyclerView(inflater.getContext());
        // An id lets the RecyclerView save and restore its state, such as the scroll position.
        list.setId(R.id.pins_list);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        page.addView(list);
        return page;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when onCreateView never ran.
        if (realm != null) {
            realm.close();
        }
    }
}
