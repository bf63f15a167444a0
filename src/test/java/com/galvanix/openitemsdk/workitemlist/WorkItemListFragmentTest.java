/*
 * Follows a guard from MainActivity's Work items tab to an AccessTransactionActivity, running
 * against the ServerTest server. tapTemplate sets a guard device token, builds MainActivity, waits
 * for configuration and opens the tab. It then waits until the list has an adapter and three users
 * are stored, and taps a template. startTransaction replays the intent that tap produced into a
 * new AccessTransactionActivity. The tests cover template choice, facial enrolment followed by
 * verification across two transactions, accepting a scheduled vehicle, and the hidden tab when no
 * token is set.
 */
package com.galvanix.openitemsdk.workitemlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvanix.accesscontrol.MainActivity;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.ServerTest;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.communication.RegularContract;
import com.galvanix.openitemsdk.helpers.communication.UserContract;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;
import io.realm.RealmObject;

@RunWith(RobolectricTestRunner.class)
public class WorkItemListFragmentTest extends ServerTest {

    /**
     * Counts the stored rows of one type in the default Realm. The instance closes on return, so
     * the method can be polled repeatedly inside await.
     */
    private static long stored(Class<? extends RealmObject> type) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.where(type).count();
        }
    }

    /** The guard's Work items tab, once the estate's users are stored: taps the template at position. */
    private static MainActivity tapTemplate(int position) {
        // The token must be set before the activity is built. residentHasNoWorkItemsTab builds it
        // without one, and there the tab is hidden.
        AppData.getInstance().setDeviceToken("guard-device-token");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> AppData.getInstance().hasConfiguration());
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        assertTrue(navigation.getMenu().findItem(R.id.nav_work_items).isVisible());

        navigation.setSelectedItemId(R.id.nav_work_items);
        await(() -> activity.findViewById(R.id.lvWorkItems) != null);
        ListView list = activity.findViewById(R.id.lvWorkItems);
        // Tapping waits for both the adapter and all three users, so identity lookups in later
        // steps can hit stored users. The list is expected to hold two templates, and position 1
        // is the weighbridge template.
        await(() -> list.getAdapter() != null && stored(UserContract.class) == 3);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(position);
        return activity;
    }

    private static AccessTransactionActivity startTransaction(int position) {
        // Robolectric records started activities without launching them, so the recorded intent is
        // used to build the transaction screen.
        return Robolectric.buildActivity(AccessTransactionActivity.class, nextStarted(tapTemplate(position))).setup().get();
    }

    private static void scan(AccessTransactionActivity transaction, String barcode) {
        transaction.findViewById(R.id.btnScanBarcode).performClick();
        // The scanner's reply is delivered as the SCAN_RESULT extra on the pending activity
        // result.
        shadowOf(transaction).receiveResult(shadowOf(transaction).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", barcode));
    }

    @Test
    public void guardChoosesATemplateToStartATransaction() {
        Intent started = nextStarted(tapTemplate(1));
        assertEquals(AccessTransactionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Weighbridge delivery", OpenItemData.getInstance().currentWorkItem.workItemListItem.Name);
    }

    @Test
    public void faceTakenAtTheGateIsEnrolledThenVerifiedOnTheNextTransaction() {
        // A solid-colour 32 by 32 bitmap serves as the camera photo.
        Bitmap face = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.rgb(190, 140, 110));
        // The first transaction expects the code the view-model test pairs with
        // ENROLLMENT_SUCCESSFUL, and the second expects the one paired with
        // VERIFICATION_SUCCESSFUL. State carried between the two passes turns enrolment into
        // verification.
        for (int code : new int[]{5015, 5013}) {
            AccessTransactionActivity transaction = startTransaction(0);
            scan(transaction, "Dlamini|Sizwe|8807145123089");
            WorkItem workItem = OpenItemData.getInstance().currentWorkItem;
            // The photo is taken only after an initial facial result exists for the scanned
            // identity.
            await(() -> workItem.facialResult != null);
            transaction.tvIdentity.findViewById(R.id.button_photo).performClick();
            shadowOf(transaction).receiveResult(shadowOf(transaction).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("data", face));
            await(() -> workItem.facialResult.ResultCode == code);
            // tvValueValid is expected to be enabled after the enrolment pass and disabled after
            // the verification pass.
            assertEquals(code == 5015, transaction.tvIdentity.findViewById(R.id.tvValueValid).isEnabled());
        }
    }

    @Test
    public void photoOnRecordIsEnrolledThenVerifiedOnTheNextTransaction() {
        for (int code : new int[]{5015, 5013}) {
            AccessTransactionActivity transaction = startTransaction(0);
            transaction.tvIdentityKeyboardWedge.setText("PVANWYK\n");
            WorkItem workItem = OpenItemData.getInstance().currentWorkItem;
            // Both passes use the photo on record, tagged UserPhoto, with no camera step.
            await(() -> workItem.facialResult != null && workItem.facialResult.ResultCode == code);
            assertEquals("UserPhoto", workItem.facialResult.ImageIdentity_Tag);
        }
        // Requests are recorded as path plus body, so this checks that the raw facial image was
        // requested with an empty JSON body.
        assertTrue(server.requests.contains("/Visitors/FacialImageRaw {}"));
    }

    @Test
    public void scheduledVehicleIsAcceptedAfterTheFetch() {
        AccessTransactionActivity transaction = startTransaction(1);
        // The scan waits until both schedules have been fetched into Realm, so the registration
        // check has data to match.
        await(() -> stored(RegularContract.class) == 2);
        scan(transaction, "van Wyk|Pieter|8505055800080");
        EditText registration = transaction.findViewById(R.id.etVehicleRegNo);
        registration.setText("CA 456-789");
        registration.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> transaction.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("Scheduled visit, PIN 60381.", ((TextView) transaction.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void residentHasNoWorkItemsTab() {
        // No device token is set, so the Work items tab is expected to stay hidden.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> AppData.getInstance().hasConfiguration());
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        assertFalse(navigation.getMenu().findItem(R.id.nav_work_items).isVisible());
    }
}
