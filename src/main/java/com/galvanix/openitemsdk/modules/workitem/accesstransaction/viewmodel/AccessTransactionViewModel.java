/*
 * A ViewModel that turns the events of one work item's access transaction into LiveData events for
 * an observer: facial biometric results, visitor identifications, schedule lookups, vehicle
 * selections and vaccination certificates. Every event is sent with postValue, so these methods
 * can be called off the main thread. Two pieces of state are shared: the work item held in wi, and
 * OpenItemData's singleton currentWorkItem, which receives the facial result and supplies the
 * vehicle registration number. onVisitorIdentification validates any certificate stored on the
 * work item before it runs the schedule check. After onCleared, wi is null, so most entry points
 * return at once.
 */
package com.galvanix.openitemsdk.modules.workitem.accesstransaction.viewmodel;

import android.util.Log;

import androidx.core.util.Pair;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.CredentialBase;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.ContactContract;
import com.galvanix.openitemsdk.helpers.communication.FacialResult;
import com.galvanix.openitemsdk.helpers.communication.RealmHelper;
import com.galvanix.openitemsdk.helpers.communication.RegularContract;
import com.galvanix.openitemsdk.helpers.communication.UserContract;
import com.galvanix.openitemsdk.helpers.communication.VehicleContract;
import com.galvanix.openitemsdk.helpers.communication.VisitorContract;
import com.galvanix.openitemsdk.helpers.communication.VisitorRealmContract;
import com.galvanix.openitemsdk.helpers.communication.VisitorScheduleContract;
import com.galvanix.openitemsdk.models.vehicle.Vehicle;
import com.galvanix.openitemsdk.utils.Event;
import com.galvanix.openitemsdk.workitemlist.WorkItem;
import com.garbezo.openitemcore.lib.coms.biometrics.IBiometricConfig;
import com.garbezo.openitemcore.lib.coms.biometrics.facial.BiometricFacialResult;
import com.garbezo.openitemcore.lib.decoders.documents.vaccines.IVaccineCertificate;
import com.garbezo.openitemcore.lib.decoders.documents.vaccines.VaccinationCertificateResult;
import com.garbezo.openitemcore.lib.decoders.documents.vaccines.ValidationResult;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.Date;

public class AccessTransactionViewModel extends ViewModel {

    /**
     * Log tag used only by the schedule-mismatch debug message in processVisitorSchedule.
     */
    private static final String TAG = "TransactionViewModel";
    /**
     * Receives the biometric config when a face is not enrolled and the config allows enrolment,
     * so the observer can start enrolment. In that case no result event is posted.
     */
    public MutableLiveData<Event<IBiometricConfig>> enrollFacialBiometric;
    /**
     * Receives the raw biometric result for every handled result code, except the NOT_ENROLLED
     * branch that triggers enrolment.
     */
    public MutableLiveData<Event<BiometricFacialResult>> onBiometricFacialResult;
    /**
     * Carries either the certificate, meaning it was accepted, or an exception holding the
     * validation message, meaning it was rejected.
     */
    public MutableLiveData<Event<VaccinationCertificateResult>> onVaccinationCertificate;
    /**
     * The pair holds either a usable schedule with a null message, or a null schedule with an
     * explanation string.
     */
    public MutableLiveData<Event<Pair<RegularContract, String>>> onVisitorSchedule;
    /**
     * Receives a text message only when the work item's person identifier differs from the one on
     * the visitor schedule. A match posts nothing.
     */
    public MutableLiveData<Event<String>> onVehicleScheduleValidation;

    /**
     * Released in onCleared, which disposes it and then drops the reference.
     */
    public CompositeDisposable disposables;


    /**
     * Cleared in onCleared, which makes the null guards in the methods below skip all work after
     * the ViewModel is gone.
     */
    private WorkItem wi;


