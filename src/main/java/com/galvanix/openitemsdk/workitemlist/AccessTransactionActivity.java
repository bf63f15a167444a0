package com.galvanix.openitemsdk.workitemlist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.galvanix.openitemsdk.R;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.controls.OpenItemActionButton;
import com.galvanix.openitemsdk.controls.OpenItemActionDialog;
import com.galvanix.openitemsdk.controls.OpenItemScanControl;
import com.galvanix.openitemsdk.controls.OpenItemScanPersonControl;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.CredentialBase;
import com.galvanix.openitemsdk.helpers.JSONHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.CaseContract;
import com.galvanix.openitemsdk.helpers.communication.ContactContract;
import com.galvanix.openitemsdk.helpers.communication.RealmHelper;
import com.galvanix.openitemsdk.helpers.communication.UserContract;
import com.galvanix.openitemsdk.helpers.communication.VisitorContract;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;
import com.galvanix.openitemsdk.lib.weighbridge.WeighBridgeContract;
import com.galvanix.openitemsdk.models.vehicle.Vehicle;
import com.galvanix.openitemsdk.modules.workitem.accesstransaction.viewmodel.AccessTransactionViewModel;
import com.galvanix.openitemsdk.modules.workitem.accesstransaction.viewmodel.AccessTransactionViewModelFactory;
import com.galvanix.openitemsdk.utils.Event;
import com.galvanix.openitemsdk.utils.printer.Print;
import com.garbezo.openitem_facial_sdk.OpenItemFacialSDK;
import com.garbezo.openitemcore.lib.coms.biometrics.facial.BiometricFacialResult;
import com.garbezo.openitemcore.lib.coms.biometrics.sources.BiometricBase64Source;
import com.garbezo.openitemcore.lib.coms.biometrics.sources.IBiometricSource;
import com.garbezo.openitemcore.lib.coms.image.ImageSource;
import com.garbezo.openitemcore.lib.decoders.documents.vaccines.EVaccinationCertificate;
import com.garbezo.openitemcore.lib.decoders.documents.vaccines.VaccinationCertificateResult;
import com.garbezo.openitemcore.lib.utils.SnackbarHelper;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import org.json.JSONObject;

import java.util.HashMap;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

/**
 * A guard's access transaction for the work item in progress (OpenItemData.currentWorkItem): the
 * person is identified by a keyboard-wedge or barcode scan of their card or ID document, their
 * photo checked by the face engine, their vaccination certificate and schedule checked; the guard
 * finds the resident they visit, requests the visitor's PIN, prints the weighbridge ticket, or
 * discards or cancels the transaction.
 */
public class AccessTransactionActivity extends AppCompatActivity {

    View mAnchor;
    EditText tvIdentityKeyboardWedge;
    OpenItemScanPersonControl tvIdentity;
    private EditText etVehicleRegNo;
    private EditText etResidentIdentifier;
    private TextView tvResident;
    private TextView tvCase;

    private WorkItem mWorkItem;
    private AccessTransactionViewModel mViewModel;
    private io.reactivex.disposables.Disposable mPinRequest;
    /** The face engine's id of the person identified, and the URL of their photo on record. */
    private String mFacialId;
    private String mReferencePhotoUrl;
    private ImageSource mReferencePhotoSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWorkItem = OpenItemData.getInstance().currentWorkItem;
        if (mWorkItem == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_access_transaction);
        mAnchor = findViewById(R.id.access_transaction_root);
        tvIdentityKeyboardWedge = findViewById(R.id.tvIdentityKeyboardWedge);
        tvIdentity = findViewById(R.id.tvIdentity);
        etVehicleRegNo = findViewById(R.id.etVehicleRegNo);
        etResidentIdentifier = findViewById(R.id.etResidentIdentifier);
        tvResident = findViewById(R.id.tvResident);
        tvCase = findViewById(R.id.tvCase);
        ((TextView) findViewById(R.id.tvWorkItemName)).setText(mWorkItem.workItemListItem.Name);

