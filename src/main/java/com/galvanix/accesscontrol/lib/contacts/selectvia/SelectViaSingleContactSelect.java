package com.galvanix.accesscontrol.lib.contacts.selectvia;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;

/**
 * One contact from the phone's own contact picker (a phone row, so the result's URI holds its
 * number), answered with request code 1.
 */
public class SelectViaSingleContactSelect implements ISelectContactVia {

    public static final int REQUEST_CODE = 1;
    public static final String TAG = "Contact List";

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void selectContacts(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public String toString() {
        return TAG;
    }
}
