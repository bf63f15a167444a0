/*
 * Robolectric tests of the identity documents screen, reached as the second row of the Settings
 * tab. openDocuments opens that row, keeps the SettingsFragment in `settings`, and waits until the
 * documents have loaded. From there the tests type or scan an ID number and check three places:
 * the server's contact, DocumentManager's stored documents, and the snackbar texts found by
 * snackbars. Scanning is driven by scan, which grants the camera permission and answers the
 * barcode capture activity with a made-up result, so no real camera is involved. stored tells
 * whether any store request reached the server.
 */
package com.galvanix.accesscontrol.modules.settings.options.identitydocuments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.ServerTest;
import com.galvanix.accesscontrol.databinding.SettingIdentityDocumentBinding;
import com.galvanix.accesscontrol.databinding.SettingsBinding;
import com.galvanix.accesscontrol.modules.settings.SettingsFragment;
import com.galvanix.accesscontrol.modules.settings.SettingsFragmentTest;
import com.galvanix.openitemsdk.helpers.communication.DocumentContract;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IdentityDocumentsFragmentTest extends ServerTest {

    /**
     * Set by openDocuments. scan and the photo test need it for the hosting activity and the cache
     * directory, so openDocuments must run first.
     */
    private SettingsFragment settings;

    /** The identity documents row of the Settings tab, opened, once its documents are loaded. */
    private SettingIdentityDocumentBinding openDocuments() {
        settings = SettingsFragmentTest.openSettings();
        // Row index 1 is the identity documents row; index 0 is the location row.
        SettingsBinding.bind(settings.requireView()).settings.getChildAt(1).performClick();
        // The fragment is found by tag and must also have created its view, since the binding on
        // the next line needs requireView.
        await(() -> settings.getChildFragmentManager().findFragmentByTag(IdentityDocumentsSetting.TAG) != null
                && settings.getChildFragmentManager().findFragmentByTag(IdentityDocumentsSetting.TAG).getView() != null);
        SettingIdentityDocumentBinding binding = SettingIdentityDocumentBinding.bind(
                settings.getChildFragmentManager().findFragmentByTag(IdentityDocumentsSetting.TAG).requireView());
        // The loading indicator turns GONE once the stored documents are read. Only after that do
        // the empty layout and the list reflect real data.
        await(() -> binding.loading.getVisibility() == View.GONE);
        return binding;
    }

    /** The texts of the snackbars shown on the screen. */
    private static List<String> snackbars(View view) {
        // Walks the view tree depth first, starting with the given view itself. It collects the
        // text of every view with the snackbar_text id, so several snackbars yield several entries
        // in tree order.
        List<String> texts = new ArrayList<>();
        if (view.getId() == R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        }
        // The instanceof test runs on every pass, so a leaf view loops zero times and only
        // ViewGroups are descended.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(snackbars(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private boolean stored() {
        // Matches on the request path prefix alone, so any store attempt counts, whatever its
        // parameters or outcome.
        return server.requests.stream().anyMatch(request -> request.startsWith("/Contacts/AddPersonIdentifier"));
    }

    @Test
    public void typedSouthAfricanIdIsStoredAndListed() {
        SettingIdentityDocumentBinding binding = openDocuments();
        // No documents are stored yet, so the empty-state layout shows before anything is
        // submitted.
        assertEquals(View.VISIBLE, binding.noDocumentsLayout.getVisibility());

        binding.etIDNumber.setText("9202204800083");
        binding.btnSubmit.performClick();
        // The list gets its adapter and row only after the server answers, so one laid-out child
        // means the saved document is listed.
        await(() -> binding.rvDocuments.getAdapter() != null && binding.rvDocuments.getChildCount() == 1);

        // The typed number reaches the server's contact as PersonIdentifier and is also kept
        // locally by DocumentManager.
        assertEquals("9202204800083", server.contactOf(RESIDENT_TOKEN).optString("PersonIdentifier"));
        assertEquals("9202204800083", DocumentManager.getDocuments().get(0).realmGet$ID());
        assertEquals(View.GONE, binding.noDocumentsLayout.getVisibility());
        // The success snackbar is looked for anywhere under the screen's root, since snackbars
        // attaches it to a parent view.
        assertTrue(snackbars(binding.getRoot()).contains("ID Number Saved Successfully"));
    }

    @Test
    public void invalidIdIsRefusedAndAFailedStoreKeepsNothing() throws Exception {
        SettingIdentityDocumentBinding binding = openDocuments();
        // This number differs from the accepted one only in its last digit. It is refused on the
        // device, with a snackbar and no request, as stored() confirms.
        binding.etIDNumber.setText("9202204800084");
        binding.btnSubmit.performClick();
        await(() -> snackbars(binding.getRoot()).contains("Invalid ID Number"));
        assertFalse(stored());

        // Changing the contact's DeviceToken on the server makes the next valid submission end in
        // the failure snackbar.
        server.contactOf(RESIDENT_TOKEN).put("DeviceToken", "revoked-token");
        binding.etIDNumber.setText("9202204800083");
        binding.btnSubmit.performClick();
        await(() -> snackbars(binding.getRoot()).contains("Failed to save ID Number. Please try again."));

        // A failed store leaves DocumentManager with no documents, even though the number itself
        // was valid.
        assertEquals(0, DocumentManager.getDocuments().size());
    }

    /** Grants the camera, taps scan and answers zxing's capture screen with the scan's text and image. */
    private void scan(SettingIdentityDocumentBinding binding, String contents, String imagePath) {
        // With the camera permission already granted, the click starts the capture activity
        // directly instead of asking for permission.
        shadowOf(settings.requireActivity().getApplication()).grantPermissions(Manifest.permission.CAMERA);
        binding.btnScan.performClick();
        ShadowActivity activity = shadowOf(settings.requireActivity());
        // The capture is started for a result. nextStartedForResult returns that started intent,
        // and its component must be zxing's CaptureActivity.
        Intent capture = nextStartedForResult(settings.requireActivity()).intent;
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        // receiveResult hands RESULT_OK and the extras back as the reply to that same capture
        // intent. SCAN_RESULT carries the decoded text and SCAN_RESULT_IMAGE_PATH the photo path.
        activity.receiveResult(capture, Activity.RESULT_OK, new Intent()
                .putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_IMAGE_PATH", imagePath));
    }

    @Test
    public void scannedDocumentIsStoredWithItsPhoto() throws Exception {
        SettingIdentityDocumentBinding binding = openDocuments();
        // A real 960 by 600 JPEG at quality 90 is written to the cache directory, so the path in
        // the scan result points to a readable image.
        File image = new File(settings.requireContext().getCacheDir(), "scan.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(960, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Pipe-separated scan text with the ID number as its fifth field, which is the value
        // expected as the stored document's ID below.
        scan(binding, "MOKOENA|THANDI|F|RSA|8001015009087|01 JAN 1980|RSA|CITIZEN", image.getPath());
        await(() -> binding.rvDocuments.getAdapter() != null && binding.rvDocuments.getChildCount() == 1);

        DocumentContract document = DocumentManager.getDocuments().get(0);
        assertEquals("8001015009087", document.realmGet$ID());
        assertNotNull(document.realmGet$ImageBase64());
        // The request must carry PhotoData equal to the stored ImageBase64, so the photo sent and
        // the photo kept are the same string.
        assertTrue(server.requests.stream().anyMatch(request -> request.startsWith("/Contacts/AddPersonIdentifier")
                && request.contains("PhotoData=" + document.realmGet$ImageBase64())));
        // After a successful scan the scan button is shown again for another document.
        assertEquals(View.VISIBLE, binding.btnScan.getVisibility());
    }

    @Test
    public void unreadableScanShowsTheScanButtonAgain() {
        SettingIdentityDocumentBinding binding = openDocuments();
        // A null image path together with text that is not a document.
        scan(binding, "not an identity document", null);
        await(() -> snackbars(binding.getRoot()).contains("Invalid Document. Please try again."));
        assertEquals(View.VISIBLE, binding.btnScan.getVisibility());
        // The processing indicator is hidden again and the scan button restored, so the user can
        // retry. No store request is sent.
        assertEquals(View.GONE, binding.processing.getVisibility());
        assertFalse(stored());
    }
}