        tvIdentity.requirePersonIdentity = true;
        tvIdentity.setFacialVerificationRequired(mWorkItem.workItemListItem.requiresFacialVerification(), null);
        tvIdentityKeyboardWedge.addTextChangedListener(new AccessTransactionActivity$15(this));
        etVehicleRegNo.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                setVehicleRegNo(view.getText().toString().trim());
            }
            return false;
        });
        findViewById(R.id.btnFindResident).setOnClickListener(v -> findResident(etResidentIdentifier.getText().toString().trim()));
        findViewById(R.id.btnScanBarcode).setOnClickListener(v -> new IntentIntegrator(this).initiateScan());
        findViewById(R.id.btnRequestPin).setOnClickListener(v -> requestPin());
        findViewById(R.id.btnPrintTicket).setOnClickListener(v -> new AccessTransactionActivity$13(this).run());
        findViewById(R.id.btnDiscard).setOnClickListener(v -> confirmDiscard());

        mViewModel = new ViewModelProvider(this, new AccessTransactionViewModelFactory()).get(AccessTransactionViewModel.class);
        mViewModel.disposables = new CompositeDisposable();
        mViewModel.enrollFacialBiometric.observe(this, event -> {
            if (!event.isHandled()) {
                event.getEvent();
                enrollFace();
            }
        });
        mViewModel.onBiometricFacialResult.observe(this, this::onBiometricFacialResult);
        mViewModel.onVaccinationCertificate.observe(this, this::onVaccinationCertificate);
        mViewModel.onVisitorSchedule.observe(this, event -> {
            if (!event.isHandled()) {
                androidx.core.util.Pair<com.galvanix.openitemsdk.helpers.communication.RegularContract, String> schedule = event.getEvent();
                if (schedule.first != null) {
                    SnackbarHelper.showSuccessSnackbar(mAnchor, getString(R.string.transaction_schedule_accepted, schedule.first.realmGet$PIN()));
                } else if (!StringHelper.isNullOrEmpty(schedule.second)) {
                    SnackbarHelper.showWarningSnackbar(mAnchor, schedule.second);
                }
            }
        });
        mViewModel.onVehicleScheduleValidation.observe(this, event -> {
            if (!event.isHandled()) {
                SnackbarHelper.showWarningSnackbar(mAnchor, event.getEvent());
            }
        });
        refreshViews();
    }

    //region Identification
    /** The stored user that a scan identified. */
    void userSelected(UserContract user) {
        mWorkItem.Credential = user.toCredentialBase();
        mViewModel.setVisitor(user);
        tvIdentity.setDisplayItem(user);
        showIdentity();
        mViewModel.onVisitorIdentification(user);
        if (mWorkItem.workItemListItem.requiresFacialVerification()) {
            mFacialId = user._id();
            mReferencePhotoUrl = user.getPhotoUrl();
            mReferencePhotoSource = ImageSource.USER_PHOTO;
            verifyFace(Single.create(emitter -> Glide.with(this).load(mReferencePhotoUrl).asBitmap()
                    .listener(new AccessTransactionActivity$45(this, emitter, mWorkItem, mReferencePhotoSource)).preload()));
        }
        refreshViews();
    }

    /** An identity document that a barcode scan read: its stored user, else a visitor. */
    private void credentialScanned(CredentialBase credential) {
        RealmHelper.findUserByUserGuidorUserNameorPersonIdentifierWithCallBack(this, credential.PersonIdentificationNumber, user -> {
            if (user != null) {
                userSelected(user);
                return;
            }
            mWorkItem.Credential = credential;
            VisitorContract visitor = new VisitorContract();
            visitor.VisitorName = credential._display();
            visitor.PersonIdentifier = credential.PersonIdentificationNumber;
            visitor.DocumentType = credential.DocumentType;
            mViewModel.setVisitor(visitor);
            tvIdentity.setDisplayItem(credential);
            tvIdentity.setVisitorContract(visitor);
            showIdentity();
            mViewModel.onVisitorIdentification(credential);
            if (mWorkItem.workItemListItem.requiresFacialVerification()) {
                mFacialId = visitor.PersonIdentifier;
                mReferencePhotoUrl = visitor.getPhotoUrl();
                mReferencePhotoSource = ImageSource.VISITOR_PHOTO;
                verifyFace(Single.create(emitter -> Glide.with(this).load(mReferencePhotoUrl).asBitmap()
                        .listener(new AccessTransactionActivity$47(this, emitter, mWorkItem, mReferencePhotoSource)).preload()));
            }
            refreshViews();
        });
    }

    private void showIdentity() {
        tvIdentity.setVisibility(View.VISIBLE);
        tvIdentityKeyboardWedge.setVisibility(View.GONE);
    }

    /** A scanned barcode: a vaccination certificate, an identity document, or a card number. */
    void onBarcodeScanned(String barcode) {
        mWorkItem.addScanItem("Barcode", barcode, "Scan", 0, 0);
        EVaccinationCertificate certificate = EVaccinationCertificate.parse(barcode);
        CredentialBase credential = StringHelper.GetCredential(barcode);
        if (certificate != null) {
            mWorkItem.setAdditionalData("eVaccinationCertificate", certificate);
            mViewModel.onVaccinationCertificate(certificate);
        } else if (credential != null) {
            credentialScanned(credential);
        } else {
            runOnUiThread(new AccessTransactionActivity$43(this, barcode));
        }
    }

    void barcodeNotRecognized(Activity activity, String barcode) {
        mWorkItem.addScanItem("Barcode", barcode, "NotRecognized", 0, 0);
        SnackbarHelper.showWarningSnackbar(mAnchor, activity.getString(R.string.transaction_barcode_not_recognized, barcode));
    }

    private void setVehicleRegNo(String registrationNo) {
        mWorkItem.vehicleRegNo = registrationNo;
        mWorkItem.addScanItem("VehicleRegNo", registrationNo, "Entered", 0, 0);
        mViewModel.setVehicle(new Vehicle(registrationNo));
        refreshViews();
    }

    private void onVaccinationCertificate(Event<VaccinationCertificateResult> event) {
        if (event.isHandled()) {
            return;
        }
        VaccinationCertificateResult result = event.getEvent();
        if (result.getException() != null) {
            SnackbarHelper.showExceptionSnackbar(mAnchor, result.getException().getMessage());
        } else {
            SnackbarHelper.showSuccessSnackbar(mAnchor, getString(R.string.transaction_certificate_accepted));
        }
    }
    //endregion

    //region Facial biometrics
    /** The person's photo on record, as a biometric source. */
    Single<IBiometricSource> getBiometricSource(String url, ImageSource source) {
        return Single.create(new AccessTransactionActivity$44(this, url, source));
    }

    /** A photo taken at the gate (Base64), as a biometric source of the transaction. */
    Single<IBiometricSource> getBiometricSource(String image, ImageSource source, WorkItem workItem) {
        return Single.create(emitter -> Glide.with(this).load(Base64.decode(image, Base64.DEFAULT)).asBitmap()
                .listener(new AccessTransactionActivity$46(this, emitter, workItem, source, image)).preload());
    }

    /** Checks the face of the source against the person's enrolment; the view model maps the result. */
    private void verifyFace(Single<IBiometricSource> biometricSource) {
        String facialId = mFacialId;
        mViewModel.disposables.add(biometricSource
                .flatMap(source -> OpenItemFacialSDK.Verify(this, facialId, source))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mViewModel::onBiometricFacialResult,
                        e -> mViewModel.onBiometricFacialResult(new BiometricFacialResult(BiometricFacialResult.ResultCode.FAILED, mReferencePhotoSource.getTAG(), null, -1f, e))));
    }

    /** Enrols the person's face from the image that the check found not enrolled: the photo on record, loaded again, or the photo taken at the gate. */
    private void enrollFace() {
        String facialId = mFacialId;
        String tag = mWorkItem.facialResult.ImageIdentity_Tag;
        mViewModel.disposables.add((mReferencePhotoSource.getTAG().equals(tag) ? getBiometricSource(mReferencePhotoUrl, mReferencePhotoSource)
                        : Single.<IBiometricSource>just(new BiometricBase64Source(tag, mWorkItem.facialResult.FacialBase64)))
                .flatMapCompletable(source -> OpenItemFacialSDK.Enroll(this, facialId, source.getBitmap()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> mViewModel.onBiometricFacialResult(new BiometricFacialResult(BiometricFacialResult.ResultCode.ENROLLMENT_SUCCESSFUL, tag, null, -1f, null)),
                        e -> mViewModel.onBiometricFacialResult(new BiometricFacialResult(BiometricFacialResult.ResultCode.FAILED, tag, null, -1f, e))));
    }

    private void onBiometricFacialResult(Event<BiometricFacialResult> event) {
        if (event.isHandled()) {
            return;
        }
        BiometricFacialResult result = event.getEvent();
        if (mWorkItem.facialResult != null) {
            tvIdentity.setFacialVerificationResult(mWorkItem.facialResult);
        }
        String message = getString(R.string.transaction_facial_result, result.getResultCode().name());
        if (result.getResultCode() == BiometricFacialResult.ResultCode.VERIFICATION_SUCCESSFUL || result.getResultCode() == BiometricFacialResult.ResultCode.ENROLLMENT_SUCCESSFUL) {
            SnackbarHelper.showSuccessSnackbar(mAnchor, message);
        } else {
            SnackbarHelper.showWarningSnackbar(mAnchor, message);
        }
        refreshViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OpenItemScanControl.REQUEST_CODE_PHOTO) {
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                tvIdentity.onPhotoTaken((Bitmap) data.getExtras().get("data"));
                if (mFacialId != null && mWorkItem.workItemListItem.requiresFacialVerification()) {
                    verifyFace(getBiometricSource(tvIdentity.getPhotoBase64(), ImageSource.CAPTURED_PHOTO, mWorkItem));
                }
            }
            return;
        }
        IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scan != null && scan.getContents() != null) {
            onBarcodeScanned(scan.getContents());
        }
    }
    //endregion

    //region Resident and PIN
    /** Finds the resident that the visitor visits, by their identity number. */
    private void findResident(String personIdentifier) {
        HashMap<String, String> form = new HashMap<>();
        form.put("PersonIdentifier", personIdentifier);
        mViewModel.disposables.add(HttpClientHelper.Post(APIHelper.getBaseUrlWithPathString("Contacts/FindResident"), form)
                .subscribe(result -> {
                    if (result.Error == null && result.JSONObjectResult != null) {
                        JSONObject resident = result.JSONObjectResult;
                        ContactContract contact = new ContactContract();
                        contact.ContactGUID = JSONHelper.getString(resident, "ContactGUID");
                        contact.FullName = JSONHelper.getString(resident, "FullName");
                        contact.PersonIdentifier = JSONHelper.getString(resident, "PersonIdentifier");
                        contact.CustomerName = JSONHelper.getString(resident, "CustomerName");
                        mWorkItem.residentContract = contact;
                        mWorkItem.addScanItem("Resident", personIdentifier, "Found", 0, 0);
                        runOnUiThread(new AccessTransactionActivity$49(this));
                    } else if (result.getReturnCode() == 404) {
                        mWorkItem.addScanItem("Resident", personIdentifier, "NotFound", 0, 0);
                        runOnUiThread(new AccessTransactionActivity$50(this, personIdentifier));
                    } else {
                        SnackbarHelper.showExceptionSnackbar(mAnchor, result.getMessage());
                    }
                }));
    }

    /**
     * Requests the visitor's PIN for the resident: the server opens a case and sends its PIN by SMS.
     * The case becomes the transaction's; a failed request leaves the PIN SMS to be sent.
     */
    private void requestPin() {
        if (mWorkItem.residentContract == null) {
            SnackbarHelper.showWarningSnackbar(mAnchor, getString(R.string.transaction_find_resident_first));
            return;
        }
        HashMap<String, String> form = new HashMap<>();
        form.put("ResidentPersonIdentifier", mWorkItem.residentContract.PersonIdentifier);
        form.put("VisitorPersonIdentifier", mWorkItem.getPersonIdentifier());
        form.put("VisitorName", mWorkItem.Credential == null ? null : mWorkItem.Credential._display());
        form.put("VehicleRegNo", mWorkItem.vehicleRegNo);
        mPinRequest = HttpClientHelper.volleyPOSTFormDataWithObservable(APIHelper.getBaseUrlWithPathString("Cases/RequestPIN"), form)
                .doOnSuccess(this::onPinResponse)
                .subscribeWith(new AccessTransactionActivity$31(this));
    }

    private void onPinResponse(HttpResponseResult result) {
        if (result.Error == null && result.JSONObjectResult != null && result.JSONObjectResult.optJSONObject("Case") != null) {
            JSONObject caseRecord = result.JSONObjectResult.optJSONObject("Case");
            CaseContract caseContract = new CaseContract();
            caseContract.CaseID = JSONHelper.getString(caseRecord, "CaseID");
            caseContract.CustomerName = JSONHelper.getString(caseRecord, "CustomerName");
            mWorkItem.caseContract = caseContract;
            mWorkItem.addScanItem("PIN", caseContract.CaseID, "Requested", 0, 0);
            tvIdentity.addPersonCaseId(caseContract.CaseID);
            runOnUiThread(new AccessTransactionActivity$49(this));
        }
    }
    //endregion

    //region Ticket
    void printTicket(Print print) {
        try {
            print.print();
            mWorkItem.addScanItem("Print", "", "Printed", 0, 0);
            SnackbarHelper.showSuccessSnackbar(mAnchor, getString(R.string.transaction_ticket_printed));
        } catch (Exception e) {
            mWorkItem.addScanItem("Print", "Exception: " + e.getMessage(), "PrintException", 0, 0);
            SnackbarHelper.showExceptionSnackbar(mAnchor, e.getMessage());
        }
    }
    //endregion

    /** Shows the transaction's resident and case; a weighbridge transaction keeps its record up to date. */
    void refreshViews() {
        if (mWorkItem.workItemListItem.isWeighbridge() && !StringHelper.isNullOrEmpty(mWorkItem.vehicleRegNo)) {
            WeighBridgeContract weighBridge = new WeighBridgeContract();
            weighBridge.VehicleRegNo = mWorkItem.vehicleRegNo;
            weighBridge.DriverPersonIdentifier = mWorkItem.getPersonIdentifier();
            weighBridge.CaseID = mWorkItem.caseContract == null ? null : mWorkItem.caseContract.CaseID;
            weighBridge.DateTimeIn = mWorkItem.DateTimeStarted;
            mWorkItem.weighbridgeContract = weighBridge;
        }
        ContactContract resident = mWorkItem.residentContract;
        tvResident.setText(resident == null ? "" : getString(R.string.transaction_resident, resident.FullName, resident.CustomerName));
        tvCase.setText(mWorkItem.caseContract == null ? "" : getString(R.string.transaction_case, mWorkItem.caseContract.getPIN()));
    }

    //region Discard and cancel
    @Override
    public void onBackPressed() {
        confirmDiscard();
    }

    private void confirmDiscard() {
        new OpenItemActionDialog.Builder(this)
                .setTitle(getString(R.string.transaction_discard))
                .setMessage(getString(R.string.transaction_discard_message))
                .setPrimaryAction(new OpenItemActionButton(getString(R.string.transaction_discard), new AccessTransactionActivity$19(this)))
                .create().show();
    }

    /** Drops the transaction in progress. */
    void discardProgress() {
        OpenItemData.getInstance().currentWorkItem = null;
        finish();
    }

    /** Ends the transaction as cancelled. */
    void cancelTransaction() {
        mWorkItem.addScanItem("Transaction", "", "Cancelled", 0, 0);
        OpenItemData.getInstance().currentWorkItem = null;
        setResult(RESULT_CANCELED);
        finish();
    }
    //endregion

    @Override
    protected void onDestroy() {
        if (mPinRequest != null) {
            mPinRequest.dispose();
        }
        super.onDestroy();
    }
}
