/*
 * Models a user as returned by the API, with fields filled by Gson through their SerializedName
 * keys and packed into an Android Parcel in a fixed order. The messaging, fetch, update and meta
 * methods hold no server logic: each builds its arguments and hands itself to the WellaNorClient
 * singleton. Most come in two forms, a blocking one that returns the result or throws
 * WellaNorException, and one that reports through a callback. Updates pass through a whitelist
 * that drops keys the user may not change. Two users are equal when their ids match ignoring case,
 * and removal is refused.
 */
package io.wellanor.wellanorSdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.wellanor.wellanorSdk.exceptions.WellaNorException;
import io.wellanor.wellanorSdk.interfaces.WellaNorCreateCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorFetchCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorRemoveCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorUpdateCallback;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A user as returned by the API and passed between Android components as a Parcelable. Every
 * server call goes through the WellaNorClient singleton and passes this instance.
 */
public class WellaNorUser extends WellaNorObject<WellaNorUser> {

    /**
     * These are the keys accepted by update; name, email and data also name the matching JSON
     * fields below, while the three password keys exist only for updates.
     */
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_EMAIL = "email";
    public static final String PROPERTY_PASSWORD = "password";
    public static final String PROPERTY_PASSWORD_CONFIRMATION = "password_confirmation";
    public static final String PROPERTY_CURRENT_PASSWORD = "current_password";
    public static final String PROPERTY_DATA = "data";

    @SerializedName("id")
    public String id;

    @SerializedName("pending")
    public boolean isPending;

    @SerializedName("external_id")
    public String externalId;

    @SerializedName("app_admin")
    public boolean isTeamAdmin;

    @SerializedName(WellaNorUser.PROPERTY_NAME)
    public String name;

    @SerializedName(WellaNorUser.PROPERTY_EMAIL)
    public String email;

    @SerializedName("avatar_url")
    public String avatarUrl;

    @SerializedName(WellaNorUser.PROPERTY_DATA)
    public WellaNorUserData data;

    public WellaNorUser() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, which differs from the
     * declaration order; changing one method without the other corrupts every field after the
     * change.
     */
    protected WellaNorUser(Parcel in) {
        this();
        this.id = in.readString();
        this.externalId = in.readString();
        // Booleans travel as ints, and any positive value reads back as true.
        this.isPending = in.readInt() > 0;
        this.isTeamAdmin = in.readInt() > 0;
        this.name = in.readString();
        this.email = in.readString();
        this.avatarUrl = in.readString();
        // readMap fills an existing map, so data is created first.
        this.data = new WellaNorUserData();
        in.readMap(this.data, WellaNorUserData.class.getClassLoader());
    }

    /**
     * Shallow copy: data refers to the same map, so changing entries on the copy changes the
     * original as well.
     */
    public WellaNorUser(WellaNorUser other) {
        this.id = other.id;
        this.isPending = other.isPending;
        this.externalId = other.externalId;
        this.isTeamAdmin = other.isTeamAdmin;
        this.name = other.name;
        this.email = other.email;
        this.avatarUrl = other.avatarUrl;
        this.data = other.data;
    }

    /**
     * Filters a single key: data passes only with a Map value, the five writable keys pass as
     * given, and anything else yields an empty map. Example: update("avatar_url", x) and
     * update("data", "text") both send an empty map to updateUser.
     */
    private Map<String, Object> getPropertyMap(String key, Object value) {
        Map<String, Object> result = new HashMap<String, Object>();
        if (WellaNorUser.PROPERTY_DATA.equals(key)) {
            if (value instanceof Map<?, ?>) {
                result.put(WellaNorUser.PROPERTY_DATA, value);
            }
        } else if (this.isModifiableProperty(key)) {
            result.put(key, value);
        }
        return result;
    }

    /**
     * Filters a whole map: data is kept only when its value is a Map, and then each writable key
     * is copied. Example: {name: "Ann", id: "7", data: {k: 1}} becomes {name: "Ann", data: {k:
     * 1}}, with id dropped. Because data is not in the writable list, the loop never re-adds a
     * non-map value.
     */
    private Map<String, Object> getPropertyMap(Map<String, Object> update) {
        Map<String, Object> result = new HashMap<String, Object>();
        if (update.containsKey(WellaNorUser.PROPERTY_DATA)) {
            Object data = update.get(WellaNorUser.PROPERTY_DATA);
            if (data instanceof Map<?, ?>) {
                result.put(WellaNorUser.PROPERTY_DATA, data);
            }
        }
        for (String key : update.keySet()) {
            if (this.isModifiableProperty(key)) {
                result.put(key, update.get(key));
            }
        }
        return result;
    }

