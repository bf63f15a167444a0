/*
 * Tests the support email form reached through the expired-user dialog. openSupport() starts
 * MainActivity, waits for its configuration, shows the dialog, taps its positive button, and
 * builds SupportActivity from the intent MainActivity started for result. It then binds the form's
 * layout and waits until the estate prefilled from the server has finished its search. The tests
 * edit fields, wait for each estate search to settle, and tap Send. A valid form starts an email
 * chooser that carries a report file, while an invalid form sets field errors and starts nothing.
 */
package com.galvanix.accesscontrol.modules.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import com.galvanix.accesscontrol.MainActivity;
import com.galvanix.accesscontrol.ServerTest;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.databinding.ActivityEmailSupportBinding;
import com.galvanix.accesscontrol.modules.registration.models.SupportViewModel;
import com.galvanix.accesscontrol.utils.DialogHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest extends ServerTest {

    /**
     * Both are set by openSupport() and read by the tests that follow.
     */
    private SupportActivity activity;
    private ActivityEmailSupportBinding binding;

    /** The support form as the expired-user dialog opens it, once its estate is matched on the server. */
    private void openSupport() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> AppData.getInstance().hasConfiguration());
        // The dialog's message text later turns up in the emailed report.
        DialogHelper.showExpiredUserSupportDialog(main, "Your access has expired.", "Access Control");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        activity = Robolectric.buildActivity(SupportActivity.class, awaitStartedForResult(main).intent).setup().get();
        // The binding is rebuilt from the first child of the content view, so the test reads and
        // writes the same views that the activity shows.
        binding = ActivityEmailSupportBinding.bind(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        // The provider is keyed to the activity, so it returns the view model the form itself
        // uses, whose estate search subscription the wait checks.
        SupportViewModel viewModel = new ViewModelProvider(activity).get(SupportViewModel.class);
        // The picked estate is searched again once written back; that search must be over.
        await(() -> binding.etEstateComplex.getText().toString().equals("Silver Oaks Estate")
                && server.requests.stream().anyMatch(request -> request.contains("Filter=Silver Oaks Estate"))
                && viewModel.mSearchEstate.isDisposed());
    }

    @Test
    public void supportRequestSendsTheEmailWithTheReport() throws Exception {
        openSupport();
        binding.etContactName.setText("Thandi Mokoena");
        // The prefilled estate corrected: one with no address of its own.
        binding.etEstateComplex.setText("Riverside Gardens");
        // The corrected estate starts a new search, and Send is tapped only once that search is
        // disposed, so validation sees its result.
        SupportViewModel viewModel = new ViewModelProvider(activity).get(SupportViewModel.class);
        await(() -> server.requests.stream().anyMatch(request -> request.contains("Filter=Riverside Gardens"))
                && viewModel.mSearchEstate.isDisposed());
        binding.btnSend.performClick();
        // The chooser is started for result with the support request code, and its result is
        // delivered back below.
        ShadowActivity.IntentForResult chooser = awaitStartedForResult(activity);
        assertEquals(SupportViewModel.REQUEST_CODE_SUPPORT_EMAIL, chooser.requestCode);
        Intent email = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The recipient list holds just the configured support address.
        assertEquals(Arrays.asList("support@example.org"), Arrays.asList(email.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        Uri report = email.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attached URI's last segment names the report file in the app's files directory.
        File file = new File(activity.getFilesDir(), report.getLastPathSegment());
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // The report's file name ends with the user's phone number and a .txt suffix.
        assertTrue(file.getName().endsWith("-+27821234567.txt"));
        assertTrue(text.contains("Contact Name: Thandi Mokoena"));
        assertTrue(text.contains("Estate/Complex: Riverside Gardens"));
        assertTrue(text.contains("Your access has expired."));

        // The email app's answer is delivered as cancelled, yet the activity still sets RESULT_OK
        // and finishes.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyMessageOrUnlistedEstateIsRefused() {
        openSupport();
        binding.etMessage.setText("");
        // A pass of await lets the cleared text settle before Send is tapped.
        await(() -> true);
        binding.btnSend.performClick();

        assertEquals("* Required Field.", binding.messageContainer.getError().toString());
        // No chooser is started while the message is empty.
        assertNull(nextStartedForResult(activity));

        binding.etMessage.setText("My remote does not open the gate.");
        binding.etEstateComplex.setText("Unlisted Estate");
        // Only the sending of the search is awaited; an estate missing from the results then fails
        // validation on Send.
        await(() -> server.requests.stream().anyMatch(request -> request.contains("Filter=Unlisted Estate")));
        binding.btnSend.performClick();

        // An estate typed in but not picked from the search results is refused with this error,
        // and again no chooser starts.
        assertEquals("Invalid. Please Select from List Dropdown", binding.estateContainer.getError().toString());
        assertNull(nextStartedForResult(activity));
    }
}
