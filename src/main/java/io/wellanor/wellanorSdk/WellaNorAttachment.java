/*
 * Models an API attachment as a Gson-mapped, Parcelable WellaNorObject. Fields are filled from
 * JSON through the SerializedName keys or restored from a Parcel. Identity is the id alone, so
 * equals and hashCode agree across copies. Each remove, removeMeta and update overload here is
 * overridden to throw. The download URL comes from the shared WellaNorClient instance's configured
 * server URL plus a session JWT.
 */
package io.wellanor.wellanorSdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.wellanor.wellanorSdk.exceptions.WellaNorException;
import io.wellanor.wellanorSdk.interfaces.WellaNorRemoveCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorUpdateCallback;

import java.util.List;
import java.util.Map;

/**
 * Encapsulates an attachment from the API. Attachments cannot be removed,
 * updated or given meta data.
 */
@SuppressWarnings("WeakerAccess")
public class WellaNorAttachment extends WellaNorObject<WellaNorAttachment> {

    @SerializedName("id")
    public String id;

    @SerializedName("filename")
    public String name;

    @SerializedName("content_type")
    public String contentType;

    @SerializedName("size")
    public long size;

    @SerializedName("thumbnail_url")
    public String thumbnailUrl;

    @SerializedName("created_at")
    public String createdAt;

    @SerializedName("user")
    public WellaNorUser user;

    public WellaNorAttachment() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other misreads every later field.
     */
    private WellaNorAttachment(Parcel parcel) {
        // Chains to the no-argument constructor, so any setup there also applies to unparcelled
        // instances.
        this();
        this.id = parcel.readString();
        this.name = parcel.readString();
        this.contentType = parcel.readString();
        this.size = parcel.readLong();
        this.thumbnailUrl = parcel.readString();
        this.createdAt = parcel.readString();
        // Passes WellaNorUser's class loader so the nested Parcelable can be resolved.
        this.user = parcel.readParcelable(WellaNorUser.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(object instanceof WellaNorAttachment)) {
            return false;
        }
        WellaNorAttachment attachment = (WellaNorAttachment) object;
        // Attachments with the same id are equal even when their other fields differ.
        return this.id.equals(attachment.id);
    }

    public String getAttachmentDownloadUrl() {
        // Calls createSessionJwt on every call, so each URL carries the token produced at that
        // moment.
        return GenerateAttachmentDownloadUrl(id);
    }

    @Override
    public int hashCode() {
        // Hashes the id alone to stay consistent with equals.
        return this.id.hashCode();
    }

    /**
     * This and every mutating override below throw an unchecked RuntimeException, not
     * WellaNorException, so catch blocks for WellaNorException miss them.
     */
    @Override
    public void remove() throws WellaNorException {
        throw new RuntimeException("Removal is currently unsupported for attachments.");
    }

    @Override
    public void remove(WellaNorRemoveCallback<WellaNorAttachment> callback) {
        throw new RuntimeException("Removal is currently unsupported for attachments.");
    }

    @Override
    public WellaNorAttachment removeMeta(String key) throws WellaNorException {
        throw new RuntimeException("Meta data is currently unsupported for attachments.");
    }

    @Override
    public WellaNorAttachment removeMeta(List<String> key) throws WellaNorException {
        throw new RuntimeException("Meta data is currently unsupported for attachments.");
    }

    @Override
    public void removeMeta(String key, WellaNorUpdateCallback<WellaNorAttachment> callback) {
        throw new RuntimeException("Meta data is currently unsupported for attachments.");
    }

    @Override
    public void removeMeta(List<String> key, WellaNorUpdateCallback<WellaNorAttachment> callback) {
        throw new RuntimeException("Meta data is currently unsupported for attachments.");
    }

    @Override
    public WellaNorAttachment update(String key, Object value) throws WellaNorException {
        throw new RuntimeException("Updates are currently unsupported for attachments.");
    }

    @Override
    public WellaNorAttachment update(Map<String, Object> value) throws WellaNorException {
        throw new RuntimeException("Updates are currently unsupported for attachments.");
    }

    @Override
    public void update(String key, Object value, WellaNorUpdateCallback<WellaNorAttachment> callback) {
        throw new RuntimeException("Updates are currently unsupported for attachments.");
    }

    @Override
    public void update(Map<String, Object> data, WellaNorUpdateCallback<WellaNorAttachment> callback) {
        throw new RuntimeException("Updates are currently unsupported for attachments.");
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.id);
        out.writeString(this.name);
        out.writeString(this.contentType);
        out.writeLong(this.size);
        out.writeString(this.thumbnailUrl);
        out.writeString(this.createdAt);
        // Written last, matching the readParcelable call that ends the Parcel constructor.
        out.writeParcelable(this.user, flags);
    }

    /**
     * Android finds this public static CREATOR field by name when it unparcels an attachment.
     */
    public static final Parcelable.Creator<WellaNorAttachment> CREATOR = new Parcelable.Creator() {
        @Override
        public WellaNorAttachment createFromParcel(Parcel parcel) {
            return new WellaNorAttachment(parcel);
        }

        @Override
        public WellaNorAttachment[] newArray(int size) {
            // Returns an array of nulls, sized as the Parcel framework requests.
            return new WellaNorAttachment[size];
        }
    };

    /**
     * Joins the server URL, "attachments/", the id, "?token=" and a session JWT, e.g. id a1 gives
     * <server>attachments/a1?token=<jwt>. The parts are joined with no separator, so the
     * configured server URL supplies any trailing slash.
     */
    public static String GenerateAttachmentDownloadUrl(String id) {
        WellaNorClient client = WellaNorClient.getInstance();
        return client.getConfiguration().getServerUrl() + "attachments/" + id + "?token="
                + client.getRequestManager().createSessionJwt();
    }
}
