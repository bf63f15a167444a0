/*
 * Chooses several contacts by starting the bundled ContactPickerActivity for a result under
 * request code 2, which lets the caller's result handling tell this option apart from others.
 * createIntent configures the picker entirely through string-keyed extras.
 */
package com.galvanix.accesscontrol.lib.contacts.selectvia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

import com.garbezo.contactpicker.contact.ContactDescription;
import com.garbezo.contactpicker.contact.ContactSortOrder;
import com.garbezo.contactpicker.core.ContactPickerActivity;
import com.garbezo.contactpicker.picture.ContactPictureType;

/**
 * Several contacts from the bundled ContactPickerActivity, answered with request code 2 and the
 * picked contacts in RESULT_CONTACT_DATA.
 */
public class SelectViaMultiContactSelect implements ISelectContactVia {

    public static final int REQUEST_CODE = 2;
    public static final String TAG = "Multiple Contacts";

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void selectContacts(Activity activity) {
        // The result comes back to this activity's onActivityResult, not to this object.
        activity.startActivityForResult(createIntent(activity), REQUEST_CODE);
    }

    /** The bundled picker, listing the contacts that have a phone number, with "select all". */
    public static Intent createIntent(Context context) {
        // Enum options are passed as strings by name(). Only contacts with a phone number are
        // listed, and the description type is the work email type constant.
        return new Intent(context, ContactPickerActivity.class)
                .putExtra("EXTRA_CONTACT_BADGE_TYPE", ContactPictureType.ROUND.name())
                .putExtra("EXTRA_SHOW_CHECK_ALL", true)
                .putExtra("EXTRA_CONTACT_DESCRIPTION", ContactDescription.ADDRESS.name())
                .putExtra("EXTRA_CONTACT_DESCRIPTION_TYPE", ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                .putExtra("EXTRA_CONTACT_SORT_ORDER", ContactSortOrder.AUTOMATIC.name())
                .putExtra("EXTRA_ONLY_CONTACTS_WITH_PHONE", true);
    }

    @Override
    public String toString() {
        // Returning the tag makes an ArrayAdapter list this option by its tag.
        return TAG;
    }
}