    /**
     * Constructor
     */
    public AccessTransactionViewModel(WorkItem wi) {
        // Every LiveData is created here and starts with no value, so observers can attach right
        // after construction.
        this.wi = wi;
        enrollFacialBiometric = new MutableLiveData<>();
        onBiometricFacialResult = new MutableLiveData<>();
        onVaccinationCertificate = new MutableLiveData<>();
        onVehicleScheduleValidation = new MutableLiveData<>();
        onVisitorSchedule = new MutableLiveData<>();
    }




    /**
     * Process Facial Biometric Result
     * @param biometricResult
     */
    public void onBiometricFacialResult(BiometricFacialResult biometricResult) {
        // Returns without touching the singleton's facial result when there is no work item or no
        // result.
        if(wi==null || biometricResult==null) return;
        IBiometricConfig biometricConfig = wi.getBiometricFacialConfig();
        // A fresh FacialResult is built from the singleton's current work item and filled in by
        // result code. It is stored back there after the switch, not on wi.
        FacialResult facialResult = OpenItemData.getInstance().createFacialResultFromCurrentWorkItem();
        facialResult.FacialBase64 = biometricResult.getResult();
        // Each handled code records a scan item on wi and sets a numeric ResultCode. Distance is
        // copied from the result only on successful verification. It is set to -1 for the failure,
        // cancel, timeout and not-enrolled cases, and is left as created for a successful
        // enrolment.
        switch (biometricResult.getResultCode()) {
            case NOT_ENROLLED: {
                facialResult.Distance = -1f;
                wi.addScanItem(biometricResult.getTAG(), "", "NOT_ENROLLED", 0, 0);
                facialResult.ResultCode = 5019;
                // Whether to enrol is decided by the work item's biometric config. When it says
                // yes, a second scan item is added and only the enrolment event is posted.
                if (biometricConfig.enroll()) {
                    wi.addScanItem(biometricResult.getTAG(), "", "Enrolling Visitor", 0, 0);
                    enrollFacialBiometric.postValue(new Event<>(biometricConfig));
                } else {
                    onBiometricFacialResult.postValue(new Event<>(biometricResult));
                }
                break;
            }
            case ENROLLMENT_SUCCESSFUL: {
                wi.addScanItem(biometricResult.getTAG(), "", "ENROLLMENT_SUCCESSFUL", 0, 0);
                facialResult.ResultCode = 5015;
                onBiometricFacialResult.postValue(new Event<>(biometricResult));
                break;
            }
            case VERIFICATION_SUCCESSFUL: {
                wi.addScanItem(biometricResult.getTAG(), "", "", 0, 0);
                facialResult.Distance = biometricResult.getDistance();
                facialResult.ResultCode = 5013;
                onBiometricFacialResult.postValue(new Event<>(biometricResult));
                break;
            }
            case FAILED: {
                facialResult.Distance = -1f;
                wi.addScanItem(biometricResult.getTAG(), "", "", 0, 0);
                biometricResult.getException().toString();
                facialResult.ResultCode = 5014;
                onBiometricFacialResult.postValue(new Event<>(biometricResult));
                break;
            }
            // CANCELLED falls through to TIMEOUT, so both get the same result code and scan
            // message.
            case CANCELLED:
            case TIMEOUT: {
                facialResult.Distance = -1f;
                wi.addScanItem(biometricResult.getTAG(), "", "CANCELLED/TIMEOUT", 0, 0);
                facialResult.ResultCode = 5018;
                onBiometricFacialResult.postValue(new Event<>(biometricResult));
                break;
            }
            // Any other code adds no scan item and posts no event, but the result, holding only
            // the Base64 data, is still stored below.
            default:
                break;
        }

        // Runs for every code, including the default branch, and overwrites any earlier facial
        // result on the singleton's current work item.
        OpenItemData.getInstance().currentWorkItem.facialResult = facialResult;
    }




