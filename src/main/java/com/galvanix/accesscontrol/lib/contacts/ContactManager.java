package com.galvanix.accesscontrol.lib.contacts;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;

import com.galvanix.accesscontrol.lib.contacts.selectvia.ISelectContactVia;
import com.galvanix.accesscontrol.lib.contacts.selectvia.SelectViaSingleContactSelect;

import java.util.ArrayList;
import java.util.List;

/**
 * The ways of choosing a booking's visitors (one option per tag; the single-contact picker always
 * first), and the start of a choice.
 */
public class ContactManager {

    /** Receives the contacts chosen for a booking. */
    public interface OnContactsSelected {
        void onContactsSelected(List<Contact> contacts);
    }

    private static ContactManager sInstance;

    private final List<ISelectContactVia> mOptions = new ArrayList<>();

    private ContactManager() {
        mOptions.add(new SelectViaSingleContactSelect());
    }

    public static synchronized ContactManager getInstance() {
        if (sInstance == null) {
            sInstance = new ContactManager();
        }
        return sInstance;
    }

    /** Adds the option unless one of the same tag is there. */
    public void addOption(ISelectContactVia option) {
        if (getSelectContactViaByTag(option.getTag()) == null) {
            mOptions.add(option);
        }
    }

    /** Removes the option of the same tag. */
    public void removeOption(ISelectContactVia option) {
        ISelectContactVia existing = getSelectContactViaByTag(option.getTag());
        if (existing != null) {
            mOptions.remove(existing);
        }
    }

    public ISelectContactVia getSelectContactViaByTag(String tag) {
        for (ISelectContactVia option : mOptions) {
            if (option.getTag().equals(tag)) {
                return option;
            }
        }
        return null;
    }

    public static int getOptionSize() {
        return getInstance().mOptions.size();
    }

    public static ArrayAdapter<ISelectContactVia> getAdapter(Context context) {
        return new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>(getInstance().mOptions));
    }

    /**
     * Starts the option's choice from the activity and answers the listener, which the caller keeps
     * on the booking until the activity's result hands it the contacts.
     */
    public static OnContactsSelected selectContacts(Activity activity, ISelectContactVia option, OnContactsSelected listener) {
        option.selectContacts(activity);
        return listener;
    }
}
