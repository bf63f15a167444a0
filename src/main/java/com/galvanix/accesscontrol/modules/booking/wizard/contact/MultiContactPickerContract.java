/*
 * Runs the multi-contact picker and turns its answer into the app's own Contact list. createIntent
 * leaves the Intent building to SelectViaMultiContactSelect. parseResult reads the picked contacts
 * from the result's serializable extra and maps each one to a Contact with its display name and
 * its mobile-type number passed through ContactHelper.
 */
package com.galvanix.accesscontrol.modules.booking.wizard.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvanix.accesscontrol.lib.contacts.Contact;
import com.galvanix.accesscontrol.lib.contacts.selectvia.SelectViaMultiContactSelect;
import com.garbezo.contactpicker.core.ContactPickerActivity;
import com.garbezo.openitemcore.lib.utils.ContactHelper;

import java.util.ArrayList;
import java.util.List;

/** Several contacts from the bundled ContactPickerActivity, each with its mobile (else any) number; null when cancelled. */
public class MultiContactPickerContract extends ActivityResultContract<Void, List<Contact>> {

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Void input) {
        return SelectViaMultiContactSelect.createIntent(context);
    }

    @Override
    public List<Contact> parseResult(int resultCode, @Nullable Intent intent) {
        // A result other than RESULT_OK, or a missing Intent, counts as cancelled and yields null
        // rather than an empty list.
        List<com.garbezo.contactpicker.contact.Contact> picked = resultCode == Activity.RESULT_OK && intent != null
                ? (List<com.garbezo.contactpicker.contact.Contact>) intent.getSerializableExtra(ContactPickerActivity.RESULT_CONTACT_DATA) : null;
        if (picked == null) {
            return null;
        }
        // Keeps the picker's order and makes one Contact per picked entry, so duplicates picked
        // twice stay twice.
        List<Contact> contacts = new ArrayList<>();
        for (com.garbezo.contactpicker.contact.Contact contact : picked) {
            contacts.add(new Contact().setContactName(contact.getDisplayName())
                    .setContactNumber(ContactHelper.getContactNumber(contact.getPhone(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE))));
        }
        return contacts;
    }
}