    /**
     * Process Visitor Identification
     * @param identification - VisitorContract, VisitorRealmContract, CredentialBase, UserContract, ContactContract or RegularContract
     */
    public void onVisitorIdentification(Object identification) {
        // Collects an ID number, last name, initials and an optional date of birth from whichever
        // supported type is passed in.
        if(identification == null || wi == null) return;
        Date dateOfBirth = null;
        String idNumber;
        String lastName;
        String initials;

        if(identification instanceof VisitorContract){
            VisitorContract visitor = (VisitorContract) identification;
            idNumber = visitor.PersonIdentifier;
            lastName = visitor.getSurname();
            initials = visitor.getInitials();
            // For a VisitorContract, the work item's credential supplies the date of birth and
            // fills in initials or surname only where the contract left them null or empty.
            if(wi.Credential != null){
                dateOfBirth = wi.Credential.getDateOfBirth();
                if(StringHelper.isNullOrEmpty(initials)) initials = wi.Credential.Initials;
                if(StringHelper.isNullOrEmpty(lastName)) lastName = wi.Credential.LastName;
            }
        }
        else if(identification instanceof VisitorRealmContract){
            // A Realm-backed visitor gives no date of birth, so validation runs with a null date.
            VisitorRealmContract visitor = (VisitorRealmContract) identification;
            idNumber = visitor.realmGet$PersonIdentifier();
            lastName = visitor.getSurname();
            initials = visitor.getInitials();
        }
        else if(identification instanceof CredentialBase){
            // A credential supplies all four values itself, with no fallback to the work item.
            CredentialBase credential = (CredentialBase) identification;
            idNumber = credential.PersonIdentificationNumber;
            dateOfBirth = credential.DateOfBirth;
            lastName = credential.LastName;
            initials = credential.Initials;
        }
        else {
            // User, contact and regular contracts give only the identifier, so names are empty and
            // the date is null. An unsupported type returns before certificate validation and
            // schedule processing.
            if(identification instanceof UserContract) idNumber = ((UserContract) identification).realmGet$PersonIdentifier();
            else if(identification instanceof ContactContract) idNumber = ((ContactContract) identification).realmGet$PersonIdentifier();
            else if(identification instanceof RegularContract) idNumber = ((RegularContract) identification).realmGet$PersonIdentifier();
            else return;
            dateOfBirth = null;
            lastName = "";
            initials = "";
        }

        // Validation happens only when the work item's additional data holds a certificate under
        // this key. Its outcome reaches the observer through onVaccinationCertificate.
        if(wi != null && wi.getAdditionalData("eVaccinationCertificate") instanceof IVaccineCertificate) {
            validateVaccineCertificate(idNumber, dateOfBirth, lastName, initials, (IVaccineCertificate) wi.getAdditionalData("eVaccinationCertificate"));
        }
        // The schedule check runs whether or not a certificate was present or valid.
        processSchedule();
    }




    private void processSchedule() {
        processVisitorSchedule();
    }
    /**
     * Does nothing unless the list item enforces an identity-vehicle match. wi.workItemListItem is
     * dereferenced without a null check here.
     */
    private void processVisitorSchedule() {

        VisitorScheduleContract visitorScheduleContract = getVisitorSchedule();
        String driverId = wi.getPersonIdentifier();
        if (wi.workItemListItem.enforceVisitorScheduleIdentityVehicleMatch()) {
            String regNo = wi.vehicleRegNo;

            // A schedule already on the work item, together with a known driver ID, takes priority
            // and is checked by identifier. Otherwise the schedule is looked up by registration
            // number. If neither applies, no event is posted.
            if (visitorScheduleContract != null && !StringHelper.isNullOrEmpty(driverId)) {
                validateVehicleSchedule(driverId, visitorScheduleContract);
            }
            else if(!StringHelper.isNullOrEmpty(regNo)) {
                //Look up the vehicle based schedule
                RegularContract regularContract = getVisitorSchedule(driverId, regNo);
                // A schedule is usable only when it was found, has not expired and is approved,
                // checked in that order.
                if(regularContract != null && !regularContract.hasExpired() && regularContract.realmGet$Approved()){
                    onVisitorSchedule.postValue(new Event<>(new Pair<>(regularContract, null)));
                }
                else{
                    // The message takes its registration number from the singleton's current work
                    // item. For example, with a missing schedule it reads "This Vehicle ABC123 and
                    // Driver 800101 has not been scheduled." An empty driver ID also lands here,
                    // because the lookup returns null.
                    String message =  "This Vehicle " + OpenItemData.getInstance().currentWorkItem.vehicleRegNo +" and Driver " + driverId;
                    if(regularContract == null) message += " has not been scheduled.";
                    else if(regularContract.hasExpired()) message += " "+ regularContract.realmGet$PIN() + " has expired.";
                    else if(!regularContract.realmGet$Approved()) message += " "+ regularContract.realmGet$PIN() + " schedule has not been approved.";
                    Log.d(TAG, "(enforceVisitorScheduleIdentityVehicleMatch) " + message);
                    onVisitorSchedule.postValue(new Event<>(new Pair<>(null, message)));
                }
            }
        }
    }





