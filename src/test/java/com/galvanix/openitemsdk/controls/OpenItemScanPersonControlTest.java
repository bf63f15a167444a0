/*
 * Robolectric tests of OpenItemScanPersonControl, built in code inside a plain FragmentActivity.
 * The first test turns requirement flags on and supplies the matching inputs one at a time: a
 * scanned credential, a tag barcode, a fingerprint status and a facial result. It shows the
 * control counts as valid only once every required input is in place. The second test shows that
 * the photo button asks for an identity document before it will start the camera.
 */
package com.galvanix.openitemsdk.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import com.galvanix.openitemsdk.R;
import com.galvanix.openitemsdk.helpers.CredentialBase;
import com.galvanix.openitemsdk.helpers.communication.FacialResult;
import com.galvanix.openitemsdk.helpers.fingerprints.FingerEventType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OpenItemScanPersonControlTest {

    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    /**
     * Created with no attribute set, so each requirement starts at its default and only the
     * credential is needed at first.
     */
    private final OpenItemScanPersonControl control = new OpenItemScanPersonControl(activity, null);

    private static CredentialBase credential() {
        CredentialBase credential = new CredentialBase();
        credential.PersonIdentificationNumber = "9203150234087";
        credential.DisplayName = "Lindiwe Khumalo";
        return credential;
    }

    private static FacialResult facial(int code) {
        FacialResult result = new FacialResult();
        result.ResultCode = code;
        return result;
    }

    @Test
    public void validOnlyWithThePartsItsFlagsRequire() {
        // With no display item set, the control is invalid, reports "Please Scan ID" and keeps
        // tvValueValid enabled.
        assertFalse(control.isValid());
        assertEquals("Please Scan ID", control.getValidationMessage());
        assertTrue(control.findViewById(R.id.tvValueValid).isEnabled());

        control.setDisplayItem(credential());
        // A credential alone satisfies the defaults, and tvValueValid is then disabled.
        assertTrue(control.isValid());
        assertFalse(control.findViewById(R.id.tvValueValid).isEnabled());

        control.setTagRequired(true);
        control.setFingerprintRequired(true);
        control.setFacialVerificationRequired(true, null);
        // Requiring a tag, a fingerprint and facial verification makes the control invalid again,
        // even with the credential in place.
        assertFalse(control.isValid());

        control.setFacialVerificationResult(facial(5014));
        // Fingerprint and tag are still missing, so neither facial result can make the control
        // valid here. 5013 is the result in place when it finally turns valid.
        assertFalse(control.isValid());
        control.setFacialVerificationResult(facial(5013));
        assertFalse(control.isValid());

        // setFingerprintStatus returns false for INVALID_FINGER and true for FINGER_MATCHED. A
        // match still leaves the tag missing.
        assertFalse(control.setFingerprintStatus(FingerEventType.INVALID_FINGER));
        assertTrue(control.setFingerprintStatus(FingerEventType.FINGER_MATCHED));
        assertFalse(control.isValid());

        control.setTagBarcode("TAG-0042");
        // The tag was the last missing input, so the control is now valid, and getTagBarcode
        // returns the same string.
        assertTrue(control.isValid());
        assertEquals("TAG-0042", control.getTagBarcode());

        control.setFingerprintStatus(FingerEventType.INVALID_FINGER);
        // A later invalid finger overrides the earlier match and makes the control invalid again.
        assertFalse(control.isValid());
    }

    @Test
    public void photoNeedsAnIdentityDocumentFirst() {
        // The field is set directly, with no setter, so the photo button first demands a person's
        // identity.
        control.requirePersonIdentity = true;
        control.findViewById(R.id.button_photo).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertEquals(activity.getString(R.string.scan_id_doc), shadowOf(alert).getMessage().toString());
        // Without a credential, the click only shows an alert with the scan_id_doc text and starts
        // no activity.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        control.setDisplayItem(credential());
        control.findViewById(R.id.button_photo).performClick();
        // Once a credential is set, the same click starts an image capture for a result.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
    }
}
