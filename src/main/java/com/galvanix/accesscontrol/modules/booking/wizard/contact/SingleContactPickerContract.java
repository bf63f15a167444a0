/*
 * An activity-result contract that lets the user pick one phone contact and turns the answer into
 * a Contact. createIntent prefers the system pick action for phone numbers. When no activity
 * resolves that intent, it switches to the bundled ContactPickerActivity, configured through
 * extras. parseResult first queries the returned data URI for a number and a display name. If that
 * step throws, it reads the serialized contact list the bundled picker returns and keeps the first
 * entry. A result other than RESULT_OK is logged and gives null.
 */
package com.galvanix.accesscontrol.modules.booking.wizard.contact;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.contacts.Contact;
import com.galvanix.openitemsdk.helpers.LogHelper;
import com.garbezo.contactpicker.contact.ContactDescription;
import com.garbezo.contactpicker.contact.ContactSortOrder;
import com.garbezo.contactpicker.core.ContactPickerActivity;
import com.garbezo.contactpicker.picture.ContactPictureType;
import com.garbezo.openitemcore.lib.utils.ContactHelper;
import com.garbezo.openitemcore.lib.utils.StringHelper;

import java.util.List;

public class SingleContactPickerContract extends ActivityResultContract<Void, Contact> {

    private static final String TAG = "SingleContact";

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Void input) {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // Intent.setType clears the data URI set in the constructor, so the pick is resolved by
        // the phone-number MIME type alone.
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

        // resolveActivity returns null when no installed activity handles the intent, which
        // triggers the fallback.
        ComponentName cn = intent.resolveActivity(context.getPackageManager());
        if(cn == null) {
            // No system contact picker available, fall back to the bundled picker.
            LogHelper.log(AppData.getInstance().getMemberNumber(), 0, "SingleContactSelection", "Using Alternate Contact Selection");
            // The extras configure the bundled picker by string key; it is limited to contacts
            // that have a phone number.
            intent = new Intent(context, ContactPickerActivity.class)
                    .putExtra("EXTRA_CONTACT_BADGE_TYPE", ContactPictureType.ROUND.name())
                    .putExtra("EXTRA_SHOW_CHECK_ALL", true)
                    .putExtra("EXTRA_CONTACT_DESCRIPTION", ContactDescription.ADDRESS.name())
                    .putExtra("EXTRA_CONTACT_DESCRIPTION_TYPE", ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                    .putExtra("EXTRA_CONTACT_SORT_ORDER", ContactSortOrder.AUTOMATIC.name())
                    .putExtra("EXTRA_ONLY_CONTACTS_WITH_PHONE", true);
        }
        return intent;
    }

    @Override
    public Contact parseResult(int resultCode, @Nullable Intent intent) {
        Contact contact;
        if (resultCode == Activity.RESULT_OK) {
            try {
                contact = new Contact();
                // Any exception here, including one from a null intent or data URI, reaches the
                // empty outer catch, and parsing moves on to the bundled-picker branch below.
                Cursor cursor = AccessControlApplication.getAppContext().getContentResolver().query(intent.getData(), null, null, null, null);
                try {
                    // Only the first row is read; a column missing from the result has index -1
                    // and its field is left unset.
                    if (cursor.moveToFirst()) {
                        int phoneColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int nameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        if(phoneColumn >= 0) {
                            // The raw number goes through ContactHelper.getContactNumber, and a
                            // null or empty result leaves the contact without a number.
                            String number = ContactHelper.getContactNumber(cursor.getString(phoneColumn));
                            if(!StringHelper.isNullOrEmpty(number)) {
                                contact.setContactNumber(number);
                            }
                        }
                        if(nameColumn >= 0) {
                            String name = cursor.getString(nameColumn);
                            if(!StringHelper.isNullOrEmpty(name)) {
                                contact.setContactName(name);
                            }
                        }
                    }
                    // Also returned when the cursor has no rows, giving a Contact with neither
                    // name nor number.
                    return contact;
                } catch (Exception e) {
                    // A failure while reading rows is only logged; after finally runs, control
                    // reaches the fallback parsing.
                    Log.d(TAG, "Exception: " + e.toString());
                } finally {
                    // Runs on every path; if the query gave a null cursor, close throws, and the
                    // outer catch absorbs that too.
                    cursor.close();
                }
            } catch (Exception ignored) {}

            // Fall back to the contacts returned by the alternate picker and take the first one.
            List<com.garbezo.contactpicker.contact.Contact> contacts = (List<com.garbezo.contactpicker.contact.Contact>) intent.getSerializableExtra(ContactPickerActivity.RESULT_CONTACT_DATA);
            // A picker that answered no contact list gives null.
            if (contacts == null) {
                return null;
            }
            // Returns on the first element, so only one contact is used; an empty list skips the
            // loop and reaches the final return null.
            for (com.garbezo.contactpicker.contact.Contact c : contacts) {
                return new Contact()
                        .setContactName(c.getDisplayName())
                        .setContactNumber(c.getPhone(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK));
            }
        } else {
            // Non-OK results, such as the user backing out, are logged together with the returned
            // intent, and null is returned.
            LogHelper.log(AppData.getInstance().getMemberNumber(), 0, "ContactSelectionCancelled", "Contact Selection Cancelled: " + intent);
        }
        return null;
    }
}
