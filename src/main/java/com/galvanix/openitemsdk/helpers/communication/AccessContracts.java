/*
 * Holds one checkpoint as a Realm record, filled either from the server's JSON by fromJSON or
 * locally through Builder. The scan-state fields are not part of the server record. They stay at
 * their defaults until the setters write them, and the getters read them back. isBLECheckPoint,
 * isBLEOnlyCheckpoint and isOnlineCheckpoint classify the checkpoint by comparing CheckpointType
 * with the type constants.
 */
package com.galvanix.openitemsdk.helpers.communication;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * A checkpoint ("remote") the contact may open, as the server lists it, with what the last
 * Bluetooth scan saw of it (Rssi, MacAddress, Active, LastSeen, Description).
 */
public class AccessContracts extends RealmObject {

    /** Checkpoint types opened over Bluetooth; GateMagicGate is opened over Bluetooth only. */
    public static final String[] BT_CHECKPOINT_TYPES = { "gc_GateBT", "GateMagicGate" };
    /**
     * This value is also listed in BT_CHECKPOINT_TYPES, so a GateMagicGate checkpoint answers true
     * to both isBLECheckPoint and isBLEOnlyCheckpoint; renaming it in one place but not the other
     * splits the two checks.
     */
    public static final String BT_ONLY_CHECKPOINT_TYPE = "GateMagicGate";
    /** Checkpoint type opened through the server only. */
    public static final String ONLINE_CHECKPOINT_TYPE = "gc_Gate";

    //region REST Mapping
    @PrimaryKey
    public String CheckpointGUID;
    public String Barcode;
    public String CheckpointName;
    public String CheckpointType;
    public String ShortName;
    public String SerialNo;
    public String BarcodeHash;
    public String Image;
    public int Relay;
    public int SignalThreshold;
    public int AutoTriggerThreshold;
    public boolean AutoTrigger;
    public boolean Strict;
    /**
     * A contract built here or by Builder starts visible; fromJSON keeps the same default when the
     * key is absent.
     */
    public boolean Visible = true;
    //endregion

    //region Scan state
    public int Rssi;
    /**
     * Neither fromJSON nor the server list sets these scan fields; Builder sets only Rssi. The
     * rest stay null, false or 0 until the setters below are called.
     */
    public String MacAddress;
    public String Description;
    public boolean Active;
    public long LastSeen;
    //endregion

    public AccessContracts() {
    }

    /** A checkpoint of the server's list. */
    public static AccessContracts fromJSON(JSONObject json) {
        AccessContracts contract = new AccessContracts();
        // Passing null as the fallback leaves a missing key as null rather than an empty string,
        // so these string fields, the primary key included, can be null.
        contract.CheckpointGUID = json.optString("CheckpointGUID", null);
        contract.Barcode = json.optString("Barcode", null);
        contract.CheckpointName = json.optString("CheckpointName", null);
        contract.CheckpointType = json.optString("CheckpointType", null);
        contract.ShortName = json.optString("ShortName", null);
        contract.SerialNo = json.optString("SerialNo", null);
        contract.BarcodeHash = json.optString("BarcodeHash", null);
        contract.Image = json.optString("Image", null);
        // optInt and optBoolean without a fallback give 0 and false for a missing or unconvertible
        // value; for example, a record without Relay yields Relay 0.
        contract.Relay = json.optInt("Relay");
        contract.SignalThreshold = json.optInt("SignalThreshold");
        contract.AutoTriggerThreshold = json.optInt("AutoTriggerThreshold");
        contract.AutoTrigger = json.optBoolean("AutoTrigger");
        contract.Strict = json.optBoolean("Strict");
        // An explicit fallback of true is used so that a checkpoint the server sends without
        // Visible stays visible.
        contract.Visible = json.optBoolean("Visible", true);
        return contract;
    }

    /**
     * Builds one contract in place. build returns that same instance every time, so a setter
     * called after build still changes the object already returned.
     */
    public static class Builder {

        private final AccessContracts mContract = new AccessContracts();

        /**
         * The GUID is the only value the constructor requires. Every other field keeps its default
         * unless a setter is called.
         */
        public Builder(String checkpointGUID) {
            mContract.CheckpointGUID = checkpointGUID;
        }

        public Builder setName(String name) {
            mContract.CheckpointName = name;
            return this;
        }

        public Builder setBarcode(String barcode) {
            mContract.Barcode = barcode;
            return this;
        }

        public Builder setType(String type) {
            mContract.CheckpointType = type;
            return this;
        }

        public Builder setRssi(int rssi) {
            mContract.Rssi = rssi;
            return this;
        }

        public AccessContracts build() {
            return mContract;
        }
    }

    //region Getters
    public String getBarcode() {
        return Barcode;
    }

    public String getCheckpointName() {
        return CheckpointName;
    }

    public String getCheckpointType() {
        return CheckpointType;
    }

    public String getDescription() {
        return Description;
    }

    public String getShortName() {
        return ShortName;
    }

    public String getSerialNo() {
        return SerialNo;
    }

    public String getMacAddress() {
        return MacAddress;
    }

    public String getBarcodeHash() {
        return BarcodeHash;
    }

    /**
     * Reads the stored scan value, which is 0 until setRssi is called.
     */
    public int getRSSI() {
        return Rssi;
    }

    public int getSignalThreshold() {
        return SignalThreshold;
    }

    public int getAutoTriggerThreshold() {
        return AutoTriggerThreshold;
    }

    public int getRelay() {
        return Relay;
    }

    public long getLastSeen() {
        return LastSeen;
    }

    public boolean isActive() {
        return Active;
    }

    public boolean isAutoTriggerable() {
        return AutoTrigger;
    }

    public boolean getStrict() {
        return Strict;
    }

    /**
     * The list is wrapped on every call, and the match uses equals, so a null or unknown
     * CheckpointType gives false.
     */
    public boolean isBLECheckPoint() {
        return Arrays.asList(BT_CHECKPOINT_TYPES).contains(CheckpointType);
    }

    /**
     * Calling equals on the constant lets a null CheckpointType give false instead of throwing.
     */
    public boolean isBLEOnlyCheckpoint() {
        return BT_ONLY_CHECKPOINT_TYPE.equals(CheckpointType);
    }

    public boolean isOnlineCheckpoint() {
        return ONLINE_CHECKPOINT_TYPE.equals(CheckpointType);
    }
    //endregion

    //region Setters
    public void setRssi(int rssi) {
        Rssi = rssi;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setMacAddress(String macAddress) {
        MacAddress = macAddress;
    }

    public void setActive(boolean active) {
        Active = active;
    }

    public void setLastSeen(long lastSeen) {
        LastSeen = lastSeen;
    }
    //endregion

    //region Realm accessors
    public String realmGet$Barcode() {
        return Barcode;
    }

    public String realmGet$CheckpointName() {
        return CheckpointName;
    }

    public String realmGet$CheckpointType() {
        return CheckpointType;
    }

    public String realmGet$Image() {
        return Image;
    }

    public long realmGet$LastSeen() {
        return LastSeen;
    }
    //endregion

    @Override
    public String toString() {
        return "AccessContracts{" + Barcode + ", " + CheckpointName + ", " + CheckpointType + ", rssi=" + Rssi + ", active=" + Active + "}";
    }
}
