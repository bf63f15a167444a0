/*
 * Reads the contacts synchronously in onCreate and binds them to a multiple-choice list; a
 * check-all box is shown only when EXTRA_SHOW_CHECK_ALL is true. mContacts backs the adapter and
 * is also the index space for checked positions, so done maps positions back to contacts through
 * it.
 */
package com.garbezo.contactpicker.core;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.galvanix.accesscontrol.R;
import com.garbezo.contactpicker.contact.Contact;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A checkable list of the phone's contacts that have a phone number, read from ContactsContract and
 * sorted by display name. Done answers RESULT_OK with the checked contacts in RESULT_CONTACT_DATA
 * (an ArrayList of Contact); back answers RESULT_CANCELED.
 */
public class ContactPickerActivity extends Activity {

    public static final String EXTRA_SHOW_CHECK_ALL = "EXTRA_SHOW_CHECK_ALL";
    public static final String RESULT_CONTACT_DATA = "RESULT_CONTACT_DATA";

    private final ArrayList<Contact> mContacts = new ArrayList<>();
    private ListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_picker);
        mList = findViewById(R.id.contact_picker_list);
        // Multiple choice mode is what makes getCheckedItemPositions record the checked rows.
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mList.setEmptyView(findViewById(R.id.contact_picker_empty));
        // Contacts are loaded before the adapter is built on the same list, so no change
        // notification is needed.
        loadContacts();
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, mContacts));

        CheckBox checkAll = findViewById(R.id.contact_picker_check_all);
        checkAll.setVisibility(getIntent().getBooleanExtra(EXTRA_SHOW_CHECK_ALL, false) ? View.VISIBLE : View.GONE);
        // Each toggle sets every row. Unchecking the box therefore also clears rows that were
        // checked one by one.
        checkAll.setOnCheckedChangeListener((button, checked) -> {
            for (int i = 0; i < mContacts.size(); i++) {
                mList.setItemChecked(i, checked);
            }
        });
        findViewById(R.id.contact_picker_done).setOnClickListener(view -> done());
    }

    private void loadContacts() {
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE};
        // The Phone table has one row per number. Grouping by contact id in a LinkedHashMap keeps
        // first-seen order, which is the query's ascending display-name order. For example, rows
        // (7, Ann, mobile) and (7, Ann, work) become one Contact with two phones.
        Map<Long, Contact> byId = new LinkedHashMap<>();
        try (Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC")) {
            // A null cursor leaves the list empty, and the empty view is shown.
            while (cursor != null && cursor.moveToNext()) {
                // The column indexes follow the order of the projection.
                long id = cursor.getLong(0);
                Contact contact = byId.get(id);
                if (contact == null) {
                    contact = new Contact(id, cursor.getString(1));
                    byId.put(id, contact);
                }
                // addPhone keeps only the first number of each type, so a contact's second mobile
                // number is dropped.
                contact.addPhone(cursor.getInt(3), cursor.getString(2));
            }
        }
        mContacts.addAll(byId.values());
    }

    private void done() {
        ArrayList<Contact> selected = new ArrayList<>();
        // Positions that were never checked read as false.
        SparseBooleanArray checked = mList.getCheckedItemPositions();
        for (int i = 0; i < mContacts.size(); i++) {
            if (checked.get(i)) {
                selected.add(mContacts.get(i));
            }
        }
        // The list travels as a Serializable extra, which is why Contact implements Serializable.
        setResult(RESULT_OK, new Intent().putExtra(RESULT_CONTACT_DATA, selected));
        finish();
    }
}