    /**
     * Lists the writable keys other than data, which both getPropertyMap methods handle separately
     * because its value must be a Map.
     */
    private boolean isModifiableProperty(String property) {
        return WellaNorUser.PROPERTY_NAME.equals(property)
            || WellaNorUser.PROPERTY_EMAIL.equals(property)
            || WellaNorUser.PROPERTY_PASSWORD.equals(property)
            || WellaNorUser.PROPERTY_PASSWORD_CONFIRMATION.equals(property)
            || WellaNorUser.PROPERTY_CURRENT_PASSWORD.equals(property);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel, hence 0.
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        // Requires a non-null id on this object; ids are compared ignoring case, and anything that
        // is not a WellaNorUser is unequal.
        if (other != null && other instanceof WellaNorUser) {
            return id.equalsIgnoreCase(((WellaNorUser) other).id);
        } else {
            return false;
        }
    }

    public WellaNorUserData fetchUserData() throws WellaNorException {
        // Fetches the whole user anew and returns only its data; this object's own fields are left
        // as they were.
        return WellaNorClient.getInstance().getUser(this.id).data;
    }

    public void fetchUserData(WellaNorFetchCallback<WellaNorUserData> fetchCallback) {
        WellaNorClient.getInstance().getUser(this.id, new WellaNorFetchCallback<WellaNorUser>() {
            @Override
            public void onFetchComplete(WellaNorUser user, WellaNorException e) {
                // Passes the fetched data on success, or null data together with the error.
                if (e == null) {
                    fetchCallback.onFetchComplete(user.data, null);
                } else {
                    fetchCallback.onFetchComplete(null, e);
                }
            }
        });
    }

    /**
     * Pages through the user's messages using a limit and a cursor; the client performs the
     * request.
     */
    public WellaNorUserMessageResponse getMessages(int messageLimit, String cursor) throws WellaNorException {
        return WellaNorClient.getInstance().getUserMessages(this, messageLimit, cursor);
    }

    public void getMessages(int messageLimit, String cursor, WellaNorFetchCallback<WellaNorUserMessageResponse> fetchCallback) {
        WellaNorClient.getInstance().getUserMessages(this, messageLimit, cursor, fetchCallback);
    }

    @Override
    public int hashCode() {
        // Hashes the id as stored, so id must not be null.
        return this.id.hashCode();
    }

    public WellaNorMessage postAttachment(File attachment) throws WellaNorException {
        return WellaNorClient.getInstance().postAttachmentToUser(attachment, this);
    }

    public void postAttachment(File attachment, WellaNorCreateCallback<WellaNorMessage> createCallback) {
        WellaNorClient.getInstance().postAttachmentToUser(attachment, this, createCallback);
    }

    public WellaNorMessage postLocationMessage(String message, double latitude, double longitude) throws WellaNorException {
        // Builds {"location": {"latitude": ..., "longitude": ...}} as the message data and posts
        // it with type "location"; the callback variant below builds the same map.
        Map<String, Double> locationData = new HashMap<String, Double>();
        locationData.put("latitude", latitude);
        locationData.put("longitude", longitude);
        Map<String, Object> messageData = new HashMap<String, Object> ();
        messageData.put("location", locationData);
        return WellaNorClient.getInstance().postMessageToUser("location", message, messageData, this);
    }

    public void postLocationMessage(String message, double latitude, double longitude, WellaNorCreateCallback<WellaNorMessage> createCallback) {
        Map<String, Double> locationData = new HashMap<String, Double>();
        locationData.put("latitude", latitude);
        locationData.put("longitude", longitude);
        Map<String, Object> messageData = new HashMap<String, Object> ();
        messageData.put("location", locationData);
        WellaNorClient.getInstance().postMessageToUser("location", message, messageData, this, createCallback);
    }

