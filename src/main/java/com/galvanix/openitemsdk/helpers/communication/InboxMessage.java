/*
 * Represents one inbox message as a Realm-stored record that can also be passed between Android
 * components as a Parcel. A message is built either from a server JSON object, whose type string
 * is mapped to a tag such as COURTESY, PROMOTIONS or GENERAL, or locally through the Builder on
 * top of the no-argument defaults. Read-side helpers derive values from the stored fields:
 * getCategory turns a missing tag into an empty string, getType combines tag and type into
 * MessageType, and getSubject uses getType for a label when the subject is blank. writeToParcel
 * and the private Parcel constructor must handle the fields in the same order.
 */
package com.galvanix.openitemsdk.helpers.communication;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.galvanix.openitemsdk.helpers.JSONHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class InboxMessage extends RealmObject implements Parcelable {

    /**
     * Tag values stored in messageTag; tagMessage assigns COURTESY, PROMOTIONS or GENERAL, while
     * URGENT can only arrive through setMessageTag or the Builder.
     */
    public final static String TAG_COURTESY = "COURTESY";
    public final static String TAG_URGENT = "URGENT";
    public final static String TAG_PROMOTIONS = "PROMOTIONS";
    public final static String TAG_GENERAL = "GENERAL";

    /**
     * Each string equals the name of the field it refers to, so queries can name fields without
     * literals; renaming a field means updating its constant too.
     */
    public final static String QUERY_FIELD_MESSAGE_TAG = "messageTag";
    public final static String QUERY_FIELD_SUBJECT = "subject";
    public final static String QUERY_FIELD_BODY = "body";
    public final static String QUERY_FIELD_ISREAD = "isRead";
    public final static String QUERY_FIELD_CREATION_DATE = "creationDate";
    public final static String QUERY_FIELD_IS_ACTIVE = "isActive";
    public final static String QUERY_FIELD_MARKED_AS_DELETED = "isMarkedAsDeleted";
    public final static String QUERY_FILED_MESSAGE_GUID = "messageGuid";
    public final static String QUERY_FILED_IS_RECEIVED = "isReceived";

    public final static String DEEP_LINK_SUPPORT_TICKET = "View Ticket";

    /**
     * Realm primary key, so two messages with the same guid refer to the same stored record.
     */
    @PrimaryKey
    public String messageGuid;
    public String subject;
    public String body;
    public String fileURL;
    public String thumbnail;
    public String messageType;
    public String messageTag;
    public Date creationDate;
    public boolean isRead;
    public boolean isActive;
    public boolean isReceived;
    public String responseOptions;
    public String responseOptionSelected;
    public Date lastModifiedDate;
    public boolean isMarkedAsDeleted;
    public String Link1Name;
    public String Link1Url;
    public String Link2Name;
    public String Link2Url;
    /**
     * True after JSON parsing and in the no-argument defaults, so only setSynced(false) marks a
     * message as not yet synced.
     */
    public boolean isSynced;

    /**
     * Derived view of a message computed by getType, not a stored field.
     */
    public enum MessageType {
        ENTRY,
        EXIT,
        AD,
        DEFAULT
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; swapping any two reads would
     * put values into the wrong fields without an error.
     */
    private InboxMessage(Parcel in) {
        this.messageGuid = in.readString();
        this.subject = in.readString();
        this.body = in.readString();
        this.fileURL = in.readString();
        this.thumbnail = in.readString();
        this.messageType = in.readString();
        this.messageTag = in.readString();
        this.Link1Url = in.readString();
        this.Link1Name = in.readString();
        this.Link2Url = in.readString();
        this.Link2Name = in.readString();
        this.responseOptions = in.readString();
        this.responseOptionSelected = in.readString();
        long lastModified = in.readLong();
        // -1 is the marker writeToParcel uses for a null date, so a null date comes back as null
        // instead of the epoch.
        this.lastModifiedDate = lastModified == -1 ? null : new Date(lastModified);
        long created = in.readLong();
        this.creationDate = created == -1 ? null : new Date(created);
        this.isRead = in.readByte() != 0;
        this.isReceived = in.readByte() != 0;
        this.isMarkedAsDeleted = in.readByte() != 0;
        this.isActive = in.readByte() != 0;
        this.isSynced = in.readByte() != 0;
    }

    /**
     * Defaults for locally built messages; messageTag, Link2Name and Link2Url are left null, so
     * getCategory returns "" until a tag is set.
     */
    public InboxMessage() {
        this.messageGuid = "";
        this.subject = "";
        this.body = "";
        this.fileURL = "";
        this.thumbnail = "";
        this.messageType = "";
        this.creationDate = new Date();
        this.isRead = false;
        this.isActive = true;
        this.isReceived = false;
        this.responseOptions = "";
        this.responseOptionSelected = "";
        this.lastModifiedDate = new Date();
        this.isMarkedAsDeleted = false;
        this.Link1Name = "";
        this.Link1Url = "";
        this.isSynced = true;
    }

    /**
     * Does not call the no-argument constructor, so any field not set here, such as a link whose
     * key is missing, stays null.
     */
    public InboxMessage(JSONObject oMessage) throws JSONException {
        this.setMessageGuid(JSONHelper.getString(oMessage, "ContactMessageGuid"));
        this.setSubject(JSONHelper.getString(oMessage, "Subject"));
        this.setBody(JSONHelper.getString(oMessage, "Body"));
        this.setFileURL(JSONHelper.getString(oMessage, "FileUrl"));
        this.setMessageType(JSONHelper.getString(oMessage, "MessageType"));
        this.setThumbnail(JSONHelper.getString(oMessage, "Thumbnail"));
        this.setCreationDate(JSONHelper.getDate(oMessage, "CreationDate"));
        this.setLastModifiedDate(JSONHelper.getDate(oMessage, "LastModifiedDate"));
        // These use org.json getters directly, so a missing Read, Received, ResponseOptions or
        // ResponseOptionSelected key throws JSONException out of the constructor.
        this.setRead(oMessage.getBoolean("Read"));
        this.setReceived(oMessage.getBoolean("Received"));
        this.setResponseOptions(oMessage.getString("ResponseOptions"));
        this.setResponseOptionSelected(oMessage.getString("ResponseOptionSelected"));
        // Must run after setMessageType, since it reads the messageType field set above.
        this.setMessageTag(tagMessage(messageType));
        this.setMarkedAsDeleted(false);
        // Passes true as the fallback for the Active flag.
        this.setActive(JSONHelper.getBoolean(oMessage, "Active", true));

        // Each link key is optional: a missing key only logs at debug level and leaves that field
        // unset, and the four blocks are independent so one failure does not skip the others.
        try {
            this.setLink1Name(oMessage.getString("Link1Name"));
        } catch (Exception eLink) {
            Log.d("InboxMessage", "Link1Name: " + eLink.toString());
        }

        try {
            this.setLink1Url(oMessage.getString("Link1Url"));
        } catch (Exception eLink) {
            Log.d("InboxMessage", "Link1Url: " + eLink.toString());
        }

        try {
            this.setLink2Name(oMessage.getString("Link2Name"));
        } catch (Exception eLink) {
            Log.d("InboxMessage", "Link2Name: " + eLink.toString());
        }

        try {
            this.setLink2Url(oMessage.getString("Link2Url"));
        } catch (Exception eLink) {
            Log.d("InboxMessage", "Link2Url: " + eLink.toString());
        }

        setSynced(true);
    }

    /**
     * Maps a server type string to a tag after upper-casing and trimming, so " promotion " and
     * "Promotions" both give PROMOTIONS, and "enter" or "exit" give COURTESY.
     */
    private String tagMessage(String messageType) {

        // Stays null for any type not listed, such as "AD", leaving the message without a tag;
        // getCategory then reports "".
        String messageTag = null;
        switch (messageType.toUpperCase().trim()) {
            case "ENTER":
                messageTag = InboxMessage.TAG_COURTESY;
                break;
            case "EXIT":
                messageTag = InboxMessage.TAG_COURTESY;
                break;
            case "NEWSLETTERS":
                messageTag = InboxMessage.TAG_GENERAL;
                break;
            case "GOLF":
                messageTag = InboxMessage.TAG_GENERAL;
                break;
            case "BULK":
                messageTag = InboxMessage.TAG_GENERAL;
                break;
            case "PROMOTIONS":
                messageTag = InboxMessage.TAG_PROMOTIONS;
                break;
            case "PROMOTION":
                messageTag = InboxMessage.TAG_PROMOTIONS;
                break;

            case "PANIC MEDICAL":
                messageTag = InboxMessage.TAG_GENERAL;
                break;
            case "PANIC":
                messageTag = InboxMessage.TAG_GENERAL;
                break;
            case "EMERGENCY":
                messageTag = InboxMessage.TAG_GENERAL;
                break;
            case "OTP" :
                messageTag = InboxMessage.TAG_GENERAL;
                break;

        }

        return messageTag;
    }

    public String getMessageGuid() {
        return messageGuid;
    }

    public void setMessageGuid(String messageGuid) {
        this.messageGuid = messageGuid;
    }

    /**
     * Fallback only applies when the stored subject is null or whitespace: a COURTESY message of
     * type "Enter" gives "Visitor Entry", any other COURTESY type gives "Visitor Exit", and
     * everything else gives "".
     */
    public String getSubject() {
        String subject = this.subject;

        if (subject == null || subject.trim().equalsIgnoreCase("")) {
            switch (getType()) {
                case ENTRY:
                    subject = "Visitor Entry";
                    break;
                case EXIT:
                    subject = "Visitor Exit";
                    break;
                default:
                    subject = "";
                    break;
            }
        }
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getFileURL() {
        return fileURL;
    }

    public void setFileURL(String fileURL) {
        this.fileURL = fileURL;
    }

    public String getMessageTag() {
        return this.messageTag;
    }

    public void setMessageTag(String messageTag) {
        this.messageTag = messageTag;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getResponseOptions() {
        return responseOptions;
    }

    public void setResponseOptions(String responseOptions) {
        this.responseOptions = responseOptions;
    }

    public String getResponseOptionSelected() {
        return responseOptionSelected;
    }

    public void setResponseOptionSelected(String responseOptionSelected) {
        this.responseOptionSelected = responseOptionSelected;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    /**
     * Returns a fresh current time when no date is stored, without saving it, so repeated calls on
     * such a message give different values.
     */
    public Date getCreationDate() {
        if (this.creationDate != null) {
            return creationDate;
        } else {
            return new Date();
        }
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getLink1Name() {
        return Link1Name;
    }

    public void setLink1Name(String link1Name) {
        Link1Name = link1Name;
    }

    public String getLink1Url() {
        return Link1Url;
    }

    public void setLink1Url(String link1Url) {
        Link1Url = link1Url;
    }

    public String getLink2Name() {
        return Link2Name;
    }

    public void setLink2Name(String link2Name) {
        Link2Name = link2Name;
    }

    public String getLink2Url() {
        return Link2Url;
    }

    public void setLink2Url(String link2Url) {
        Link2Url = link2Url;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setSynced(boolean synced) {
        this.isSynced = synced;
    }

    // Realm's accessors of the stored fields, without getSubject's fallback.
    public String realmGet$subject() {
        return subject;
    }

    public String realmGet$body() {
        return body;
    }

    public String realmGet$fileURL() {
        return fileURL;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        this.isRead = read;
    }

    public boolean isReceived() {
        return isReceived;
    }

    public void setReceived(boolean received) {
        this.isReceived = received;
    }

    public boolean isMarkedAsDeleted() {
        return isMarkedAsDeleted;
    }

    public void setMarkedAsDeleted(boolean markedAsDeleted) {
        this.isMarkedAsDeleted = markedAsDeleted;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    /**
     * Courtesy messages split on the raw type: "Enter" in any case gives ENTRY and every other
     * courtesy type, such as "EXIT", gives EXIT; a PROMOTIONS tag gives AD and all remaining tags,
     * including GENERAL and none, give DEFAULT.
     */
    public MessageType getType() {
        if (InboxMessage.TAG_COURTESY.equalsIgnoreCase(getCategory())) {
            getBody();

            if (getMessageType().equalsIgnoreCase("Enter"))
                return MessageType.ENTRY;
            else
                return MessageType.EXIT;
        } else if (InboxMessage.TAG_PROMOTIONS.equalsIgnoreCase(getCategory())) {
            return MessageType.AD;
        }

        return MessageType.DEFAULT;
    }

    /**
     * Normalises a null or empty tag to "", so callers can compare with equalsIgnoreCase without a
     * null check.
     */
    public String getCategory() {
        String sMessageTag = getMessageTag();
        if (StringHelper.isNullOrEmpty(sMessageTag)) {
            return "";
        }

        return sMessageTag;
    }

    /**
     * An attachment exists exactly when fileURL is non-empty according to StringHelper.
     */
    public boolean hasAttachment() {
        if (StringHelper.isNullOrEmpty(getFileURL())) {
            return false;
        }

        return true;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings first, then the two dates as epoch milliseconds with -1 for null, then five booleans
     * as single bytes (1 true, 0 false); the Parcel constructor reads them back in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.messageGuid);
        dest.writeString(this.subject);
        dest.writeString(this.body);
        dest.writeString(this.fileURL);
        dest.writeString(this.thumbnail);
        dest.writeString(this.messageType);
        dest.writeString(this.messageTag);
        dest.writeString(this.Link1Url);
        dest.writeString(this.Link1Name);
        dest.writeString(this.Link2Url);
        dest.writeString(this.Link2Name);
        dest.writeString(this.responseOptions);
        dest.writeString(this.responseOptionSelected);
        dest.writeLong(this.lastModifiedDate != null ? this.lastModifiedDate.getTime() : -1);
        dest.writeLong(this.creationDate != null ? this.creationDate.getTime() : -1);
        dest.writeByte((byte) (this.isRead ? 1 : 0));
        dest.writeByte((byte) (this.isReceived ? 1 : 0));
        dest.writeByte((byte) (this.isMarkedAsDeleted ? 1 : 0));
        dest.writeByte((byte) (this.isActive ? 1 : 0));
        dest.writeByte((byte) (this.isSynced ? 1 : 0));
    }

    /**
     * Android looks up this static field by name to rebuild messages from a Parcel.
     */
    public static final Parcelable.Creator<InboxMessage> CREATOR = new Parcelable.Creator<InboxMessage>() {
        public InboxMessage createFromParcel(Parcel source) {
            return new InboxMessage(source);
        }

        public InboxMessage[] newArray(int size) {
            return new InboxMessage[size];
        }
    };

    /**
     * Wraps a single instance from the no-argument constructor; each setter changes it in place
     * and returns the builder for chaining.
     */
    public static class Builder {
        private InboxMessage mInstance;

        public Builder(String messageGuid) {
            mInstance = new InboxMessage();

            mInstance.setMessageGuid(messageGuid);
        }

        public Builder setMessageType(String type) {
            mInstance.setMessageType(type);
            return this;
        }

        public Builder setSubject(String subject) {
            mInstance.setSubject(subject);
            return this;
        }

        public Builder setBody(String message) {
            mInstance.setBody(message);
            return this;
        }

        public Builder setFileURL(String fileURL) {
            mInstance.setFileURL(fileURL);
            return this;
        }

        public Builder setThumbnail(String thumbnail) {
            mInstance.setThumbnail(thumbnail);
            return this;
        }

        public Builder setRead(boolean state) {
            mInstance.setRead(state);
            return this;
        }

        public Builder setResponseOptions(String responseOptions) {
            mInstance.setResponseOptions(responseOptions);
            return this;
        }

        public Builder setCreationDate(Date date) {
            mInstance.setCreationDate(date);
            return this;
        }

        /**
         * Sets messageTag directly, bypassing tagMessage, so any tag value can be given, including
         * URGENT.
         */
        public Builder setCategory(String messageTag) {
            mInstance.setMessageTag(messageTag);
            return this;
        }

        /**
         * Returns the same instance held by the builder, so later builder calls still change the
         * returned message.
         */
        public InboxMessage build() {
            return mInstance;
        }
    }
}