    private void processVisitorVehicleSchedule() {

    }
    private void processVehicleSchedule() {
    }

    /**
     * Get RegularContract Visitor Schedule based on Identifier
     * @param personID
     * @return RegularContract
     */
    private RegularContract getVisitorSchedule(String personID){ return RealmHelper.findVisitorScheduleRegular(personID, null); }
    /**
     * Get RegularContract Vehicle Based Visitor Schedule based on Identifier
     * @param personID
     * @param registrationNo
     * @return RegularContract
     */
    private RegularContract getVisitorSchedule(String personID, String registrationNo){
        // Returns null without querying when either value is missing, which callers report as "not
        // scheduled".
        if (StringHelper.isNullOrEmpty(personID) || StringHelper.isNullOrEmpty(registrationNo)) return null;
        // The Realm query takes the registration number first and the person ID second, the
        // reverse of this method's parameters.
        return RealmHelper.findVehicleBasedVisitorScheduleRegular(registrationNo, personID);
    }




    /**
     * Validate Vehicle Schedule personIdentifier against VisitorScheduleContract Visitor PersonIdentifier
     * @param personIdentifier
     * @param visitorScheduleContract
     */
    private void validateVehicleSchedule(String personIdentifier, VisitorScheduleContract visitorScheduleContract) {
        // Posts nothing when either input is missing.
        if(!StringHelper.isNullOrEmpty(personIdentifier) && visitorScheduleContract != null){
            // Compares with StringHelper's relaxed equality, and the message shows both
            // identifiers. Equal values post no event.
            if(!StringHelper.isEqualsIgnoreCaseAndWhiteSpaceAndEncoding(personIdentifier, visitorScheduleContract.realmGet$PersonIdentifier())) {
                //Visitor Identifier Mismatch
                onVehicleScheduleValidation.postValue(new Event<>("Visitor Identifier Mismatch \n Expected: " + visitorScheduleContract.realmGet$PersonIdentifier() + " Actual: " + personIdentifier));
            }
        }

    }
    /**
     * Set Visitor Schedule
     * @param person
     */
    public void setVisitorSchedule(VisitorScheduleContract person) {
        // The passed schedule is only validated against the work item's person identifier. It is
        // not stored on the work item.
        if (wi == null) return;
        String driverId = wi.getPersonIdentifier();
        if (wi.workItemListItem.enforceVisitorScheduleIdentityVehicleMatch()) {
            validateVehicleSchedule(driverId, person);
        }
    }
    /**
     * Get Visitor Schedule
     * @return VisitorScheduleContract
     */
    public VisitorScheduleContract getVisitorSchedule() { return wi == null ? null : wi.visitorScheduleContract; }
    /**
     * Does Vehicle Require a Schedule Check
     * @param vehicle
     */
    public void setVehicle(Vehicle vehicle) {
        // The vehicle argument serves only as a trigger. The registration number always comes from
        // the singleton's current work item.
        if (vehicle == null || wi == null) return;
        // No event is posted when the vehicle or the work item is null or the list item does not
        // require a visitor schedule.
        if(!wi.workItemListItem.requiresVisitorSchedule()) return;
        RegularContract regularContract;
        // With enforcement, the lookup needs both the person ID and the registration number.
        // Without it, the lookup is by registration number alone.
        if (wi.workItemListItem.enforceVisitorScheduleIdentityVehicleMatch() == true) {
            // Returns without posting an event when enforcement is on but the person identifier is
            // empty.
            if(StringHelper.isNullOrEmpty(wi.getPersonIdentifier())) return;
            regularContract = getVisitorSchedule(wi.getPersonIdentifier(), OpenItemData.getInstance().currentWorkItem.vehicleRegNo);
        } else {
            regularContract = RealmHelper.findVisitorScheduleRegular(null, OpenItemData.getInstance().currentWorkItem.vehicleRegNo);
        }

        // Uses the same found, unexpired and approved rule as processVisitorVehicleSchedule's
        // counterpart in processVisitorSchedule.
        if(regularContract != null && !regularContract.hasExpired() && regularContract.realmGet$Approved()){
            onVisitorSchedule.postValue(new Event<>(new Pair<>(regularContract, null)));
        }
        else{
            // Stays empty when there is no registration number, so the observer then gets a null
            // schedule with an empty message.
            String message = "";
            if(!StringHelper.isNullOrEmpty(OpenItemData.getInstance().currentWorkItem.vehicleRegNo)) {
                message =  "This Vehicle " + OpenItemData.getInstance().currentWorkItem.vehicleRegNo +" and Driver " + wi.getPersonIdentifier();
                if(regularContract == null) message += " has not been scheduled.";
                else if(regularContract.hasExpired()) message += " "+ regularContract.realmGet$PIN() + " has expired.";
                else if(!regularContract.realmGet$Approved()) message += " "+ regularContract.realmGet$PIN() + " schedule has not been approved.";
            }
            onVisitorSchedule.postValue(new Event<>(new Pair<>(null, message)));
        }


    }