    public WellaNorMessage postMessage(String message) throws WellaNorException {
        // Plain posts use message type "text"; the overloads differ only in extra data and in
        // blocking versus callback delivery.
        return WellaNorClient.getInstance().postMessageToUser("text", message, this);
    }

    public WellaNorMessage postMessage(String message, Map<String, Object> data) throws WellaNorException {
        return WellaNorClient.getInstance().postMessageToUser("text", message, data, this);
    }

    public void postMessage(String message, WellaNorCreateCallback<WellaNorMessage> createCallback) {
        WellaNorClient.getInstance().postMessageToUser("text", message, this, createCallback);
    }

    public void postMessage(String message, Map<String, Object> data, WellaNorCreateCallback<WellaNorMessage> createCallback) {
        WellaNorClient.getInstance().postMessageToUser("text", message, data, this, createCallback);
    }

    @Override
    public void remove() throws WellaNorException {
        // Throws an unchecked RuntimeException rather than WellaNorException, so handlers catching
        // only the checked type will not see it.
        throw new RuntimeException("Removal is currently unsupported for users.");
    }

    @Override
    public void remove(WellaNorRemoveCallback<WellaNorUser> removeCallback) {
        // The callback variant also throws at once and never invokes the callback.
        throw new RuntimeException("Removal is currently unsupported for users.");
    }

    @Override
    public WellaNorUser removeMeta(String key) throws WellaNorException {
        // Meta removal passes this user and the key or keys to the client, and returns the user
        // that the client gives back.
        return WellaNorClient.getInstance().removeUserMeta(this, key);
    }

    @Override
    public WellaNorUser removeMeta(List<String> keys) throws WellaNorException {
        return WellaNorClient.getInstance().removeUserMeta(this, keys);
    }

    @Override
    public void removeMeta(String key, WellaNorUpdateCallback<WellaNorUser> updateCallback) {
        WellaNorClient.getInstance().removeUserMeta(this, key, updateCallback);
    }

    @Override
    public void removeMeta(List<String> keys, WellaNorUpdateCallback<WellaNorUser> updateCallback) {
        WellaNorClient.getInstance().removeUserMeta(this, keys, updateCallback);
    }

    @Override
    public WellaNorUser update(String key, Object value) throws WellaNorException {
        // Only whitelisted keys reach the server; an unknown key is dropped silently, and
        // updateUser is still called, with an empty map.
        return WellaNorClient.getInstance().updateUser(this, getPropertyMap(key, value));
    }

    @Override
    public WellaNorUser update(Map<String, Object> update) throws WellaNorException {
        return WellaNorClient.getInstance().updateUser(this, getPropertyMap(update));
    }

    @Override
    public void update(String key, Object value, WellaNorUpdateCallback<WellaNorUser> updateCallback) {
        WellaNorClient.getInstance().updateUser(this, getPropertyMap(key, value), updateCallback);
    }

    @Override
    public void update(Map<String, Object> update, WellaNorUpdateCallback<WellaNorUser> updateCallback) {
        WellaNorClient.getInstance().updateUser(this, getPropertyMap(update), updateCallback);
    }

    public WellaNorUser updateAvatar(File avatar) throws WellaNorException {
        // Uploads the file as the new avatar through the client and returns the user it gives
        // back.
        return WellaNorClient.getInstance().updateUserAvatar(this, avatar);
    }

    public void updateAvatar(File avatar, WellaNorUpdateCallback<WellaNorUser> updateCallback) {
        WellaNorClient.getInstance().updateUserAvatar(this, avatar, updateCallback);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: id, externalId, isPending,
        // isTeamAdmin, name, email, avatarUrl, data.
        dest.writeString(this.id);
        dest.writeString(this.externalId);
        dest.writeInt(this.isPending ? 1 : 0);
        dest.writeInt(this.isTeamAdmin ? 1 : 0);
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeString(this.avatarUrl);
        dest.writeMap(this.data);
    }

    /**
     * Required by Parcelable; rebuilds users through the Parcel constructor.
     */
    public static final Parcelable.Creator<WellaNorUser> CREATOR = new Parcelable.Creator<WellaNorUser>() {
        @Override
        public WellaNorUser createFromParcel(Parcel in) {
            return new WellaNorUser(in);
        }

        @Override
        public WellaNorUser[] newArray(int size) {
            return new WellaNorUser[size];
        }
    };
}
