/*
 * Runs one guard access transaction on the work item held in OpenItemData.currentWorkItem, read
 * once into mWorkItem at creation and shared with the view model, which the factory builds from
 * the same singleton. A person is identified by keyboard-wedge text ending in a newline, or by a
 * camera scan that yields a vaccination certificate, a credential or neither; both paths look the
 * person up through RealmHelper and fall back to a visitor built from the credential. Most steps
 * add a scan item to the work item, and the view model pushes one-shot Event results back through
 * the LiveData observed in onCreate. Facial checks chain a Glide-loaded photo into
 * OpenItemFacialSDK, resident lookup and PIN requests post forms to the server, and refreshViews
 * rebuilds the weighbridge record and labels. The static nested classes carry the activity
 * reference into each callback.
 */
package com.galvanix.openitemsdk.workitemlist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galvanix.openitemsdk.R;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.controls.OnActionCallback;
import com.galvanix.openitemsdk.controls.OpenItemActionButton;
import com.galvanix.openitemsdk.controls.OpenItemActionDialog;
import com.galvanix.openitemsdk.controls.OpenItemScanControl;
import com.galvanix.openitemsdk.controls.OpenItemScanPersonControl;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.CredentialBase;
import com.galvanix.openitemsdk.helpers.DialogHelper;
import com.galvanix.openitemsdk.helpers.JSONHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.UIHelper;
import com.galvanix.openitemsdk.helpers.communication.CaseContract;
import com.galvanix.openitemsdk.helpers.communication.ContactContract;
import com.galvanix.openitemsdk.helpers.communication.RealmHelper;
import com.galvanix.openitemsdk.helpers.communication.UserContract;
import com.galvanix.openitemsdk.helpers.communication.VisitorContract;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;
import com.galvanix.openitemsdk.lib.weighbridge.WeighBridgeCSVSerializer;
import com.galvanix.openitemsdk.lib.weighbridge.WeighBridgeContract;
import com.galvanix.openitemsdk.models.vehicle.Vehicle;
import com.galvanix.openitemsdk.modules.workitem.accesstransaction.viewmodel.AccessTransactionViewModel;
import com.galvanix.openitemsdk.modules.workitem.accesstransaction.viewmodel.AccessTransactionViewModelFactory;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.galvanix.openitemsdk.utils.Event;
import com.galvanix.openitemsdk.utils.printer.Print;
import com.garbezo.openitem_facial_sdk.OpenItemFacialSDK;
import com.garbezo.openitemcore.lib.coms.biometrics.facial.BiometricFacialResult;
import com.garbezo.openitemcore.lib.coms.biometrics.sources.BiometricBase64Source;
import com.garbezo.openitemcore.lib.coms.biometrics.sources.BiometricBitmapSource;
import com.garbezo.openitemcore.lib.coms.biometrics.sources.IBiometricSource;
import com.garbezo.openitemcore.lib.coms.image.ImageSource;
import com.garbezo.openitemcore.lib.decoders.documents.vaccines.EVaccinationCertificate;
import com.garbezo.openitemcore.lib.decoders.documents.vaccines.VaccinationCertificateResult;
import com.garbezo.openitemcore.lib.utils.SnackbarHelper;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.regex.Pattern;

import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

/**
 * A guard's access transaction for the work item in progress (OpenItemData.currentWorkItem): the
 * person is identified by a keyboard-wedge or barcode scan of their card or ID document, their
 * photo checked by the face engine, their vaccination certificate and schedule checked; the guard
 * finds the resident they visit, requests the visitor's PIN, prints the weighbridge ticket, or
 * discards or cancels the transaction.
 */
public class AccessTransactionActivity extends AppCompatActivity {

    /**
     * The view that every snackbar of this screen is attached to.
     */
    View mAnchor;
    /**
     * Receives keyboard-wedge input; hidden once an identity is shown, disabled while a wedge
     * lookup runs.
     */
    EditText tvIdentityKeyboardWedge;
    OpenItemScanPersonControl tvIdentity;
    private EditText etVehicleRegNo;
    private EditText etResidentIdentifier;
    private TextView tvResident;
    private TextView tvCase;

    /**
     * The work item in progress, the same object as OpenItemData.currentWorkItem when the screen
     * opened; several nested classes read the singleton instead, which discard and cancel set to
     * null.
     */
    private WorkItem mWorkItem;
    private AccessTransactionViewModel mViewModel;
    /**
     * Holds only the latest PIN request, so that onDestroy can dispose it.
     */
    private io.reactivex.disposables.Disposable mPinRequest;
    /** The face engine's id of the person identified, and the URL of their photo on record. */
    private String mFacialId;
    /**
     * Reloaded by enrollFace when the image to enrol is the photo on record.
     */
    private String mReferencePhotoUrl;
    /**
     * Its TAG tells the photo on record apart from a captured photo when enrolling, and it tags a
     * failed verification.
     */
    private ImageSource mReferencePhotoSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no transaction in progress the screen closes before any layout is set, so nothing
        // below may run on a null work item.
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

