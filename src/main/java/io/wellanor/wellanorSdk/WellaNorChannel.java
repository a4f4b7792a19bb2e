package io.wellanor.wellanorSdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import io.wellanor.wellanorSdk.exceptions.WellaNorException;
import io.wellanor.wellanorSdk.interfaces.WellaNorChannelInvitationCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorChannelRequestCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorChannelSubscriptionCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorCreateCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorFetchCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorJoinChannelCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorRemoveCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorUpdateCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorUpdatePermissionsCallback;

import java.io.File;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A WellaNor channel. */
public class WellaNorChannel extends WellaNorObject<WellaNorChannel> {
    /** Traits a channel can have. */
    public enum WellaNorChannelTrait {
        /**
         * These traits are not a JSON field of their own. ChannelJsonDeserializer derives them
         * from the "type", "public" and "managed" fields.
         */
        PUBLIC,
        MANAGED,
        BROADCAST,
    }
    /** Permissions a user can have within a channel. */
    public enum WellaNorChannelPermission {
        /**
         * These are filled from the "admin", "read", "write" and "invited" flags. JOIN comes from
         * "invited", not from a "join" key.
         */
        ADMIN,
        READ,
        WRITE,
        JOIN,
    }
    /** Property keys that may be modified on a channel. */
    public static final String PROPERTY_NAME = "name";
    /**
     * PROPERTY_NAME and these keys are the only ones isModifiableProperty lets through to an
     * update. The first four also name JSON fields that ChannelJsonDeserializer reads.
     */
    public static final String PROPERTY_HAS_NAME = "has_name";
    public static final String PROPERTY_PUBLIC = "public";
    public static final String PROPERTY_MANAGED = "managed";
    public static final String PROPERTY_TYPE = "type";
    /** Channel type values. */
    public static final String TYPE_COMMUNICATION = "communication";
    /**
     * On read, the type is compared to this value ignoring case, and any other value adds no
     * BROADCAST trait. On write, a non-broadcast channel gets TYPE_COMMUNICATION.
     */
    public static final String TYPE_BROADCAST = "broadcast";
    /** A channel is identified by its id. */
    @SerializedName("id") public String id;
    /** The channel's name. */
    @SerializedName("name") public String name;
    /** The channel's priority. */
    @SerializedName("priority") public int priority;
    /** Creation timestamp of the channel. */
    @SerializedName("created_at") public String createdAt;
    /** Last update timestamp of the channel. */
    @SerializedName("updated_at") public String updatedAt;
    /** The channel's image URL, may be null. */
    @SerializedName("image_url") public String imageUrl;
    /** Whether the channel has a name. */
    @SerializedName("has_name") public boolean hasName;
    /** A channel may be direct. */
    @SerializedName("direct") boolean direct;
    /** A channel has an arbitrary set of traits. */
    EnumSet<WellaNorChannelTrait> mTraits;
    /** A user has an arbitrary set of permissions within the channel. */
    EnumSet<WellaNorChannelPermission> mPermissions;
    /** A channel may be subscribed to. */
    @SerializedName("subscribe") public boolean isSubscribed;

    /**
     * Parcel unmarshalling looks for a public static field with exactly this name, so it must not
     * be renamed.
     */
    public static final Parcelable.Creator<WellaNorChannel> CREATOR =
            new Parcelable.Creator<WellaNorChannel>() {
                @Override
                public WellaNorChannel createFromParcel(Parcel in) {
                    return new WellaNorChannel(in);
                }

                @Override
                public WellaNorChannel[] newArray(int size) {
                    return new WellaNorChannel[size];
                }
            };

    /**
     * This leaves mTraits and mPermissions null, so the trait and permission getters and ToJson
     * need those sets assigned first. ChannelJsonDeserializer always assigns them.
     */
    public WellaNorChannel() {
    }

    public static WellaNorChannel FromJson(String channel) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(WellaNorChannel.class, new ChannelJsonDeserializer())
                .create();

