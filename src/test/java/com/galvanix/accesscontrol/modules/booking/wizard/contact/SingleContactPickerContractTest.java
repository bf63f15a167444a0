/*
 * Checks how SingleContactPickerContract turns a picker result into a Contact, using a
 * ContentProvider registered under the contacts authority before each test. In the first path, a
 * system pick returns a data URI, and parseResult resolves it by querying that provider. In the
 * second, createIntent names the bundled ContactPickerActivity; the test drives its list and done
 * button, then parses the picker's result the same way. A third test checks that results carrying
 * no contact give null.
 */
package com.galvanix.accesscontrol.modules.booking.wizard.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;

import com.galvanix.accesscontrol.AccessControlApplication;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.lib.contacts.Contact;
import com.garbezo.contactpicker.core.ContactPickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SingleContactPickerContractTest {

    /** The phone's contacts: one phone row each, by name; a query of data/{id} answers that row. */
    public static class Contacts extends ContentProvider {
        /**
         * The column order matches the all array in query: number, display name, contact id, type.
         * The id is a Long so it compares with the parsed path segment.
         */
        static final Object[][] ROWS = {
                {"082 555 6666", "Anna Botha", 1L, Phone.TYPE_HOME},
                {"+27 83 111 2222", "Sipho Dlamini", 2L, Phone.TYPE_MOBILE}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String[] all = {Phone.NUMBER, Phone.DISPLAY_NAME, Phone.CONTACT_ID, Phone.TYPE};
            String[] columns = projection == null ? all : projection;
            MatrixCursor cursor = new MatrixCursor(columns);
            // For a URI ending in /2 this is "2"; a segment that is not all digits lets every row
            // through.
            String last = uri.getLastPathSegment();
            for (Object[] row : ROWS) {
                // row[2] is a boxed Long and parseLong's result is autoboxed, so equals compares
                // values; with segment 2 only the second row passes.
                if (last.matches("\\d+") && !row[2].equals(Long.parseLong(last))) {
                    continue;
                }
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // Maps each requested name to its index in a row; a projection of DISPLAY_NAME
                    // then NUMBER gives indexes 1 and 0.
                    int column = java.util.Arrays.asList(all).indexOf(columns[i]);
                values[i] = column < 0 ? null : row[column];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true lets the provider finish creating; the write methods below are inert
            // because the tests only query.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final SingleContactPickerContract contract = new SingleContactPickerContract();

    @Before
    public void registerContacts() {
        // Registering under ContactsContract.AUTHORITY routes contacts URIs in these tests to
        // Contacts rather than the platform.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
    }

    @Test
    public void answersThePickedContactsNameAndNumber() {
        // Data's content URI with 2 appended, so the provider's last segment is 2 and only the
        // second row answers.
        Uri picked = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, 2);

        Contact contact = contract.parseResult(Activity.RESULT_OK, new Intent().setData(picked));

        // The number is the row's first column.
        assertEquals("Sipho Dlamini", contact.getContactName());
        // Spaces are gone from the stored number here, while the fallback test below expects its
        // number exactly as stored.
        assertEquals("+27831112222", contact.getContactNumber());
    }

    @Test
    public void withoutASystemPickerFallsBackToTheBundledPickersContact() {
        // In this test environment createIntent, even with a null input, names the bundled
        // ContactPickerActivity.
        Intent intent = contract.createIntent(AccessControlApplication.getAppContext(), null);
        assertEquals(ContactPickerActivity.class.getName(), intent.getComponent().getClassName());

        // setup runs the picker to resumed; its two list entries match the provider's two rows.
        ContactPickerActivity picker = Robolectric.buildActivity(ContactPickerActivity.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.contact_picker_list);
        assertEquals(2, list.getAdapter().getCount());
        // Selects position 0, the first row, then confirms with done; shadowOf exposes the result
        // code and intent the picker set, for parseResult.
        list.performItemClick(null, 0, 0);
        picker.findViewById(R.id.contact_picker_done).performClick();

        Contact contact = contract.parseResult(shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Anna Botha", contact.getContactName());
        assertEquals("082 555 6666", contact.getContactNumber());
    }

    @Test
    public void aResultWithoutContactOrListIsNull() {
        // An OK result without a data URI and a cancelled one without an intent both give null
        // instead of an exception.
        assertNull(contract.parseResult(Activity.RESULT_OK, new Intent()));
        assertNull(contract.parseResult(Activity.RESULT_CANCELED, null));
    }
}
