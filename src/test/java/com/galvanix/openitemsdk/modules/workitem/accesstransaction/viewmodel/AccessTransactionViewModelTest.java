/*
 * Drives AccessTransactionViewModel through the process-wide OpenItemData.currentWorkItem. Each
 * test first installs a fresh WorkItem built from JSON template rules, then builds the view model
 * through its factory, and then reads and changes that same work item. Outputs arrive as Event
 * values on MutableLiveData fields. They are read only after the Robolectric main looper is idled.
 * Visitor schedules are seeded into the default Realm. The tests cover how facial result codes are
 * recorded, checks of a vehicle and driver against a schedule, matching a vaccination certificate
 * to a person, and a cleared view model ignoring later input.
 */
package com.galvanix.openitemsdk.modules.workitem.accesstransaction.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.util.Pair;

import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.CredentialBase;
import com.galvanix.openitemsdk.helpers.communication.RegularContract;
import com.galvanix.openitemsdk.helpers.communication.VisitorScheduleContract;
import com.galvanix.openitemsdk.models.vehicle.Vehicle;
import com.galvanix.openitemsdk.utils.Event;
import com.galvanix.openitemsdk.workitemlist.WorkItem;
import com.galvanix.openitemsdk.workitemlist.WorkItemListItem;
import com.garbezo.openitemcore.lib.coms.biometrics.facial.BiometricFacialResult;
import com.garbezo.openitemcore.lib.coms.biometrics.facial.BiometricFacialResult.ResultCode;
import com.garbezo.openitemcore.lib.decoders.documents.vaccines.EVaccinationCertificate;
import com.garbezo.openitemcore.lib.decoders.documents.vaccines.VaccinationCertificateResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class AccessTransactionViewModelTest {

    /**
     * Extra rules go in as JSON keys on the template. The GUID and name are added to each one, and
     * currentWorkItem is replaced before the factory runs, so earlier work items never carry over.
     */
    private AccessTransactionViewModel viewModel(String rules) throws Exception {
        JSONObject template = new JSONObject(rules).put("WorkItemTemplateItemGUID", "t1").put("Name", "Gate");
        OpenItemData.getInstance().currentWorkItem = new WorkItem(new WorkItemListItem(template));
        return new AccessTransactionViewModelFactory().create(AccessTransactionViewModel.class);
    }

    /**
     * Idling the main looper runs the queued main-thread work before the value is read. The method
     * returns null when the live data holds no event.
     */
    private static <T> T last(androidx.lifecycle.MutableLiveData<Event<T>> data) {
        shadowOf(Looper.getMainLooper()).idle();
        return data.getValue() == null ? null : data.getValue().getEvent();
    }

    /**
     * The person identifier matches the PersonIdentifier that storeSchedule writes, so a driver
     * and a stored schedule can be matched.
     */
    private static CredentialBase driver() {
        CredentialBase credential = new CredentialBase();
        credential.PersonIdentificationNumber = "9203150234087";
        credential.LastName = "Khumalo";
        credential.Initials = "L";
        return credential;
    }

    /**
     * The pin fills both RegularGuid and PIN, and every schedule carries the same person and
     * vehicle registration. Tests tell schedules apart only by pin, approval and end date.
     */
    private static void storeSchedule(String pin, boolean approved, Date end) {
        RegularContract regular = new RegularContract();
        regular.RegularGuid = pin;
        regular.PIN = pin;
        regular.PersonIdentifier = "9203150234087";
        regular.VehicleRegNo = "CA 123-456";
        regular.Approved = approved;
        regular.EndDate = end;
        // try-with-resources closes the Realm instance after the transaction commits.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.copyToRealmOrUpdate(regular));
        }
    }

    @Test
    public void mapsEachFacialResultCode() throws Exception {
        // LinkedHashMap keeps the codes in insertion order, so a failure always names the first
        // code that went wrong. CANCELLED and TIMEOUT are expected to share one stored value.
        Map<ResultCode, Integer> codes = new LinkedHashMap<>();
        codes.put(ResultCode.NOT_ENROLLED, 5019);
        codes.put(ResultCode.ENROLLMENT_SUCCESSFUL, 5015);
        codes.put(ResultCode.VERIFICATION_SUCCESSFUL, 5013);
        codes.put(ResultCode.FAILED, 5014);
        codes.put(ResultCode.CANCELLED, 5018);
        codes.put(ResultCode.TIMEOUT, 5018);
        AccessTransactionViewModel viewModel = viewModel("{}");
        for (Map.Entry<ResultCode, Integer> code : codes.entrySet()) {
            // Every result carries a distance of 0.05 and an exception. The assertion message is
            // the code name, so a failure names the code that was mapped wrongly.
            viewModel.onBiometricFacialResult(new BiometricFacialResult(code.getKey(), "UserPhoto", "iVBORw0", 0.05f, new Exception("no match")));
            assertEquals(code.getKey().name(), code.getValue().intValue(), OpenItemData.getInstance().currentWorkItem.facialResult.ResultCode);
            assertEquals(code.getKey(), last(viewModel.onBiometricFacialResult).getResultCode());
        }
        // After the loop the stored Distance is expected to be -1, even though every result was
        // built with 0.05.
        assertEquals(-1f, OpenItemData.getInstance().currentWorkItem.facialResult.Distance, 0);
        // Without the FacialEnrollment rule, no enrollment event is raised.
        assertNull(last(viewModel.enrollFacialBiometric));

        // With FacialEnrollment set, NOT_ENROLLED raises enrollFacialBiometric and does not
        // republish the facial result.
        AccessTransactionViewModel enrolling = viewModel("{\"FacialEnrollment\": true}");
        enrolling.onBiometricFacialResult(new BiometricFacialResult(ResultCode.NOT_ENROLLED, "UserPhoto", "", -1f, null));
        assertNotNull(last(enrolling.enrollFacialBiometric));
        assertNull(last(enrolling.onBiometricFacialResult));
    }

    @Test
    public void checksTheVehiclesScheduleForTheDriver() throws Exception {
        // One day is 86400000 ms, so this approved schedule ended yesterday.
        storeSchedule("11111", true, new Date(System.currentTimeMillis() - 86400000L));
        AccessTransactionViewModel viewModel = viewModel("{\"RequiresVisitorSchedule\": true, \"EnforceVisitorScheduleIdentityVehicleMatch\": true}");
        WorkItem workItem = OpenItemData.getInstance().currentWorkItem;
        workItem.Credential = driver();
        workItem.vehicleRegNo = "CA 123-456";
        viewModel.setVehicle(new Vehicle("CA 123-456"));
        // A refusal comes back as a pair with a null contract. Its message names the vehicle, the
        // driver identifier and the pin of the expired schedule.
        Pair<RegularContract, String> refused = last(viewModel.onVisitorSchedule);
        assertNull(refused.first);
        assertEquals("This Vehicle CA 123-456 and Driver 9203150234087 11111 has expired.", refused.second);

        // A second approved schedule that ends tomorrow is added. Setting the vehicle again
        // re-runs the lookup, and this time it succeeds with that pin.
        storeSchedule("22222", true, new Date(System.currentTimeMillis() + 86400000L));
        viewModel.setVehicle(new Vehicle("CA 123-456"));
        assertEquals("22222", last(viewModel.onVisitorSchedule).first.PIN);

        // This fresh work item has no credential and no identity-vehicle rule, so the registration
        // alone is expected to find the valid schedule.
        AccessTransactionViewModel byVehicle = viewModel("{\"RequiresVisitorSchedule\": true}");
        OpenItemData.getInstance().currentWorkItem.vehicleRegNo = "CA 123-456";
        byVehicle.setVehicle(new Vehicle("CA 123-456"));
        assertEquals("22222", last(byVehicle.onVisitorSchedule).first.PIN);
    }

    @Test
    public void checksTheVaccinationCertificateAgainstThePerson() throws Exception {
        // The certificate matches the driver's identifier and initials but not the surname, so the
        // refusal tests only the surname check.
        EVaccinationCertificate certificate = EVaccinationCertificate.parse("{\"IDValue\": \"9203150234087\", \"Surname\": \"Dlamini\", \"Initials\": \"L\"}");
        AccessTransactionViewModel required = viewModel("{\"RequireValidVaccinationCertificate\": true}");
        OpenItemData.getInstance().currentWorkItem.setAdditionalData("eVaccinationCertificate", certificate);
        // Under RequireValidVaccinationCertificate, identifying the visitor starts the certificate
        // check against the stored certificate.
        required.onVisitorIdentification(driver());
        VaccinationCertificateResult refused = last(required.onVaccinationCertificate);
        assertEquals("Vaccination certificate does not match the surname.", refused.getException().getMessage());

        // Without the rule, a certificate passed in directly is expected back unchanged, even
        // though its surname still differs.
        AccessTransactionViewModel optional = viewModel("{}");
        OpenItemData.getInstance().currentWorkItem.Credential = driver();
        optional.onVaccinationCertificate(certificate);
        assertEquals(certificate, last(optional.onVaccinationCertificate).getCertificate());
    }

    @Test
    public void aClearedTransactionIgnoresLateIdentitiesSchedulesAndVehicles() throws Exception {
        AccessTransactionViewModel viewModel = viewModel("{\"RequiresVisitorSchedule\": true, \"EnforceVisitorScheduleIdentityVehicleMatch\": true}");
        // onCleared is called before any input arrives. None of the three later calls may produce
        // a schedule or vehicle-validation event.
        viewModel.onCleared();
        viewModel.onVisitorIdentification(driver());
        viewModel.setVisitorSchedule(new VisitorScheduleContract());
        viewModel.setVehicle(new Vehicle("CA 123-456"));
        assertNull(last(viewModel.onVisitorSchedule));
        assertNull(last(viewModel.onVehicleScheduleValidation));
    }
}
