/*
 * Runs AccessTransactionActivity under Robolectric on top of ServerTest, which supplies await and
 * the dialog plumbing used here. Before every test, guard() sets a device token, caches a contact
 * and stores one user in Realm, so a wedge scan of that user name can be resolved. start() puts a
 * WorkItem built from JSON rules into OpenItemData.currentWorkItem and only then builds the
 * activity. The helpers find OpenItemActionDialog fragments, press their primary button, and
 * flatten scan items into Tag:Result strings, so tests can check what the transaction recorded.
 */
package com.galvanix.openitemsdk.workitemlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.ServerTest;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.openitemsdk.R;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.controls.OpenItemActionDialog;
import com.galvanix.openitemsdk.helpers.communication.CaseContract;
import com.galvanix.openitemsdk.helpers.communication.UserContract;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class AccessTransactionActivityTest extends ServerTest {

    /**
     * Holds the work item from the latest start(). It is the same object as currentWorkItem, so
     * the assertions see what the activity changed.
     */
    private WorkItem workItem;

    @Before
    public void guard() throws Exception {
        // Both values live in process-wide singletons, so each test starts from this token and
        // this cached contact.
        AppData.getInstance().setDeviceToken("guard-device-token");
        OpenItemData.getInstance().setContactByDeviceTokenCache(new JSONObject().put("PrincipalID", "silveroaks").put("Wits", true));
        UserContract user = new UserContract();
        user.UserGuid = "a3e1c6d0-1f4b-4c1e-9b7a-2d5e8f1a0b11";
        user.UserName = "lkhumalo";
        user.DisplayName = "Lindiwe Khumalo";
        user.PersonIdentifier = "9203150234087";
        // This stored user's UserName is the one typed into the wedge in the tests.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.copyToRealmOrUpdate(user));
        }
    }

    /**
     * The rules become template fields. setup() takes the activity through create, start and
     * resume, so the work item has to be in place before it runs.
     */
    private AccessTransactionActivity start(String rules) throws Exception {
        workItem = new WorkItem(new WorkItemListItem(new JSONObject(rules).put("WorkItemTemplateItemGUID", "t1").put("Name", "Gate")));
        OpenItemData.getInstance().currentWorkItem = workItem;
        return Robolectric.buildActivity(AccessTransactionActivity.class).setup().get();
    }

    private static OpenItemActionDialog dialog(AccessTransactionActivity activity) {
        // The wait ends as soon as any fragment is attached. If none of the attached fragments is
        // an OpenItemActionDialog, the search ends in the AssertionError.
        await(() -> !activity.getSupportFragmentManager().getFragments().isEmpty());
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OpenItemActionDialog) {
                return (OpenItemActionDialog) fragment;
            }
        }
        throw new AssertionError("no dialog");
    }

    private static String title(OpenItemActionDialog dialog) {
        return ((TextView) dialog.getView().findViewById(R.id.tvActionDialogTitle)).getText().toString();
    }

    private static void clickPrimary(OpenItemActionDialog dialog) {
        dialog.getView().findViewById(R.id.btnActionDialogPrimaryAction).performClick();
        // An always-true await gives the inherited helper one pass after the click before the test
        // asserts.
        await(() -> true);
    }

    private List<String> results() {
        List<String> results = new ArrayList<>();
        // The entries keep the work item's scan order, so tests can compare whole sequences.
        for (WorkItem.ScanItem item : workItem.getScanItems()) {
            results.add(item.Tag + ":" + item.Result);
        }
        return results;
    }

    private void findResident(AccessTransactionActivity activity, String personIdentifier) {
        ((EditText) activity.findViewById(R.id.etResidentIdentifier)).setText(personIdentifier);
        activity.findViewById(R.id.btnFindResident).performClick();
    }

    @Test
    public void wedgeScanFindsAStoredUserOrSaysNotFound() throws Exception {
        AccessTransactionActivity activity = start("{}");
        // A trailing newline submits the wedge text. Once the user is found, the identity row
        // replaces the wedge. A 13-digit identifier is masked as nine asterisks followed by its
        // last four digits, on a new line after the display name.
        activity.tvIdentityKeyboardWedge.setText("lkhumalo\n");
        await(() -> activity.tvIdentity.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.tvIdentityKeyboardWedge.getVisibility());
        assertEquals("9203150234087", workItem.getPersonIdentifier());
        assertEquals("Lindiwe Khumalo\r\n*********4087", ((TextView) activity.tvIdentity.findViewById(R.id.tvValue)).getText().toString());

        // An unknown user name opens User Not Found and disables the wedge while the dialog is
        // open. Confirming re-enables the wedge and clears its text.
        activity.tvIdentityKeyboardWedge.setText("nobody\n");
        OpenItemActionDialog notFound = dialog(activity);
        assertEquals("User Not Found", title(notFound));
        assertFalse(activity.tvIdentityKeyboardWedge.isEnabled());
        clickPrimary(notFound);
        assertTrue(activity.tvIdentityKeyboardWedge.isEnabled());
        assertEquals("", activity.tvIdentityKeyboardWedge.getText().toString());
    }

    @Test
    public void witsBarcodeIsRecognisedAndAnotherIsNot() throws Exception {
        AccessTransactionActivity activity = start("{}");
        // Each pass clicks scan and returns the barcode as the SCAN_RESULT extra. The first code
        // is expected to add two Scan entries. The second is expected to add a NotRecognized entry
        // that keeps its raw value.
        for (String barcode : new String[]{"W2104417", "X-4417"}) {
            activity.findViewById(R.id.btnScanBarcode).performClick();
            Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", barcode));
        }
        assertEquals(List.of("Barcode:Scan", "Barcode:Scan", "Barcode:NotRecognized"), results());
        assertEquals("X-4417", workItem.getScanItems().get(2).Value);
    }

    @Test
    public void printWritesTheTicketWithTheCasePinAndRegistration() throws Exception {
        AccessTransactionActivity activity = start("{\"Weighbridge\": true}");
        workItem.caseContract = new CaseContract();
        workItem.caseContract.CaseID = "CASE-48211";
        workItem.caseContract.CustomerName = "Silver Oaks Estate";
        EditText registration = activity.findViewById(R.id.etVehicleRegNo);
        registration.setText("CA 123-456");
        // IME_ACTION_DONE commits the typed registration before printing.
        registration.onEditorAction(EditorInfo.IME_ACTION_DONE);
        activity.findViewById(R.id.btnPrintTicket).performClick();

        // The ticket is written as tickets/ticket-1.txt under the app's files directory. The pin
        // line carries the digits of the case id with a trailing #, so CASE-48211 becomes 48211#.
        // The barcode line joins the registration, an empty field and the case id.
        String ticket = new String(Files.readAllBytes(new File(activity.getFilesDir(), "tickets/ticket-1.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(ticket, ticket.startsWith("SILVEROAKS\n\nSilver Oaks Estate\nPin: 48211#\nRegNo: CA 123-456\n"));
        assertTrue(ticket, ticket.contains("[BARCODE] CA 123-456,,CASE-48211,"));
        assertTrue(results().contains("Print:Printed"));
    }

    @Test
    public void discardAsksThenClearsTheWorkItem() throws Exception {
        AccessTransactionActivity activity = start("{}");
        // Back press only asks. The work item survives until the Discard dialog is confirmed, and
        // confirming clears it and finishes the activity.
        activity.onBackPressed();
        OpenItemActionDialog discard = dialog(activity);
        assertEquals("Discard", title(discard));
        assertTrue(OpenItemData.getInstance().currentWorkItem != null);
        clickPrimary(discard);
        assertNull(OpenItemData.getInstance().currentWorkItem);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pinRequestOpensACaseForTheResident() throws Exception {
        AccessTransactionActivity activity = start("{}");
        // The guard's identity is scanned through the wedge first. A resident lookup then fills
        // tvResident, and a PIN request fills tvCase and sets caseContract without raising the SMS
        // flag.
        activity.tvIdentityKeyboardWedge.setText("lkhumalo\n");
        findResident(activity, "8001015009087");
        TextView resident = activity.findViewById(R.id.tvResident);
        await(() -> resident.getText().length() > 0);
        assertEquals("Visiting Thandi Mokoena (Silver Oaks Estate)", resident.getText().toString());

        activity.findViewById(R.id.btnRequestPin).performClick();
        TextView pin = activity.findViewById(R.id.tvCase);
        await(() -> pin.getText().length() > 0);
        assertEquals("PIN: 48211", pin.getText().toString());
        assertEquals("CASE-48211", workItem.caseContract.CaseID);
        assertFalse(workItem.sendVoiceClearancePINSMS);
    }

    @Test
    public void failedPinRequestSetsTheSmsFlag() throws Exception {
        AccessTransactionActivity activity = start("{}");
        // The only difference from the previous test is that no identity is scanned through the
        // wedge. The PIN request then ends with sendVoiceClearancePINSMS set and no case.
        findResident(activity, "8001015009087");
        await(() -> workItem.residentContract != null);
        activity.findViewById(R.id.btnRequestPin).performClick();
        await(() -> workItem.sendVoiceClearancePINSMS);
        assertNull(workItem.caseContract);
    }

    @Test
    public void unknownResidentCancelsTheTransaction() throws Exception {
        AccessTransactionActivity activity = start("{}");
        // This identifier brings up Blocked Visitor. Confirming records a cancelled transaction,
        // clears the current work item and finishes the activity.
        findResident(activity, "0000000000000");
        OpenItemActionDialog blocked = dialog(activity);
        assertEquals("Blocked Visitor", title(blocked));
        clickPrimary(blocked);
        assertTrue(results().contains("Transaction:Cancelled"));
        assertNull(OpenItemData.getInstance().currentWorkItem);
        assertTrue(activity.isFinishing());
    }
}