        return gson.fromJson(channel, WellaNorChannel.class);
    }

    /**
     * The output uses the keys FromJson reads, so traits and permissions survive a round trip.
     */
    public static String ToJson(WellaNorChannel channel) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(WellaNorChannel.class, new ChannelJsonSerializer())
                .create();

        return gson.toJson(channel);
    }

    /** Construct a channel from another channel */
    public WellaNorChannel(WellaNorChannel channel) {
        // Fields are copied one by one. mTraits and mPermissions are shared with the source rather
        // than copied, so adding to or removing from one channel's set changes the other's.
        this.id = channel.id;
        this.name = channel.name;
        this.hasName = channel.hasName;
        this.imageUrl = channel.imageUrl;
        this.direct = channel.direct;
        this.mTraits = channel.mTraits;
        this.mPermissions = channel.mPermissions;
        this.priority = channel.priority;
        this.createdAt = channel.createdAt;
        this.updatedAt = channel.updatedAt;
        this.isSubscribed = channel.isSubscribed;
    }

    private WellaNorChannel(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them. Adding or moving a
        // field on one side only shifts every later read.
        this();
        id = in.readString();
        name = in.readString();
        priority = in.readInt();
        createdAt = in.readString();
        updatedAt = in.readString();
        // Booleans travel as ints: 1 is true and any other value is false.
        hasName = in.readInt() == 1;
        imageUrl = in.readString();
        direct = in.readInt() == 1;
        // These unchecked casts rely on writeToParcel writing the two sets as Serializable, traits
        // first.
        mTraits = (EnumSet<WellaNorChannelTrait>) in.readSerializable();
        mPermissions = (EnumSet<WellaNorChannelPermission>) in.readSerializable();
        isSubscribed = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Keep this order in step with the Parcel constructor. Booleans are written as 1 or 0
        // because the constructor reads them with readInt.
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeInt(priority);
        parcel.writeString(createdAt);
        parcel.writeString(updatedAt);
        parcel.writeInt(hasName ? 1 : 0);
        parcel.writeString(imageUrl);
        parcel.writeInt(direct ? 1 : 0);
        parcel.writeSerializable(mTraits);
        parcel.writeSerializable(mPermissions);
        parcel.writeInt(isSubscribed ? 1 : 0);
    }

    /** Determine if a channel is equal to another channel by their id string. */
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without touching id.
        if (!(o instanceof WellaNorChannel)) {
            return false;
        }
        // Equality uses only the id; two channels with the same id but other differing fields are
        // equal. this.id must be non-null here.
        return this.id.equals(((WellaNorChannel) o).id);
    }

    /** The hash code of the channel's id. */
    @Override
    public int hashCode() {
        // Hashes the same id that equals compares, so equal channels share a hash code. id must be
        // non-null.
        return this.id.hashCode();
    }

    /** Accept a user's request to join the channel. */
    public WellaNorChannelUser acceptUserRequest(WellaNorUser user)
            throws WellaNorException {
        return WellaNorClient.getInstance().acceptUserRequestForChannel(this, user);
    }

    /** Accept a user's request to join the channel, handling with a {@link WellaNorChannelRequestCallback}. */
    public void acceptUserRequest(WellaNorUser user, final WellaNorChannelRequestCallback handler) {
        WellaNorClient.getInstance().acceptUserRequestForChannel(this, user, handler);
    }

    /** Get a channel's attachments. */
    public PaginatedResponse<List<WellaNorAttachment>> getAttachments(int page,
                                                                        int pageSize)
            throws WellaNorException {
        return WellaNorClient.getInstance().getChannelAttachments(page, pageSize, this);
    }

    /** Get a channel's attachments, handling with a {@link WellaNorFetchCallback}. */
    public void getAttachments(int page, int pageSize,
                               final WellaNorFetchCallback<PaginatedResponse<List<WellaNorAttachment>>> handler) {
        WellaNorClient.getInstance().getChannelAttachments(page, pageSize, this, handler);
    }

    /** Get a paginated list of invitations to a channel. */
    public PaginatedResponse<List<WellaNorChannelUser>> getInvitations(int page,
                                                                         int pageSize)
            throws WellaNorException {
        return WellaNorClient.getInstance().getChannelInvitations(this, page, pageSize);
    }

    /** Get a paginated list of invitations to a channel, handling with a {@link WellaNorFetchCallback}. */
    public void getInvitations(int page,
                               int pageSize,
                               final WellaNorFetchCallback<PaginatedResponse<List<WellaNorChannelUser>>> handler) {
        WellaNorClient.getInstance().getChannelInvitations(this, page, pageSize, handler);
    }

    /** Get a paginated list of messages before a timestamp string. */
    public PaginatedResponse<List<WellaNorMessage>> getMessages(String isoTimestamp, int pageSize)
            throws WellaNorException {
        return WellaNorClient.getInstance().getChannelMessages(this, isoTimestamp, pageSize);
    }

    /** Get a paginated list of messages before a timestamp string, handling with a {@link WellaNorFetchCallback}. */
    public void getMessages(String isoTimestamp, int pageSize,
                            final WellaNorFetchCallback<PaginatedResponse<List<WellaNorMessage>>> handler) {
        WellaNorClient.getInstance().getChannelMessages(this, isoTimestamp, pageSize, handler);
    }

    /** Get a paginated list of pending channel requests. */
    public PaginatedResponse<List<WellaNorChannelUser>> getRequests(int page,
                                                                      int pageSize)
            throws WellaNorException {
        return WellaNorClient.getInstance().getChannelRequests(this, page, pageSize);
    }

    /** Get a paginated list of pending channel requests, handling with a {@link WellaNorFetchCallback}. */
    public void getRequests(int page, int pageSize,
                            final WellaNorFetchCallback<PaginatedResponse<List<WellaNorChannelUser>>> handler) {
        WellaNorClient.getInstance().getChannelRequests(this, page, pageSize, handler);
    }

    /** Get a paginated list of channel users. */
    public PaginatedResponse<List<WellaNorChannelUser>> getUsers(int page,
                                                                   int pageSize)
            throws WellaNorException {
        return WellaNorClient.getInstance().getChannelUsers(this, page, pageSize);
    }

    /** Get a paginated list of channel users, handling with a {@link WellaNorFetchCallback}. */
    public void getUsers(int page, int pageSize,
                         final WellaNorFetchCallback<PaginatedResponse<List<WellaNorChannelUser>>> handler) {
        WellaNorClient.getInstance().getChannelUsers(this, page, pageSize, handler);
    }

    /** Invite a user to a channel. */
    public WellaNorChannelUser inviteUser(WellaNorUser user)
            throws WellaNorException {
        return WellaNorClient.getInstance().inviteUserToChannel(user, this);
    }

    /** Invite a user to a channel, handling with a {@link WellaNorChannelInvitationCallback}. */
    public void inviteUser(WellaNorUser user, final WellaNorChannelInvitationCallback handler) {
        WellaNorClient.getInstance().inviteUserToChannel(user, this, handler);
    }

    /** Invite multiple users to a channel. */
    public List<WellaNorChannelUser> inviteUsers(List<WellaNorUser> users)
            throws WellaNorException {
        return WellaNorClient.getInstance().inviteUsersToChannel(users, this);
    }

    /** Invite multiple users to a channel, handling with a {@link WellaNorChannelInvitationCallback}. */
    public void inviteUsers(List<WellaNorUser> users, final WellaNorChannelInvitationCallback handler) {
        WellaNorClient.getInstance().inviteUsersToChannel(users, this, handler);
    }

    /** Determine if the channel has admin permissions. */
    public boolean isAdmin() {
        // The permission getters report what the current user may do in this channel, as set from
        // the server's flags. They require mPermissions to be non-null.
        return mPermissions.contains(WellaNorChannelPermission.ADMIN);
    }

    /** Determine if the channel is a broadcast channel. */
    public boolean isBroadcast() {
        // The trait getters require mTraits to be non-null.
        return mTraits.contains(WellaNorChannelTrait.BROADCAST);
    }

    /** Determine if the channel is a direct. */
    public boolean isDirect() {
        return direct;
    }

    /** Determine if the channel is joinable. */
    public boolean isJoinable() {
        // JOIN is only set when the server marked the user as "invited".
        return mPermissions.contains(WellaNorChannelPermission.JOIN);
    }

    /** Determine if the channel is managed. */
    public boolean isManaged() {
        return mTraits.contains(WellaNorChannelTrait.MANAGED);
    }

    /** Determine if the channel is public. */
    public boolean isPublic() {
        return mTraits.contains(WellaNorChannelTrait.PUBLIC);
    }

    /** Determine if the channel has read permissions. */
    public boolean isReadPermitted() {
        return mPermissions.contains(WellaNorChannelPermission.READ);
    }

    /** Determine if the channel has write permissions. */
    public boolean isWritePermitted() {
        return mPermissions.contains(WellaNorChannelPermission.WRITE);
    }

    /** Join a channel. */
    public WellaNorChannel join()
            throws WellaNorException {
        return WellaNorClient.getInstance().joinChannel(this);
    }

    /** Join a channel, handling with a {@link WellaNorJoinChannelCallback}. */
    public void join(final WellaNorJoinChannelCallback handler) {
        WellaNorClient.getInstance().joinChannel(this, handler);
    }

    /** Leave a channel. */
    public void leave() throws WellaNorException {
        // Leaving is removal of the current user, the same client call removeUser makes for
        // another user.
        WellaNorUser user = WellaNorClient.getInstance().getCurrentUser();
        WellaNorClient.getInstance().removeUserFromChannel(user, this);
    }

    /** Leave a channel, handling with a {@link WellaNorRemoveCallback}. */
    public void leave(final WellaNorRemoveCallback<WellaNorUser> handler) {
        WellaNorUser user = WellaNorClient.getInstance().getCurrentUser();
        WellaNorClient.getInstance().removeUserFromChannel(user, this, handler);
    }

    /** Post a channel attachment from a {@link File} resource. */
    public WellaNorMessage postAttachment(File file)
            throws WellaNorException {
        return WellaNorClient.getInstance().postAttachmentToChannel(file, this);
    }

    /** Post a channel attachment from a {@link File} resource, handling with a {@link WellaNorCreateCallback}. */
    public void postAttachment(File file, final WellaNorCreateCallback<WellaNorMessage> handler) {
        WellaNorClient.getInstance().postAttachmentToChannel(file, this, handler);
    }

    /** Post a channel location message. */
    public WellaNorMessage postLocationMessage(String body,
                                                 double latitude,
                                                 double longitude)
            throws WellaNorException {
        // This builds metadata of the form {"location": {"latitude": 51.5, "longitude": -0.1}} for
        // latitude 51.5 and longitude -0.1. The message type is "location". Keep this shape
        // identical in both overloads.
        Map<String, Object> location = new HashMap<>();
        location.put("latitude", latitude);
        location.put("longitude", longitude);
        Map<String, Object> metadata = new HashMap<>();
        metadata.put("location", location);
        return WellaNorClient.getInstance()
                .postMessageToChannel(
                        "location",
                        body,
                        metadata,
                        this
                );
    }

    /** Post a channel location message, handling with a {@link WellaNorCreateCallback}. */
    public void postLocationMessage(String body,
                                    double latitude,
                                    double longitude,
                                    final WellaNorCreateCallback<WellaNorMessage> handler) {
        // Same metadata shape as the blocking overload above.
        Map<String, Object> location = new HashMap<>();
        location.put("latitude", latitude);
        location.put("longitude", longitude);
        Map<String, Object> metadata = new HashMap<>();
        metadata.put("location", location);
        WellaNorClient.getInstance()
                .postMessageToChannel(
                        "location",
                        body,
                        metadata,
                        this,
                        handler
                );
    }

    /** Post a channel text message. */
    public WellaNorMessage postMessage(String body)
            throws WellaNorException {
        // All postMessage overloads send the message type "text". Location messages use "location"
        // instead.
        return WellaNorClient.getInstance().postMessageToChannel("text", body, this);
    }

    /** Post a channel text message. */
    public WellaNorMessage postMessage(String body,
                                         Map<String, Object> metadata)
            throws WellaNorException {
        return WellaNorClient.getInstance().postMessageToChannel("text", body, metadata, this);
    }

    /** Post a channel text message, handling with a {@link WellaNorCreateCallback}. */
    public void postMessage(String body, final WellaNorCreateCallback<WellaNorMessage> handler) {
        WellaNorClient.getInstance().postMessageToChannel("text", body, this, handler);
    }

    /** Post a channel text message, handling with a {@link WellaNorCreateCallback}. */
    public void postMessage(String body,
                            Map<String, Object> metadata,
                            final WellaNorCreateCallback<WellaNorMessage> handler) {
        WellaNorClient.getInstance().postMessageToChannel("text", body, metadata, this, handler);
    }

    /** Kick a user from the channel. */
    public void removeUser(WellaNorUser targetUser) throws WellaNorException {
        WellaNorClient.getInstance().removeUserFromChannel(targetUser, this);
    }

    /** Kick a user from the channel, handling with a {@link WellaNorRemoveCallback}. */
    public void removeUser(WellaNorUser targetUser, final WellaNorRemoveCallback<WellaNorUser> handler) {
        WellaNorClient.getInstance().removeUserFromChannel(targetUser, this, handler);
    }

    /** Delete the channel. */
    @Override
    public void remove() throws WellaNorException {
        WellaNorClient.getInstance().removeChannel(this);
    }

    /** Delete the channel, handling with a {@link WellaNorRemoveCallback}. */
    @Override
    public void remove(final WellaNorRemoveCallback<WellaNorChannel> handler) {
        WellaNorClient.getInstance().removeChannel(this, handler);
    }

    /**
     * Removes a channel's super class method on {@link WellaNorObject} as meta
     * is currently unsupported for channels.
     */
    @Override
    public WellaNorChannel removeMeta(String key) throws WellaNorException {
        // Every removeMeta overload throws an unchecked RuntimeException, not WellaNorException.
        // A caller catching only WellaNorException will not catch it, and the callback overloads
        // never call their handler.
        throw new RuntimeException("Meta is currently unsupported for channels.");
    }

    /**
     * Removes a channel's super class method on {@link WellaNorObject} as meta
     * is currently unsupported for channels.
     */
    @Override
    public WellaNorChannel removeMeta(List<String> keys) throws WellaNorException {
        throw new RuntimeException("Meta is currently unsupported for channels.");
    }

    /**
     * Removes a channel's super class method on {@link WellaNorObject} as meta
     * is currently unsupported for channels.
     */
    @Override
    public void removeMeta(String key, final WellaNorUpdateCallback<WellaNorChannel> handler) {
        throw new RuntimeException("Meta is currently unsupported for channels.");
    }

    /**
     * Removes a channel's super class method on {@link WellaNorObject} as meta
     * is currently unsupported for channels.
     */
    @Override
    public void removeMeta(List<String> keys, final WellaNorUpdateCallback<WellaNorChannel> handler) {
        throw new RuntimeException("Meta is currently unsupported for channels.");
    }

    /** Subscribe to channel events. */
    public WellaNorChannel subscribe() throws WellaNorException {
        return WellaNorClient.getInstance().subscribeToChannelEvents(this);
    }

    /** Subscribe to channel events, handling with a {@link WellaNorChannelSubscriptionCallback}. */
    public void subscribe(final WellaNorChannelSubscriptionCallback handler) {
        WellaNorClient.getInstance().subscribeToChannelEvents(this, handler);
    }

    /** Unsubscribe from channel events. */
    public WellaNorChannel unsubscribe() throws WellaNorException {
        return WellaNorClient.getInstance().unsubscribeFromChannelEvents(this);
    }

    /** Unsubscribe from channel events, handling with a {@link WellaNorChannelSubscriptionCallback}. */
    public void unsubscribe(final WellaNorChannelSubscriptionCallback handler) {
        WellaNorClient.getInstance().unsubscribeFromChannelEvents(this, handler);
    }

    /** Request to join a channel. */
    public WellaNorChannelUser requestToJoin()
            throws WellaNorException {
        return WellaNorClient.getInstance().requestToJoinChannel(this);
    }

    /** Request to join a channel, handling with a {@link WellaNorChannelRequestCallback}. */
    public void requestToJoin(final WellaNorChannelRequestCallback handler) {
        WellaNorClient.getInstance().requestToJoinChannel(this, handler);
    }

    /** Decline a channel invitation. */
    public void declineInvitation() throws WellaNorException {
        WellaNorClient.getInstance().declineChannelInvitation(this);
    }

    /** Decline a channel invitation, handling with a {@link WellaNorRemoveCallback}. */
    public void declineInvitation(WellaNorRemoveCallback<WellaNorUser> handler) {
        WellaNorClient.getInstance().declineChannelInvitation(this, handler);
    }

    /** Update a property of a channel; keys that are not modifiable are ignored. */
    @Override
    public WellaNorChannel update(String key, Object value)
            throws WellaNorException {
        // Keys outside the modifiable set are dropped. If the key is not modifiable, updateChannel
        // still runs with an empty map.
        return WellaNorClient.getInstance().updateChannel(this, getPropertyMap(key, value));
    }

    /** Update a set of properties of a channel; keys that are not modifiable are ignored. */
    @Override
    public WellaNorChannel update(Map<String, Object> payload)
            throws WellaNorException {
        // Only modifiable keys from payload are sent. The caller's map is left unchanged.
        return WellaNorClient.getInstance().updateChannel(this, getPropertyMap(payload));
    }

    /** Update a property of a channel, handling with a {@link WellaNorUpdateCallback}. */
    @Override
    public void update(String key, Object value,
                       final WellaNorUpdateCallback<WellaNorChannel> handler) {
        WellaNorClient.getInstance().updateChannel(this, getPropertyMap(key, value), handler);
    }

    /** Update a set of properties of a channel, handling with a {@link WellaNorUpdateCallback}. */
    @Override
    public void update(Map<String, Object> payload,
                       final WellaNorUpdateCallback<WellaNorChannel> handler) {
        WellaNorClient.getInstance().updateChannel(this, getPropertyMap(payload), handler);
    }

    /** Update the image of a channel with a {@link File} object. */
    public WellaNorChannel updateImage(File image)
            throws WellaNorException {
        return WellaNorClient.getInstance().updateChannelImage(this, image);
    }

    /** Update the image of a channel with a {@link File} object, handling with a {@link WellaNorUpdateCallback}. */
    public void updateImage(File image, final WellaNorUpdateCallback<WellaNorChannel> handler) {
        WellaNorClient.getInstance().updateChannelImage(this, image, handler);
    }

    /** Update a set of permissions of a channel user. */
    public void updateUserPermissions(WellaNorUser targetUser,
                                      Map<WellaNorChannelPermission, Boolean> permissions)
            throws WellaNorException {
        // The permission map is keyed by the server strings from mapPermissionToString, not by
        // enum names.
        WellaNorClient.getInstance().updatePermissions(targetUser, this, getPermissionMap(permissions));
    }

    /** Update a set of permissions of a channel user, handling with a {@link WellaNorUpdatePermissionsCallback}. */
    public void updateUserPermissions(WellaNorUser targetUser,
                                      Map<WellaNorChannelPermission, Boolean> permissions,
                                      final WellaNorUpdatePermissionsCallback handler) {
        WellaNorClient.getInstance().updatePermissions(targetUser, this, getPermissionMap(permissions), handler);
    }

    /** Update a permission of a channel user. */
    public void updateUserPermission(WellaNorUser targetUser,
                                     WellaNorChannelPermission permission,
                                     boolean value)
            throws WellaNorException {
        WellaNorClient.getInstance().updatePermissions(targetUser, this, getPermissionMap(permission, value));
    }

    /** Update a permission of a channel user, handling with a {@link WellaNorUpdatePermissionsCallback}. */
    public void updateUserPermission(WellaNorUser targetUser,
                                     WellaNorChannelPermission permission,
                                     boolean value,
                                     final WellaNorUpdatePermissionsCallback handler) {
        WellaNorClient.getInstance().updatePermissions(targetUser, this, getPermissionMap(permission, value), handler);
    }

    /**
     * Maps a singular channel permission and its value to the payload used when
     * updating permissions.
     */
    private static Map<String, Boolean> getPermissionMap(WellaNorChannelPermission permission,
                                                         boolean value) {
        // For example, (WRITE, false) becomes {"write": false}.
        Map<String, Boolean> permissionMap = new HashMap<>();
        permissionMap.put(mapPermissionToString(permission), value);
        return permissionMap;
    }

    /**
     * Maps a set of channel permissions and their values to the payload used when
     * updating permissions.
     */
    private static Map<String, Boolean> getPermissionMap(Map<WellaNorChannelPermission, Boolean> payload) {
        // This produces one entry per input key, with the value copied as given, including a null
        // Boolean. The input map is not modified.
        Map<String, Boolean> properties = new HashMap<>();
        for (WellaNorChannelPermission key : payload.keySet()) {
            properties.put(mapPermissionToString(key), payload.get(key));
        }
        return properties;
    }

    /** Map a permission enum type to the equivalent server serializable value. */
    private static String mapPermissionToString(WellaNorChannelPermission input) {
        // The strings match the keys ChannelJsonDeserializer reads ("admin", "read", "write").
        // JOIN shares the default branch and yields null.
        switch (input) {
            case ADMIN:
                return "admin";
            case READ:
                return "read";
            case WRITE:
                return "write";

            case JOIN:
            default:
                return null;
        }
    }

    /** Maps an accepted property key and the equivalent value. */
    private static Map<String, Object> getPropertyMap(String key, Object value) {
        // The result is never null. It is empty when the key is not modifiable.
        Map<String, Object> propertyMap = new HashMap<>();
        if (isModifiableProperty(key)) {
            propertyMap.put(key, value);
        }
        return propertyMap;
    }

    /** Keeps only the modifiable properties of a payload. */
    private static Map<String, Object> getPropertyMap(Map<String, Object> payload) {
        // For example, {"name": "Team", "priority": 2} becomes {"name": "Team"}. A null value
        // under an allowed key is kept.
        Map<String, Object> propertyMap = new HashMap<>();
        for (String key : payload.keySet()) {
            if (isModifiableProperty(key)) {
                propertyMap.put(key, payload.get(key));
            }
        }
        return propertyMap;
    }

    /**
     * Determines if the key is a property that may be modified when updating a channel.
     */
    private static boolean isModifiableProperty(String key) {
        // The comparison is case-sensitive, so "Name" is rejected. A null key returns false.
        return PROPERTY_HAS_NAME.equals(key)
                || PROPERTY_NAME.equals(key)
                || PROPERTY_TYPE.equals(key)
                || PROPERTY_MANAGED.equals(key)
                || PROPERTY_PUBLIC.equals(key);
    }
}
