package com.galvanix.openitemsdk.workitemlist;

import com.galvanix.openitemsdk.helpers.CredentialBase;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.CaseContract;
import com.galvanix.openitemsdk.helpers.communication.ContactContract;
import com.galvanix.openitemsdk.helpers.communication.FacialResult;
import com.galvanix.openitemsdk.helpers.communication.RegularContract;
import com.galvanix.openitemsdk.helpers.communication.UserContract;
import com.galvanix.openitemsdk.helpers.communication.VehicleContract;
import com.galvanix.openitemsdk.helpers.communication.VisitorContract;
import com.galvanix.openitemsdk.helpers.communication.VisitorRealmContract;
import com.galvanix.openitemsdk.helpers.communication.VisitorScheduleContract;
import com.galvanix.openitemsdk.lib.weighbridge.WeighBridgeContract;
import com.garbezo.openitemcore.lib.coms.biometrics.IBiometricConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One access transaction at the gate, started from a work-item template: the scans made, the person
 * identified (credential, visitor, user or contact), their schedule, the resident visited and the
 * case (PIN) opened, the vehicle and its weighbridge record, the facial result and any other data
 * read from documents.
 */
public class WorkItem {

    /** One scan or step of the transaction, in the order made. */
    public static class ScanItem {
        public final Date DateTime = new Date();
        public final String Tag;
        public final String Value;
        public final String Result;
        public final int Attempts;
        public final int ElapsedMillis;

        ScanItem(String tag, String value, String result, int attempts, int elapsedMillis) {
            Tag = tag;
            Value = value;
            Result = result;
            Attempts = attempts;
            ElapsedMillis = elapsedMillis;
        }
    }

    public final WorkItemListItem workItemListItem;
    public final Date DateTimeStarted = new Date();
    private final List<ScanItem> mScanItems = new ArrayList<>();
    private final Map<String, Object> mAdditionalData = new HashMap<>();

    public CredentialBase Credential;
    public VisitorContract visitorContract;
    public VisitorRealmContract visitorRealmContract;
    public UserContract userContract;
    public ContactContract contactContract;
    public RegularContract regularContract;
    public VisitorScheduleContract visitorScheduleContract;
    public ContactContract residentContract;
    public CaseContract caseContract;
    public String vehicleRegNo;
    public VehicleContract vehicleContract;
    public WeighBridgeContract weighbridgeContract;
    public FacialResult facialResult;
    public String ImageIdentity_Tag;
    public boolean sendVoiceClearancePINSMS;

    public WorkItem(WorkItemListItem workItemListItem) {
        this.workItemListItem = workItemListItem;
    }

    public synchronized void addScanItem(String tag, String value, String result, int attempts, int elapsedMillis) {
        mScanItems.add(new ScanItem(tag, value, result, attempts, elapsedMillis));
    }

    public synchronized List<ScanItem> getScanItems() {
        return Collections.unmodifiableList(new ArrayList<>(mScanItems));
    }

    public IBiometricConfig getBiometricFacialConfig() {
        return workItemListItem;
    }

    /** Data read from a document, by name, e.g. "eVaccinationCertificate"; null when none. */
    public Object getAdditionalData(String key) {
        return mAdditionalData.get(key);
    }

    public void setAdditionalData(String key, Object value) {
        mAdditionalData.put(key, value);
    }

    /** The identity number of the person identified, from the first of their records that has one; null when none. */
    public String getPersonIdentifier() {
        String[] identifiers = {
                Credential == null ? null : Credential.PersonIdentificationNumber,
                visitorContract == null ? null : visitorContract.PersonIdentifier,
                userContract == null ? null : userContract.PersonIdentifier,
                visitorRealmContract == null ? null : visitorRealmContract.PersonIdentifier,
                contactContract == null ? null : contactContract.PersonIdentifier,
                regularContract == null ? null : regularContract.PersonIdentifier};
        for (String identifier : identifiers) {
            if (!StringHelper.isNullOrEmpty(identifier)) {
                return identifier;
            }
        }
        return null;
    }
}
