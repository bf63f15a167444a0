/*
 * Holds the three share methods in a fixed order (other apps, SMS, WhatsApp) in one lazily created
 * instance, finds a method by its tag, and feeds the methods to a list adapter.
 * showShareViaActionSheet puts the phone and message in the arguments of a ShareViaSheet. The
 * sheet lists the methods through getAdapter, and a tap calls that method's share with the stored
 * phone and message before the sheet closes.
 */
package com.galvanix.accesscontrol.lib.sharing;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.lib.sharing.sharevia.IShareVia;
import com.galvanix.accesscontrol.lib.sharing.sharevia.ShareViaOtherApps;
import com.galvanix.accesscontrol.lib.sharing.sharevia.ShareViaSMS;
import com.galvanix.accesscontrol.lib.sharing.sharevia.ShareViaWhatsApp;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The ways of sharing a booking's PIN message, and a bottom sheet to pick one. */
public class ShareManager {

    public static final String TAG = "ShareVia";

    private static ShareManager sInstance;

    /**
     * Arrays.asList gives a fixed-size list, and this order is the order the sheet shows.
     */
    private final List<IShareVia> mOptions = Arrays.asList(new ShareViaOtherApps(), new ShareViaSMS(), new ShareViaWhatsApp());

    /**
     * Synchronized so that two threads making the first call at the same moment cannot each build
     * an instance.
     */
    public static synchronized ShareManager getInstance() {
        if (sInstance == null) {
            sInstance = new ShareManager();
        }
        return sInstance;
    }

    /**
     * A linear search for an exact tag match; an unknown or null tag gives null, so a caller
     * restoring a remembered tag must handle that.
     */
    public IShareVia getShareViaByTag(String tag) {
        for (IShareVia option : mOptions) {
            if (option.getTag().equals(tag)) {
                return option;
            }
        }
        return null;
    }

    public static int getOptionSize() {
        return getInstance().mOptions.size();
    }

    public static ArrayAdapter<IShareVia> getAdapter(Context context) {
        // The options are copied into a new ArrayList because ArrayAdapter's add or remove would
        // throw on the fixed-size list. simple_list_item_1 shows each item's toString, which
        // ShareVia makes the tag.
        return new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>(getInstance().mOptions));
    }

    /** Shows the share methods in a bottom sheet; a tap sends the message to the phone by that method. */
    public static void showShareViaActionSheet(FragmentManager manager, String phone, String message) {
        ShareViaSheet sheet = new ShareViaSheet();
        // The phone and message go in the arguments rather than in fields, so the sheet still has
        // them when the framework recreates it.
        Bundle arguments = new Bundle();
        arguments.putString(ShareViaSheet.ARG_PHONE, phone);
        arguments.putString(ShareViaSheet.ARG_MESSAGE, message);
        sheet.setArguments(arguments);
        sheet.show(manager, TAG);
    }

    public static class ShareViaSheet extends BottomSheetDialogFragment {
        static final String ARG_PHONE = "phone";
        static final String ARG_MESSAGE = "message";

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.share_via_sheet, container, false);
            ListView options = view.findViewById(R.id.share_via_options);
            options.setAdapter(getAdapter(inflater.getContext()));
            options.setOnItemClickListener((parent, item, position, id) -> {
                // The item comes from the adapter, so it is the method at the tapped row, in
                // mOptions' order.
                IShareVia option = (IShareVia) parent.getAdapter().getItem(position);
                option.share(requireContext(), requireArguments().getString(ARG_PHONE), requireArguments().getString(ARG_MESSAGE));
                // The sheet is dismissed only after share has started the other app's activity.
                dismiss();
            });
            return view;
        }
    }
}