        // Set before the facial flag; the control then insists on a person identity.
        tvIdentity.requirePersonIdentity = true;
        tvIdentity.setFacialVerificationRequired(mWorkItem.workItemListItem.requiresFacialVerification(), null);
        // The watcher keeps a reference to this activity to hand each finished scan back to it.
        tvIdentityKeyboardWedge.addTextChangedListener(new KeyboardWedgeWatcher(this));
        // Only the Done action stores the registration number; returning false leaves the event
        // unconsumed, so the keyboard's default handling still runs.
        etVehicleRegNo.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                setVehicleRegNo(view.getText().toString().trim());
            }
            return false;
        });
        findViewById(R.id.btnFindResident).setOnClickListener(v -> findResident(etResidentIdentifier.getText().toString().trim()));
        // Starts the ZXing scanner; its result comes back through onActivityResult.
        findViewById(R.id.btnScanBarcode).setOnClickListener(v -> new IntentIntegrator(this).initiateScan());
        findViewById(R.id.btnRequestPin).setOnClickListener(v -> requestPin());
        // Runs on the main thread at once; it reads the weighbridge record that refreshViews
        // built.
        findViewById(R.id.btnPrintTicket).setOnClickListener(v -> new PrintWeighbridgeTicket(this).run());
        findViewById(R.id.btnDiscard).setOnClickListener(v -> confirmDiscard());

        mViewModel = new ViewModelProvider(this, new AccessTransactionViewModelFactory()).get(AccessTransactionViewModel.class);
        // Assigned on every creation, including after a configuration change when the view model
        // is retained; verifyFace, enrollFace and findResident add to this set.
        mViewModel.disposables = new CompositeDisposable();
        mViewModel.enrollFacialBiometric.observe(this, event -> {
            // The event is consumed before enrolling, so a re-delivery of the same event to a new
            // observer does not enrol the face twice.
            if (!event.isHandled()) {
                event.getEvent();
                enrollFace();
            }
        });
        mViewModel.onBiometricFacialResult.observe(this, this::onBiometricFacialResult);
        mViewModel.onVaccinationCertificate.observe(this, this::onVaccinationCertificate);
        mViewModel.onVisitorSchedule.observe(this, event -> {
            if (!event.isHandled()) {
                // first is the accepted schedule and second a message; with a schedule the PIN is
                // shown, else a non-empty message warns, and with neither nothing is shown.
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
                // The payload is the warning text itself.
                SnackbarHelper.showWarningSnackbar(mAnchor, event.getEvent());
            }
        });
        // Run last so the labels show a resident or case that the work item already holds.
        refreshViews();
    }

    //region Identification
    /** The stored user that a scan identified. */
    void userSelected(UserContract user) {
        // The user's credential replaces whatever credential the work item held, so the later PIN
        // request sends this person's identity.
        mWorkItem.Credential = user.toCredentialBase();
        // The view model gets the visitor before onVisitorIdentification is called with it.
        mViewModel.setVisitor(user);
        tvIdentity.setDisplayItem(user);
        showIdentity();
        mViewModel.onVisitorIdentification(user);
        // Facial checks run only when the work item's list item asks for them; otherwise mFacialId
        // stays as it was.
        if (mWorkItem.workItemListItem.requiresFacialVerification()) {
            // The face engine id comes from the user record, whereas a visitor's is its person
            // identifier.
            mFacialId = user._id();
            mReferencePhotoUrl = user.getPhotoUrl();
            mReferencePhotoSource = ImageSource.USER_PHOTO;
            // Glide preloads the photo on record; UserPhotoListener stamps the work item's image
            // tag and emits the bitmap as the biometric source.
            verifyFace(Single.create(emitter -> Glide.with(this).load(mReferencePhotoUrl).asBitmap()
                    .listener(new UserPhotoListener(this, emitter, mWorkItem, mReferencePhotoSource)).preload()));
        }
        refreshViews();
    }

    /** An identity document that a barcode scan read: its stored user, else a visitor. */
    private void credentialScanned(CredentialBase credential) {
        // Looks the credential up by its person identification number; a stored user takes the
        // userSelected path and nothing below runs.
        RealmHelper.findUserByUserGuidorUserNameorPersonIdentifierWithCallBack(this, credential.PersonIdentificationNumber, user -> {
            if (user != null) {
                userSelected(user);
                return;
            }
            // No stored user: the scanned credential itself identifies a new visitor.
            mWorkItem.Credential = credential;
            VisitorContract visitor = new VisitorContract();
            // The visitor is named by the credential's display text and keeps its identity number
            // and document type.
            visitor.VisitorName = credential._display();
            visitor.PersonIdentifier = credential.PersonIdentificationNumber;
            visitor.DocumentType = credential.DocumentType;
            mViewModel.setVisitor(visitor);
            tvIdentity.setDisplayItem(credential);
            tvIdentity.setVisitorContract(visitor);
            showIdentity();
            mViewModel.onVisitorIdentification(credential);
            if (mWorkItem.workItemListItem.requiresFacialVerification()) {
                // For a visitor the face engine id is the identity number from the document.
                mFacialId = visitor.PersonIdentifier;
                mReferencePhotoUrl = visitor.getPhotoUrl();
                mReferencePhotoSource = ImageSource.VISITOR_PHOTO;
                // Same load as for a user, but the source is tagged as a visitor photo.
                verifyFace(Single.create(emitter -> Glide.with(this).load(mReferencePhotoUrl).asBitmap()
                        .listener(new VisitorPhotoListener(this, emitter, mWorkItem, mReferencePhotoSource)).preload()));
            }
            refreshViews();
        });
    }

    private void showIdentity() {
        // Swaps the wedge field for the identity control.
        tvIdentity.setVisibility(View.VISIBLE);
        tvIdentityKeyboardWedge.setVisibility(View.GONE);
    }

    /** A scanned barcode: a vaccination certificate, an identity document, or a card number. */
    void onBarcodeScanned(String barcode) {
        // Every barcode is recorded as a scan before it is parsed; an unrecognized one gets a
        // second "NotRecognized" item.
        mWorkItem.addScanItem("Barcode", barcode, "Scan", 0, 0);
        EVaccinationCertificate certificate = EVaccinationCertificate.parse(barcode);
        CredentialBase credential = StringHelper.GetCredential(barcode);
        // The certificate check comes first, so a barcode that parses as both a certificate and a
        // credential is treated as a certificate.
        if (certificate != null) {
            mWorkItem.setAdditionalData("eVaccinationCertificate", certificate);
            mViewModel.onVaccinationCertificate(certificate);
        } else if (credential != null) {
            credentialScanned(credential);
        } else {
            // onActivityResult already runs on the UI thread, where runOnUiThread runs the check
            // at once.
            runOnUiThread(new UnrecognizedBarcodeCheck(this, barcode));
        }
    }

    /**
     * The activity parameter is used only to read the message string.
     */
    void barcodeNotRecognized(Activity activity, String barcode) {
        mWorkItem.addScanItem("Barcode", barcode, "NotRecognized", 0, 0);
        SnackbarHelper.showWarningSnackbar(mAnchor, activity.getString(R.string.transaction_barcode_not_recognized, barcode));
    }

    private void setVehicleRegNo(String registrationNo) {
        // The registration number goes on the work item, in the scan log and to the view model
        // before the labels are rebuilt; refreshViews then creates the weighbridge record for a
        // weighbridge item.
        mWorkItem.vehicleRegNo = registrationNo;
        mWorkItem.addScanItem("VehicleRegNo", registrationNo, "Entered", 0, 0);
        mViewModel.setVehicle(new Vehicle(registrationNo));
        refreshViews();
    }

    private void onVaccinationCertificate(Event<VaccinationCertificateResult> event) {
        // Skips an event already handled, for example one re-delivered after the observer was
        // attached again.
        if (event.isHandled()) {
            return;
        }
        VaccinationCertificateResult result = event.getEvent();
        // A result carrying an exception shows its message; any other result counts as accepted.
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
        // BiometricSourceLoader starts the load only while the activity is not finishing;
        // otherwise the Single gets no result.
        return Single.create(new BiometricSourceLoader(this, url, source));
    }

    /** A photo taken at the gate (Base64), as a biometric source of the transaction. */
    Single<IBiometricSource> getBiometricSource(String image, ImageSource source, WorkItem workItem) {
        // Glide decodes the Base64 bytes only to check that they form a bitmap; the emitted source
        // carries the original Base64 string.
        return Single.create(emitter -> Glide.with(this).load(Base64.decode(image, Base64.DEFAULT)).asBitmap()
                .listener(new CapturedPhotoListener(this, emitter, workItem, source, image)).preload());
    }

    /** Checks the face of the source against the person's enrolment; the view model maps the result. */
    private void verifyFace(Single<IBiometricSource> biometricSource) {
        // Captured now, so that a later identification changing mFacialId does not change the id
        // this check uses.
        String facialId = mFacialId;
        // The photo load and Verify run in sequence, results land on the main thread, and any
        // error becomes a FAILED result with score -1f, tagged with the reference photo's source.
        mViewModel.disposables.add(biometricSource
                .flatMap(source -> OpenItemFacialSDK.Verify(this, facialId, source))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mViewModel::onBiometricFacialResult,
                        e -> mViewModel.onBiometricFacialResult(new BiometricFacialResult(BiometricFacialResult.ResultCode.FAILED, mReferencePhotoSource.getTAG(), null, -1f, e))));
    }

    /** Enrols the person's face from the image that the check found not enrolled: the photo on record, loaded again, or the photo taken at the gate. */
    private void enrollFace() {
        // The image to enrol is chosen by the tag that the last check left on the work item.
        String facialId = mFacialId;
        // E.g. a captured photo was checked, so the tag is the captured photo's; it differs from
        // the reference TAG, so the work item's FacialBase64 is enrolled. With the reference tag,
        // the photo on record is loaded again from mReferencePhotoUrl.
        String tag = mWorkItem.facialResult.ImageIdentity_Tag;
        // Enroll takes a bitmap, so the Base64 source is also turned into one through getBitmap.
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
        // The identity control shows the work item's facial result when there is one, before the
        // snackbar.
        if (mWorkItem.facialResult != null) {
            tvIdentity.setFacialVerificationResult(mWorkItem.facialResult);
        }
        String message = getString(R.string.transaction_facial_result, result.getResultCode().name());
        // Only successful verification or enrolment shows success; every other code, FAILED
        // included, shows a warning naming the code.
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
        // The photo request is handled entirely here and returns, so it never reaches the barcode
        // parsing below.
        if (requestCode == OpenItemScanControl.REQUEST_CODE_PHOTO) {
            // The camera answer must carry a Bitmap under "data"; a cancelled or empty answer is
            // ignored.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                tvIdentity.onPhotoTaken((Bitmap) data.getExtras().get("data"));
                // A captured photo is verified only once a person has been identified (mFacialId
                // is set) and the item requires facial checks.
                if (mFacialId != null && mWorkItem.workItemListItem.requiresFacialVerification()) {
                    verifyFace(getBiometricSource(tvIdentity.getPhotoBase64(), ImageSource.CAPTURED_PHOTO, mWorkItem));
                }
            }
            return;
        }
        // parseActivityResult yields null for other request codes, and a cancelled scan has no
        // contents; both are ignored.
        IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scan != null && scan.getContents() != null) {
            onBarcodeScanned(scan.getContents());
        }
    }
    //endregion

    //region Resident and PIN
    /** Finds the resident that the visitor visits, by their identity number. */
    private void findResident(String personIdentifier) {
        // The server is asked by identity number; the form has this one field.
        HashMap<String, String> form = new HashMap<>();
        form.put("PersonIdentifier", personIdentifier);
        mViewModel.disposables.add(HttpClientHelper.Post(APIHelper.getBaseUrlWithPathString("Contacts/FindResident"), form)
                .subscribe(result -> {
                    // Success needs both no error and a JSON object; only four fields of the
                    // resident are kept.
                    if (result.Error == null && result.JSONObjectResult != null) {
                        JSONObject resident = result.JSONObjectResult;
                        ContactContract contact = new ContactContract();
                        contact.ContactGUID = JSONHelper.getString(resident, "ContactGUID");
                        contact.FullName = JSONHelper.getString(resident, "FullName");
                        contact.PersonIdentifier = JSONHelper.getString(resident, "PersonIdentifier");
                        contact.CustomerName = JSONHelper.getString(resident, "CustomerName");
                        mWorkItem.residentContract = contact;
                        // Recorded as found before the labels are refreshed on the UI thread.
                        mWorkItem.addScanItem("Resident", personIdentifier, "Found", 0, 0);
                        runOnUiThread(new RefreshViews(this));
                    } else if (result.getReturnCode() == 404) {
                        mWorkItem.addScanItem("Resident", personIdentifier, "NotFound", 0, 0);
                        // The dialog's only action cancels the whole transaction.
                        runOnUiThread(new ResidentNotFoundDialog(this, personIdentifier));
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
        // A resident must have been found first; without one nothing is sent.
        if (mWorkItem.residentContract == null) {
            SnackbarHelper.showWarningSnackbar(mAnchor, getString(R.string.transaction_find_resident_first));
            return;
        }
        HashMap<String, String> form = new HashMap<>();
        form.put("ResidentPersonIdentifier", mWorkItem.residentContract.PersonIdentifier);
        form.put("VisitorPersonIdentifier", mWorkItem.getPersonIdentifier());
        // A transaction without a credential sends a null visitor name, which HashMap accepts.
        form.put("VisitorName", mWorkItem.Credential == null ? null : mWorkItem.Credential._display());
        form.put("VehicleRegNo", mWorkItem.vehicleRegNo);
        // doOnSuccess stores the case before PinRequestObserver decides whether the PIN SMS must
        // still be sent.
        mPinRequest = HttpClientHelper.volleyPOSTFormDataWithObservable(APIHelper.getBaseUrlWithPathString("Cases/RequestPIN"), form)
                .doOnSuccess(this::onPinResponse)
                .subscribeWith(new PinRequestObserver(this));
    }

    private void onPinResponse(HttpResponseResult result) {
        // Only a successful answer with a "Case" object changes the transaction; any other answer
        // leaves caseContract as it was.
        if (result.Error == null && result.JSONObjectResult != null && result.JSONObjectResult.optJSONObject("Case") != null) {
            JSONObject caseRecord = result.JSONObjectResult.optJSONObject("Case");
            CaseContract caseContract = new CaseContract();
            // Only the case id and customer name are copied; the ticket and label take the PIN
            // from this contract.
            caseContract.CaseID = JSONHelper.getString(caseRecord, "CaseID");
            caseContract.CustomerName = JSONHelper.getString(caseRecord, "CustomerName");
            mWorkItem.caseContract = caseContract;
            // The case id is logged and added to the identity control, then the labels are
            // refreshed on the UI thread.
            mWorkItem.addScanItem("PIN", caseContract.CaseID, "Requested", 0, 0);
            tvIdentity.addPersonCaseId(caseContract.CaseID);
            runOnUiThread(new RefreshViews(this));
        }
    }
    //endregion

    //region Ticket
    void printTicket(Print print) {
        try {
            // Printing runs on the calling thread; any exception, not only IOException, is
            // recorded with its message and shown.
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
        // Rebuilt on every refresh while a registration number is set, so a case found later
        // reaches the ticket. E.g. registration "ABC123", driver "ID1" and no case yet give the
        // CSV "ABC123,ID1,," followed by the start time.
        if (mWorkItem.workItemListItem.isWeighbridge() && !StringHelper.isNullOrEmpty(mWorkItem.vehicleRegNo)) {
            WeighBridgeContract weighBridge = new WeighBridgeContract();
            weighBridge.VehicleRegNo = mWorkItem.vehicleRegNo;
            weighBridge.DriverPersonIdentifier = mWorkItem.getPersonIdentifier();
            weighBridge.CaseID = mWorkItem.caseContract == null ? null : mWorkItem.caseContract.CaseID;
            // The ticket's time in is when the transaction started, not when the ticket is
            // printed.
            weighBridge.DateTimeIn = mWorkItem.DateTimeStarted;
            mWorkItem.weighbridgeContract = weighBridge;
        }
        ContactContract resident = mWorkItem.residentContract;
        // Each label is emptied while its contract is missing.
        tvResident.setText(resident == null ? "" : getString(R.string.transaction_resident, resident.FullName, resident.CustomerName));
        tvCase.setText(mWorkItem.caseContract == null ? "" : getString(R.string.transaction_case, mWorkItem.caseContract.getPIN()));
    }

    //region Discard and cancel
    @Override
    public void onBackPressed() {
        // The back key only asks; the superclass is not called, so the screen closes only through
        // the discard action.
        confirmDiscard();
    }

    private void confirmDiscard() {
        // The dialog has one action; dismissing it any other way leaves the transaction as it is.
        new OpenItemActionDialog.Builder(this)
                .setTitle(getString(R.string.transaction_discard))
                .setMessage(getString(R.string.transaction_discard_message))
                .setPrimaryAction(new OpenItemActionButton(getString(R.string.transaction_discard), new DiscardAction(this)))
                .create().show();
    }

    /** Drops the transaction in progress. */
    void discardProgress() {
        // Discarding adds no scan item and sets no result, unlike cancelTransaction.
        OpenItemData.getInstance().currentWorkItem = null;
        finish();
    }

    /** Ends the transaction as cancelled. */
    void cancelTransaction() {
        // Cancelling logs the cancellation, clears the singleton and returns RESULT_CANCELED to
        // the caller.
        mWorkItem.addScanItem("Transaction", "", "Cancelled", 0, 0);
        OpenItemData.getInstance().currentWorkItem = null;
        setResult(RESULT_CANCELED);
        finish();
    }
    //endregion

    @Override
    protected void onDestroy() {
        // Disposing the request stops PinRequestObserver, which holds this activity, from running
        // after destruction.
        if (mPinRequest != null) {
            mPinRequest.dispose();
        }
        super.onDestroy();
    }

    /** Prints the weighbridge ticket of the transaction in progress. */
    static class PrintWeighbridgeTicket implements Runnable {
        final AccessTransactionActivity activity;

        PrintWeighbridgeTicket(AccessTransactionActivity activity) {
            this.activity = activity;
        }

        /**
         * Reads the transaction from the singleton, so after discard or cancel nothing is printed.
         */
        public void run() {
            try {
                if (OpenItemData.getInstance().currentWorkItem != null) {
                    WorkItem workItem = OpenItemData.getInstance().currentWorkItem;
                    // The record exists only once refreshViews saw a weighbridge item with a
                    // registration number.
                    if (workItem.weighbridgeContract != null) {
                        String barcode = new WeighBridgeCSVSerializer().serialize(workItem.weighbridgeContract);
                        // The header is the principal id in upper case and a blank line, then the
                        // case's customer name when it has one.
                        String header = OpenItemData.getInstance().getPrincipalID().toUpperCase() + "\n\n";
                        if (OpenItemData.getInstance().currentWorkItem.caseContract != null && !StringHelper.isNullOrEmpty(OpenItemData.getInstance().currentWorkItem.caseContract._CustomerName())) {
                            header = header + OpenItemData.getInstance().currentWorkItem.caseContract._CustomerName();
                        }
                        Log.d("Printer", "WeighBridgeContract: " + barcode);
                        // The body prints the case's PIN, so a ticket needs a case; the barcode is
                        // the CSV of the weighbridge record.
                        if (workItem.caseContract != null) {
                            Print print = new Print(activity).addHeader(header).addBody("Pin: " + workItem.caseContract.getPIN() + "#\nRegNo: " + workItem.weighbridgeContract.VehicleRegNo + "\n").addBarcode(barcode);
                            activity.printTicket(print);
                            return;
                        }
                        // A missing case is logged whether or not the activity is still live; the
                        // snackbar needs a live activity.
                        workItem.addScanItem("Print", "Exception: No Case Contract", "NullCaseException", 0, 0);
                        if (!UIHelper.isFinishingOrNull(activity)) {
                            SnackbarHelper.showExceptionSnackbar(activity.mAnchor, "Invalid Visitor Case Contract");
                        }
                    } else if (!UIHelper.isFinishingOrNull(activity)) {
                        workItem.addScanItem("Print", "Exception: Invalid WeighBridgeContract", "NullWeighBridgeException", 0, 0);
                        SnackbarHelper.showExceptionSnackbar(activity.mAnchor, "Invalid Weighbridge Contract");
                    }
                }
            } catch (Exception e) {
                // Any exception on the way is reported and not rethrown, so the click handler
                // never fails.
                Crashlytics.getInstance().log("Printing Weigh Bridge Contract: " + e.toString());
                Crashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Treats a newline as the end of a wedge scan; every text change before it is logged as a scan
     * item.
     */
    static class KeyboardWedgeWatcher implements TextWatcher {
        final AccessTransactionActivity activity;

        KeyboardWedgeWatcher(AccessTransactionActivity activity) {
            this.activity = activity;
        }

        public void afterTextChanged(Editable editable) {
            if (OpenItemData.getInstance().currentWorkItem != null) {
                OpenItemData.getInstance().currentWorkItem.addScanItem("KeyboardWedgeScan", "" + editable.toString(), "Scan", 0, 0);
            }
            Log.d("AccessTransaction", editable.toString() + "XX");
            // Nothing happens until the text contains a newline; the field is then disabled until
            // the lookup resolves.
            if (activity.tvIdentityKeyboardWedge != null && !UIHelper.isFinishingOrNull(activity) && editable.toString().contains("\n")) {
                activity.tvIdentityKeyboardWedge.setEnabled(false);
                // All newlines are removed, e.g. "12345\n" becomes "12345".
                final String serial = editable.toString().replace("\n", "");
                RealmHelper.findUserByUserGuidorUserNameorPersonIdentifierWithCallBack(activity, serial, new RealmHelper.CallBack<UserContract>() {
                    public void onSuccess(UserContract userContract) {
                        String tag = "KeyboardWedge";
                        if (userContract != null) {
                            Log.d(tag, "User: " + userContract._display());
                            activity.userSelected(userContract);
                            // Repeats the swap that showIdentity in userSelected already made,
                            // guarded against missing views.
                            if (!(activity.tvIdentity == null || activity.tvIdentityKeyboardWedge == null)) {
                                activity.tvIdentity.setVisibility(View.VISIBLE);
                                activity.tvIdentityKeyboardWedge.setVisibility(View.GONE);
                            }
                        } else {
                            Log.d(tag, "User Not Found");
                            // An unknown serial opens a dialog on the UI thread; the field stays
                            // disabled until its Ok is tapped.
                            activity.runOnUiThread(new UserNotFoundDialog(KeyboardWedgeWatcher.this, serial));
                        }
                    }
                });
            }
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
    }

    static class UserNotFoundDialog implements Runnable {
        final KeyboardWedgeWatcher watcher;
        final String serial;

        public void run() {
            new OpenItemActionDialog.Builder(watcher.activity).setTitle("User Not Found").setMessage("User Not Found: " + this.serial).setPrimaryAction(new OpenItemActionButton("Ok", new OnActionCallback() {
                public void onClick(DialogFragment dialogFragment, View view) {
                    // Ok re-enables and clears the field for the next scan; clearing fires
                    // afterTextChanged again with empty text, which logs a scan item but starts no
                    // lookup.
                    watcher.activity.tvIdentityKeyboardWedge.setEnabled(true);
                    watcher.activity.tvIdentityKeyboardWedge.setText("");
                    watcher.activity.tvIdentityKeyboardWedge.requestFocus();
                    dialogFragment.dismiss();
                }
            })).create().show();
        }

        UserNotFoundDialog(KeyboardWedgeWatcher watcher, String serial) {
            this.watcher = watcher;
            this.serial = serial;
        }
    }

    static class DiscardAction implements OnActionCallback {
        final AccessTransactionActivity activity;

        DiscardAction(AccessTransactionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogFragment dialogFragment, View view) {
            // Discarding runs before the dialog is dismissed; the activity is then already
            // finishing.
            activity.discardProgress();
            dialogFragment.dismiss();
        }
    }

    static class PinRequestObserver extends DisposableSingleObserver<HttpResponseResult> {
        final AccessTransactionActivity activity;

        PinRequestObserver(AccessTransactionActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onSuccess(HttpResponseResult httpResponseResult) {
            // Sets the flag on whatever transaction is current when the answer arrives.
            if (OpenItemData.getInstance().currentWorkItem != null) {
                WorkItem workItem = OpenItemData.getInstance().currentWorkItem;
                // The PIN SMS is flagged to be sent when there is no answer, an error, no JSON
                // object, or a return code of 500, e.g. a body ReturnCode of 500 sent with HTTP
                // status 200; any other success leaves the flag unchanged.
                if (httpResponseResult == null) {
                    workItem.sendVoiceClearancePINSMS = true;
                } else if (httpResponseResult.Error == null && httpResponseResult.JSONObjectResult != null) {
                    if (httpResponseResult.getReturnCode() == 500) {
                        workItem.sendVoiceClearancePINSMS = true;
                    }
                } else {
                    workItem.sendVoiceClearancePINSMS = true;
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            // A failed request always flags the SMS.
            if (OpenItemData.getInstance().currentWorkItem != null) {
                WorkItem workItem = OpenItemData.getInstance().currentWorkItem;
                workItem.sendVoiceClearancePINSMS = true;
            }
        }
    }

    static class UnrecognizedBarcodeCheck implements Runnable {

        final AccessTransactionActivity activity;
        final String barcode;

        UnrecognizedBarcodeCheck(AccessTransactionActivity activity, String barcode) {
            this.activity = activity;
            this.barcode = barcode;
        }

        public void run() {
            boolean recognized;
            // W(\d*) accepts zero digits, so any barcode starting with "W" passes the pattern; the
            // barcode counts when isWits holds, it starts with "W" and has more than seven
            // characters, e.g. "W1234567" (eight) counts and "W123456" does not.
            if (!OpenItemData.getInstance().isWits() || StringHelper.isNullOrEmpty(this.barcode) || !this.barcode.startsWith("W") || !Pattern.compile("W(\\d*)").matcher(this.barcode).find() || this.barcode.length() <= 7) {
                recognized = false;
            } else {
                recognized = true;
            }
            // A recognized barcode gets no message and no further handling here.
            if (!recognized) {
                activity.barcodeNotRecognized(activity, this.barcode);
            }
        }
    }

    static class BiometricSourceLoader implements SingleOnSubscribe<IBiometricSource> {

        final String url;
        final ImageSource source;
        final AccessTransactionActivity activity;

        BiometricSourceLoader(AccessTransactionActivity activity, String url, final ImageSource source) {
            this.activity = activity;
            this.url = url;
            this.source = source;
        }

        @Override
        public void subscribe(SingleEmitter<IBiometricSource> emitter) throws Throwable {
            // While the activity is finishing no load starts and the emitter gets no result.
            if(!UIHelper.isFinishingOrNull(activity)) {
                Glide.with(activity).load(this.url).asBitmap().listener(new BiometricSourceListener(this, emitter)).preload();
            }
        }

    }

    static class BiometricSourceListener implements RequestListener<String, Bitmap> {
        final BiometricSourceLoader loader;
        final SingleEmitter emitter;

        BiometricSourceListener(BiometricSourceLoader loader, SingleEmitter emitter) {
            this.loader = loader;
            this.emitter = emitter;
        }

        @Override
        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
            // Returning false from either method leaves Glide's own handling of the result in
            // place.
            emitter.onError(e);
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
            // The bitmap is tagged with the loader's image source; a null or recycled bitmap emits
            // nothing.
            if(bitmap != null && !bitmap.isRecycled()) {
                emitter.onSuccess(new BiometricBitmapSource(loader.source.getTAG(), bitmap));
            }

            return false;
        }
    }

    static class UserPhotoListener implements RequestListener<String, Bitmap> {
        final SingleEmitter emitter;
        final ImageSource source;
        final WorkItem workItem;

        UserPhotoListener(AccessTransactionActivity activity,
                          SingleEmitter emitter,
                          WorkItem workItem,
                          ImageSource source) {
            this.emitter = emitter;
            this.workItem = workItem;
            this.source = source;
        }

        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
            this.emitter.onError(e);
            return false;
        }

        public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
            if (!(bitmap == null || bitmap.isRecycled())) {
                // The tag is stored on the work item before emitting; enrollFace later compares it
                // with the reference photo's TAG.
                this.workItem.ImageIdentity_Tag = this.source.getTAG();
                this.emitter.onSuccess(new BiometricBitmapSource(this.source.getTAG(), bitmap));
            }
            return false;
        }
    }

    static class CapturedPhotoListener implements RequestListener<byte[], Bitmap> {

        final SingleEmitter emitter;
        final ImageSource source;
        final WorkItem workItem;
        final String image;

        CapturedPhotoListener(AccessTransactionActivity activity, SingleEmitter emitter, WorkItem workItem, ImageSource source, String image) {
            this.emitter = emitter;
            this.workItem = workItem;
            this.source = source;
            this.image = image;
        }

        public boolean onException(Exception e, byte[] model, Target<Bitmap> target, boolean isFirstResource) {
            this.emitter.onError(e);
            return false;
        }

        public boolean onResourceReady(Bitmap bitmap, byte[] model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
            // The decoded bitmap only confirms that the image can be read; the emitted source is
            // the Base64 text, tagged as the captured photo.
            if (!(bitmap == null || bitmap.isRecycled())) {
                this.workItem.ImageIdentity_Tag = this.source.getTAG();
                this.emitter.onSuccess(new BiometricBase64Source(this.source.getTAG(), this.image));
            }
            return false;
        }
    }

    static class VisitorPhotoListener implements RequestListener<String, Bitmap> {

        final SingleEmitter emitter;
        final AccessTransactionActivity activity;
        final ImageSource source;
        final WorkItem workItem;

        VisitorPhotoListener(AccessTransactionActivity activity, SingleEmitter emitter, WorkItem workItem, ImageSource source) {
            this.emitter = emitter;
            this.activity = activity;
            this.workItem = workItem;
            this.source = source;
        }

        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
            this.emitter.onError(e);
            return false;
        }

        public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
            if (!(bitmap == null || bitmap.isRecycled())) {
                // Like UserPhotoListener, it stamps the work item's image tag before emitting,
                // here with the visitor photo's source.
                this.workItem.ImageIdentity_Tag = this.source.getTAG();
                this.emitter.onSuccess(new BiometricBitmapSource(this.source.getTAG(), bitmap));
            }
            return false;
        }
    }

    static class RefreshViews implements Runnable {
        final AccessTransactionActivity activity;

        RefreshViews(AccessTransactionActivity activity) {
            this.activity = activity;
        }

        public void run() {
            // Lets callbacks that arrive on other threads rebuild the labels on the UI thread.
            activity.refreshViews();
        }
    }

    static class ResidentNotFoundDialog implements Runnable {
        final AccessTransactionActivity activity;
        final String personIdentifier;

        ResidentNotFoundDialog(AccessTransactionActivity activity, String personIdentifier) {
            this.activity = activity;
            this.personIdentifier = personIdentifier;
        }

        public void run() {
            // The identifier is shown masked, not in full.
            String message = "Resident Not Found for Identifier \n\n " + StringHelper.maskPersonIdentifier(this.personIdentifier);
            // Its single Ok action cancels the transaction, so a resident not found ends it.
            DialogHelper.showBlockedVisitorDialog(this.activity, message, new OpenItemActionButton("Ok", new CancelTransactionAction(this)));
        }
    }

    static class CancelTransactionAction implements OnActionCallback {
        final ResidentNotFoundDialog dialog;


        CancelTransactionAction(ResidentNotFoundDialog dialog) {
            this.dialog = dialog;
        }

        public void onClick(DialogFragment dialogFragment, View view) {
            // Reaches the activity through the dialog that created this action; cancel runs before
            // the dialog is dismissed.
            this.dialog.activity.cancelTransaction();
            dialogFragment.dismiss();
        }
    }
}