    /** Vaccination Certificate ***************************************************************************************/


    /**
     * Vaccination Certificate Verification
     * @param iVaccineCertificate
     */
    public void onVaccinationCertificate(IVaccineCertificate iVaccineCertificate) {
        // Unlike validateVaccineCertificate, this also requires the list item before doing
        // anything.
        if(iVaccineCertificate == null || wi == null || wi.workItemListItem == null) return;
        Date dateOfBirth = null;
        String idNumber = "";
        String initials, lastName;
        initials = lastName = "";

        // The visitor contract's identifier is preferred. The work item's own identifier is used
        // only when no contract is set.
        if(wi.visitorContract != null) idNumber = wi.visitorContract.PersonIdentifier;
        else if(!StringHelper.isNullOrEmpty(wi.getPersonIdentifier())) idNumber = wi.getPersonIdentifier();

        if(wi.Credential != null){
            dateOfBirth = wi.Credential.getDateOfBirth();
            // Initials are built from first letters when the credential has none. For example,
            // FirstNames "Anna" and LastName "Smith" give "AS". If either name is missing, the
            // credential's empty Initials value is used as it is.
            if(StringHelper.isNullOrEmpty(wi.Credential.Initials) && !StringHelper.isNullOrEmpty(wi.Credential.FirstNames) && !StringHelper.isNullOrEmpty(wi.Credential.LastName)){
                initials += wi.Credential.FirstNames.charAt(0)+""+wi.Credential.LastName.charAt(0);
            } else {
                initials = wi.Credential.Initials;
            }
            lastName = wi.Credential.LastName;
        }

        // Without an ID number the certificate is not validated and is posted as accepted.
        if(!StringHelper.isNullOrEmpty(idNumber)) validateVaccineCertificate(idNumber, dateOfBirth, lastName, initials, iVaccineCertificate);
        else if(onVaccinationCertificate != null)
            onVaccinationCertificate.postValue(new Event<>(new VaccinationCertificateResult(iVaccineCertificate)));
    }



