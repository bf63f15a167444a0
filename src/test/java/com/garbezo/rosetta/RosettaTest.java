package com.garbezo.rosetta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.galvanix.accesscontrol.ServerTest;
import com.garbezo.rosetta.lib.decoders.iso.ISO18013CardInfo;
import com.garbezo.rosetta.lib.exceptions.InvalidBarcodeException;
import com.garbezo.rosetta.lib.exceptions.SADLFormatException;
import com.garbezo.rosetta.lib.license.LicenseManager;
import com.garbezo.rosetta.lib.license.repository.LicenseRepository;
import com.garbezo.rosetta.lib.passport.CameraActivity;
import com.garbezo.rosetta.lib.utils.AppPreferences;
import com.garbezo.rosetta.lib.utils.DataConverter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RosettaTest extends ServerTest {

    private Application app;
    private Rosetta rosetta;

    @Before
    public void setUp() throws Exception {
        // one Rosetta a process: start each test from a fresh one, bound to this test's application
        Field instance = Rosetta.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        rosetta = Rosetta.init(app, "config-key", "device-1");
    }

    private static void field(ByteArrayOutputStream out, byte[] value) {
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    private static void text(ByteArrayOutputStream out, String value) {
        field(out, value.getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    public void decodeISOReadsTheRecordAndFallsBackToMozdl() {
        ByteArrayOutputStream fields = new ByteArrayOutputStream();
        text(fields, "VAN WYK");
        text(fields, "JP");
        field(fields, new byte[]{0x15, 0x03, 0x19, (byte) 0x85});
        field(fields, new byte[]{0x01, 0x02, 0x20, 0x20});
        field(fields, new byte[0]);
        text(fields, "ZAF");
        text(fields, "DLCA");
        text(fields, "L123456");
        text(fields, "01,03");
        text(fields, "M");
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(0x01);
        record.write(0);
        record.write(fields.size());
        record.write(fields.toByteArray(), 0, fields.size());

        ISO18013CardInfo card = rosetta.decodeISO(record.toByteArray()).blockingGet();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        assertEquals("VAN WYK", card.getSurname());
        assertEquals("JP", card.getInitials());
        assertEquals("1985-03-15", day.format(card.getDOB()));
        assertEquals("2020-02-01", day.format(card.getDateIssued()));
        assertNull(card.getExpiryDate());
        assertEquals("ZAF DLCA L123456 M", card.getCountryOfIssue() + " " + card.getIssuingAuthority() + " "
                + card.getLicenseNo() + " " + card.getGender());
        assertEquals(Arrays.asList("01", "03"), card.getRestrictions());

        byte[] mozdl = "MZ-0042|MACHAVA|JOAO PEDRO|02/07/1990|10/01/2021|09/01/2031|INATTER|C1|M"
                .getBytes(StandardCharsets.ISO_8859_1);
        card = rosetta.decodeISO(mozdl).blockingGet();
        assertEquals("MACHAVA JP MOZ MZ-0042", card.getSurname() + " " + card.getInitials() + " "
                + card.getCountryOfIssue() + " " + card.getLicenseNo());
        assertEquals("2031-01-09", day.format(card.getExpiryDate()));
        // the document's contents stay out of the log
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse(log.msg, log.msg.contains(DataConverter.bytesToHex(mozdl)));
        }

        rosetta.decodeISO(new byte[]{0x01, 0x00, 0x00}).test().assertError(InvalidBarcodeException.class);
    }

    @Test
    public void decodeTakesOnlyLicenceLengthsAndFailsWithoutALicence() {
        rosetta.decode(new byte[719]).test().assertError(SADLFormatException.class);
        rosetta.decode(new byte[720]).test().assertError(e -> !(e instanceof SADLFormatException));
        rosetta.decode(new byte[722]).test().assertError(e -> !(e instanceof SADLFormatException));
    }

    @Test
    public void stateIsInactiveWithoutALicenceAndDisabledAfterDisable() throws Exception {
        assertEquals(Rosetta.State.INACTIVE, Rosetta.getState(app, "config-key"));
        rosetta.disable();
        assertEquals(Rosetta.State.DISABLED, Rosetta.getState(app, "config-key"));
        rosetta.enable();
        assertEquals(Rosetta.State.INACTIVE, Rosetta.getState(app, "config-key"));
    }

    @Test
    public void activateIsRefusedByTheLicenceServerAndStoresNoLicence() throws Exception {
        AppPreferences.getInstance(app).putString(LicenseRepository.KEY_SERVER_URL, server.getBaseUrl());
        rosetta.activate(app, "1234", "config-key", "data").test().awaitDone(10, TimeUnit.SECONDS)
                .assertError(e -> e instanceof IOException && e.getMessage().contains("HTTP 403"));
        assertTrue(server.requests.contains("/License/Activate {ActivationPin=1234, ConfigKey=config-key, EncryptedData=data}"));
        assertFalse(new File(LicenseManager.getInstance().getLicensePath(app, "config-key")).exists());
        assertEquals(Rosetta.State.INACTIVE, Rosetta.getState(app, "config-key"));
    }

    @Test
    public void passportOCRTakesAPictureAndAnswersItsPath() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Rosetta.launchPassportOCR(host, 7);
        Intent start = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), start.getComponent().getClassName());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, start).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera app writes the picture (the provider's "rosetta" path is the cache's rosetta/)
        try (OutputStream picture = new FileOutputStream(new File(app.getCacheDir(), output.getPath()))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
        }
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        await(camera::isFinishing);

        ShadowActivity answer = shadowOf(camera);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, answer.getResultCode());
        assertTrue(new File(answer.getResultIntent().getStringExtra(Rosetta.EXTRA_PASSPORT_IMAGE_PATH)).length() > 0);
        // the stand-in recognizer reads no text, so no zone is found
        assertFalse(answer.getResultIntent().hasExtra(Rosetta.EXTRA_PASSPORT_RESULT));
    }

    @Test
    public void passportOCRIsCancelledWhenTheCameraIsRefused() {
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class).setup();
        camera.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(camera.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera.get()).getResultCode());
    }
}