    /**
     * Vaccination Certificate Validation
     * @param idNumber
     * @param iVaccineCertificate
     */
    private void validateVaccineCertificate(String idNumber, Date dateOfBirth, String lastName, String initials, IVaccineCertificate iVaccineCertificate) {

        if(iVaccineCertificate == null || wi == null || wi.workItemListItem == null) return;

        String documentID = iVaccineCertificate.getIDValue();
        // Returns without posting any event when either the ID number or the certificate's own ID
        // is empty, so the observer hears nothing in that case.
        if(StringHelper.isNullOrEmpty(idNumber) || StringHelper.isNullOrEmpty(documentID)) return;

        // The certificate checks itself against the identity details gathered by the caller, and
        // any of these may be null or empty.
        ValidationResult res = iVaccineCertificate.validate(lastName, initials, dateOfBirth, idNumber);

        // A failed validation is reported only when the list item requires a valid certificate. A
        // null result, or a failure when a valid certificate is not required, is posted as
        // accepted.
        if(res != null && !res.isValid() && wi.workItemListItem.requireValidVaccinationCertificate()) {
            if(onVaccinationCertificate != null)
                onVaccinationCertificate.postValue(new Event<>(new VaccinationCertificateResult(new Exception(res.getMessage()))));
        } else {
            if(onVaccinationCertificate != null)
                onVaccinationCertificate.postValue(new Event<>(new VaccinationCertificateResult(iVaccineCertificate)));
        }
    }













    /**
     * Set Visitor - Base
     * @param visitorContract - VisitorContract
     */
    public void setVisitor(VisitorContract visitorContract) {
        // Stores the argument directly, while the other setVisitor overloads and setVehicle pass
        // their argument through the core library's RealmHelper.copyFromRealm before storing.
        if(wi != null) wi.visitorContract = visitorContract;
    }
    /**
     * Set Visitor - With Mutations
     * @param visitor - VisitorRealmContract
     */
    public void setVisitor(VisitorRealmContract visitor) {
        // Replaces only the Realm visitor slot on the work item. The other contract slots are left
        // unchanged.
        if(wi != null) wi.visitorRealmContract = com.garbezo.openitemcore.lib.utils.RealmHelper.copyFromRealm(visitor);
    }
    /**
     * Set Visitor - Per Mutation
     * @param visitor - UserContract
     */
    public void setVisitor(UserContract visitor) {
        if(wi != null) wi.userContract = com.garbezo.openitemcore.lib.utils.RealmHelper.copyFromRealm(visitor);
    }
    /**
     * Set Visitor - Per Mutation
     * @param visitor - ContactContract
     */
    public void setVisitor(ContactContract visitor) {
        if(wi != null) wi.contactContract = com.garbezo.openitemcore.lib.utils.RealmHelper.copyFromRealm(visitor);
    }
    /**
     * Set Visitor - Per Mutation
     * @param visitor - RegularContract
     */
    public void setVisitor(RegularContract visitor) {
        if(wi != null) wi.regularContract = com.garbezo.openitemcore.lib.utils.RealmHelper.copyFromRealm(visitor);
    }
    /**
     * Set Vehicle
     * @param vehicleContract - VehicleContract
     */
    public void setVehicle(VehicleContract vehicleContract) {
        // Fills only the work item's vehicleContract. Unlike setVehicle(Vehicle), this runs no
        // schedule check and posts no event.
        if(wi != null) wi.vehicleContract = com.garbezo.openitemcore.lib.utils.RealmHelper.copyFromRealm(vehicleContract);
    }




    /**
     * Release Resources
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        // From here on, the null guards make the entry points above do nothing.
        wi = null;
        // Disposes only once. The field is nulled afterwards, so a repeated call skips this block.
        if(disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
            disposables = null;
        }
    }
















    public void verifyPin() {

    }

    public void onTagScanned() {
    }

    public void onBarcodeScanned() {
    }

    public void setVisitor() {
    }
}
