package io.wellanor.wellanorSdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import io.wellanor.wellanorSdk.exceptions.WellaNorException;
import io.wellanor.wellanorSdk.interfaces.WellaNorRemoveCallback;
import io.wellanor.wellanorSdk.interfaces.WellaNorUpdateCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WellaNorMessage class represents a message sent in a conversation between two users, or in a channel.
 */
public class WellaNorMessage extends WellaNorObject<WellaNorMessage> {
    /**
     * A constant that holds the receiver type of a message.
     */
    public static final String RECEIVER_CHANNEL = "channel";
    /**
     * A constant that holds the receiver type of a message.
     */
    public static final String RECEIVER_USER = "user";
    /**
     * A constant that holds the id of the attachment part in the message data property.
     */
    public static final String ATTACHMENT_PROPERTY_ID = "attachment_id";
    /**
     * A constant that holds the filename of the attachment part in the message data property.
     */
    public static final String ATTACHMENT_PROPERTY_FILENAME = "filename";
    /**
     * A constant that holds the content type of the attachment part in the message data property.
     */
    public static final String ATTACHMENT_PROPERTY_CONTENT_TYPE = "content_type";
    /**
     * A constant that holds the thumbnail URL of the attachment part in the message data property.
     */
    public static final String ATTACHMENT_PROPERTY_THUMBNAIL = "thumbnail_url";
    /**
     * A constant that holds the size of the attachment part in the message data property.
     */
    public static final String ATTACHMENT_PROPERTY_SIZE = "size";
    /**
     * A constant that holds the key of the location part in the message data property.
     */
    public static final String LOCATION = "location";
    /**
     * A constant that holds the latitude of the location part in the message data property.
     */
    public static final String LOCATION_PROPERTY_LATITUDE = "latitude";
    /**
     * A constant that holds the longitude of the location part in the message data property.
     */
    public static final String LOCATION_PROPERTY_LONGITUDE = "longitude";
    /**
     * A constant that holds the message data parameter.
     */
    public static final String PROPERTY_DATA = "data";
    /**
     * A constant that holds the message duration parameter.
     */
    public static final String PROPERTY_DURATION = "duration";
    /**
     * A constant that holds the text message parameter.
     */
    public static final String PROPERTY_TEXT = "text";
    /**
     * A constant that holds the attachment message type.
     */
    public static final String TYPE_ATTACHMENT = "attachment";
    /**
     * A constant that holds the location message type.
     */
    public static final String TYPE_LOCATION = "location";
    /**
     * A constant that holds the text message type.
     */
    public static final String TYPE_TEXT = "text";
    /**
     * A constant that holds the voice message type.
     */
    public static final String TYPE_VOICE = "voice";
    /**
     * Creator object for parcelable implementation.
     */
    public static final Parcelable.Creator<WellaNorMessage> CREATOR = new Parcelable.Creator<WellaNorMessage>() {

        /**
         * Creates a new WellaNorMessage object by consuming the next few bytes of data from a Parcel object.
         *
         * @param in the Parcel to read from
         * @return the created message object
         */
        public WellaNorMessage createFromParcel(Parcel in) {
            WellaNorMessage result = new WellaNorMessage(in);

            return result;
        }

        /**
         * Creates an array of WellaNorMessage objects.
         *
         * @param size the size of the array
         * @return the array of WellaNorMessage objects.
         */
        public WellaNorMessage[] newArray(int size) {
            return new WellaNorMessage[size];
        }
    };
    /**
     * Package-private default, used until setReceiptPriority changes it. It is carried through
     * both the parcel and the copy constructor.
     */
    int receiptPriority = 3;
    @SerializedName("completed")
    public boolean completed;
    @SerializedName("duration")
    public float duration;
    @SerializedName("id")
    public String id;
    @SerializedName("receiver")
    public String receiver;
    /**
     * Written to and read from the parcel only when receiver is RECEIVER_USER.
     */
    public WellaNorUser partner;
    @SerializedName("user")
    public WellaNorUser user;
    @SerializedName("updated_at")
    public String updatedAt;
    @SerializedName("channel_id")
    public String channelId;
    @SerializedName("conversation_id")
    public String conversationId;
    /**
     * Written to and read from the parcel only when receiver is RECEIVER_CHANNEL.
     */
    public WellaNorChannel channel;
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("type")
    public String type;
    @SerializedName("data")
    public WellaNorMessageData data;

    /**
     * Initializes a new WellaNorMessage object.
     */
    public WellaNorMessage() {
        super();
        // Every message starts with a non-null, empty data map. The Parcel constructor relies on
        // this, because readMap fills a map that already exists.
        data = new WellaNorMessageData();
        duration = 0;
        completed = false;
        // The default receiver is a channel, so isChannelMessage() is true until receiver is
        // changed.
        receiver = RECEIVER_CHANNEL;
    }

    /**
     * Initializes a new WellaNorMessage object by consuming the next few bytes of data from a Parcel object.
     *
     * @param in the Parcel to read from
     */
    private WellaNorMessage(Parcel in) {
        // this() must run first so that data exists before readMap at the end. The reads below
        // must mirror writeToParcel field for field, because reordering either side shifts every
        // later value.
        this();
        receiver = in.readString();
        // receiver is read before anything else because it decides which optional pair follows. A
        // receiver that matches neither constant skips both branches on both sides, so the stream
        // stays aligned.
        if (isChannelMessage()) {
            channelId = in.readString();
            channel = in.readParcelable(WellaNorChannel.class.getClassLoader());
        } else if (isConversationMessage()) {
            conversationId = in.readString();
            partner = in.readParcelable(WellaNorUser.class.getClassLoader());
        }
        id = in.readString();
        type = in.readString();
        duration = in.readFloat();
        createdAt = in.readString();
        updatedAt = in.readString();
        completed = in.readInt() == 1;
        receiptPriority = in.readInt();
        // Matches the unconditional conversationId write in writeToParcel. For conversation
        // messages it overwrites the value read above with the same string.
        conversationId = in.readString();
        // Entries are added to the map created by this(), and values are loaded with the class
        // loader of WellaNorMessageData.
        in.readMap(data, WellaNorMessageData.class.getClassLoader());
        user = in.readParcelable(WellaNorUser.class.getClassLoader());
    }

    /**
     * Copy constructor.
     *
     * @param messageToCopy the message object to copy
     */
    public WellaNorMessage(WellaNorMessage messageToCopy) {
        // This constructor does not chain to this(), so every field is assigned here explicitly.
        this.id = messageToCopy.id;
        this.channelId = messageToCopy.channelId;
        this.type = messageToCopy.type;
        this.duration = messageToCopy.duration;
        this.createdAt = messageToCopy.createdAt;
        this.updatedAt = messageToCopy.updatedAt;
        this.completed = messageToCopy.completed;
        // partner, channel and user are duplicated through their own copy constructors; a null
        // source field stays null.
        this.partner = messageToCopy.partner != null ? new WellaNorUser(messageToCopy.partner) : null;
        this.channel = messageToCopy.channel != null ? new WellaNorChannel(messageToCopy.channel) : null;
        this.user = messageToCopy.user != null ? new WellaNorUser(messageToCopy.user) : null;
        // data gets its own map holding the source's entries, so adding or removing an entry in
        // one message's data does not show in the other. A null source data stays null.
        if (messageToCopy.data != null) {
            this.data = new WellaNorMessageData();
            this.data.putAll(messageToCopy.data);
        }
        this.receiver = messageToCopy.receiver;
        this.receiptPriority = messageToCopy.receiptPriority;
        this.conversationId = messageToCopy.conversationId;
    }

    /**
     * Attempts to parse a WellaNorMessage object from a JSON string.
     *
     * @param jsonMessageObject the WellaNorMessage JSON string to parse
     * @return the parsed WellaNorMessage instance or <code>null</code> in case parsing failed
     */
    static WellaNorMessage fromJson(String jsonMessageObject) {
        // A new Gson is built on each call, so the deserializer gets the client instance current
        // at parse time. Any exception, including malformed JSON, yields null instead of
        // propagating.
        try {
            WellaNorClient client = WellaNorClient.getInstance();
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(WellaNorMessage.class, new WellaNorMessageDeserializer(client))
                    .create();
            return gson.fromJson(jsonMessageObject, WellaNorMessage.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Validates the single property to modify for the message.
     *
     * @param key   the key of the property to modify
     * @param value the value of the property to modify
     * @return the validated property map for making the request
     */
    private Map<String, Object> getPropertyMap(String key, Object value) {
        // Builds the request body for a single key, in only three shapes: {"data": map}, {"data":
        // {"text": value}}, or {"duration": value} on a voice message. Any other key, or a value
        // of the wrong type, gives an empty map. Example: update("text", "hi") passes {"data":
        // {"text": "hi"}}.
        HashMap<String, Object> properties = new HashMap<>();

        if (PROPERTY_DATA.equals(key)) {
            if (value instanceof Map) {
                properties.put(PROPERTY_DATA, value);
            }
        } else if (PROPERTY_TEXT.equals(key)) {
            if (value instanceof String) {
                if (!properties.containsKey(PROPERTY_DATA)) {
                    properties.put(PROPERTY_DATA, new HashMap<String, Object>());
                }
                ((Map<String, Object>) properties.get(PROPERTY_DATA)).put(PROPERTY_TEXT, value);
            }
        } else if (isModifiableProperty(key)) {
            properties.put(key, value);
        }

        return properties;
    }

    /**
     * Validates the properties to modify for the message.
     *
     * @param propertyMap the map with all the properties to modify
     * @return the validated property map for making the request
     */
    private Map<String, Object> getPropertyMap(Map<String, Object> propertyMap) {
        // Same rules as the single-key version, applied to every entry. Text is merged into data,
        // so {"data": {"a": 1}, "text": "hi"} becomes {"data": {"a": 1, "text": "hi"}}.
        Map<String, Object> properties = new HashMap<>();

        if (propertyMap.containsKey(PROPERTY_DATA)) {
            Object value = propertyMap.get(PROPERTY_DATA);
            if (value instanceof Map) {
                // The caller's map object itself is stored here, so a text entry added below also
                // lands in the caller's map.
                properties.put(PROPERTY_DATA, value);
            }
        }
        if (propertyMap.containsKey(PROPERTY_TEXT)) {
            Object value = propertyMap.get(PROPERTY_TEXT);
            if (value instanceof String) {
                if (!properties.containsKey(PROPERTY_DATA)) {
                    properties.put(PROPERTY_DATA, new HashMap<String, Object>());
                }
                ((Map<String, Object>) properties.get(PROPERTY_DATA)).put(PROPERTY_TEXT, value);
            }
        }
        // Only duration on a voice message passes this filter. data and text are never copied
        // again here, so the merged data above is not overwritten.
        for (String key : propertyMap.keySet()) {
            if (isModifiableProperty(key)) {
                properties.put(key, propertyMap.get(key));
            }
        }

        return properties;
    }

    /**
     * Checks if the passed property can be modified.
     *
     * @param key the property to filter
     * @return <code>true</code> if the property can be modified, <code>false</code> otherwise
     */
    private boolean isModifiableProperty(String key) {
        // duration is the only key modified directly, and only while type is TYPE_VOICE. data and
        // text are handled by getPropertyMap instead.
        return PROPERTY_DURATION.equals(key) && TYPE_VOICE.equals(type);
    }

    /**
     * Describes the kinds of special objects contained in this Parcelable's marshaled representation.
     *
     * @see Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Indicates whether some other object is equal to this one ("equal by value").
     * This will return <code>true</code> if the passed object is a {@link WellaNorMessage} and
     * their unique identifiers match.
     *
     * @param obj the reference object with which to compare.
     * @return {@code true} if this object is equal to {@code obj}; {@code false} otherwise
     */
    @Override
    public boolean equals(Object obj) {
        // Equality uses id only, so two copies with different data compare equal. this.id must be
        // non-null, or equals throws NullPointerException.
        if (!(obj instanceof WellaNorMessage)) {
            return false;
        }
        WellaNorMessage checkedObject = (WellaNorMessage) obj;

        return this.id.equals(checkedObject.id);
    }

    /**
     * Gets the receipt scheduling priority.
     *
     * @return the scheduling priority
     */
    public int getReceiptPriority() {
        return receiptPriority;
    }

    /**
     * Consistent with equals: the hash uses id only, and id must be non-null.
     */
    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    /**
     * Indicates whether the message was sent to a channel.
     *
     * @return <code>true</code> if the message was sent to a channel, <code>false</code> otherwise
     */
    public boolean isChannelMessage() {
        return RECEIVER_CHANNEL.equals(receiver);
    }

    /**
     * Indicates whether the message was sent to a conversation.
     *
     * @return <code>true</code> if the message was sent to a conversation, <code>false</code> otherwise
     */
    public boolean isConversationMessage() {
        return RECEIVER_USER.equals(receiver);
    }

    /**
     * Removes this message.
     *
     * @throws WellaNorException in case of non-successful requests
     */
    @Override
    public void remove() throws WellaNorException {
        WellaNorClient.getInstance().removeMessage(this);
    }

    /**
     * Removes this message.
     *
     * @param callback an instance of WellaNorRemoveCallback interface to receive a control callback and detailed error info (if applicable)
     */
    @Override
    public void remove(WellaNorRemoveCallback<WellaNorMessage> callback) {
        WellaNorClient.getInstance().removeMessage(this, callback);
    }

    /**
     * Removes a metadata field by the passed key from the message.
     *
     * @param key the metadata key to delete
     * @return an instance of WellaNorMessage with the updated metadata
     * @throws WellaNorException in case of non-successful requests
     */
    @Override
    public WellaNorMessage removeMeta(String key) throws WellaNorException {
        ArrayList<String> keysToRemove = new ArrayList<>();
        keysToRemove.add(key);

        return WellaNorClient.getInstance().removeMessageMeta(this, keysToRemove);
    }

    /**
     * Removes the metadata fields by the passed keys from the message.
     *
     * @param keysToRemove the metadata keys to remove
     * @return an instance of WellaNorMessage with the updated metadata
     * @throws WellaNorException in case of non-successful requests
     */
    @Override
    public WellaNorMessage removeMeta(List<String> keysToRemove) throws WellaNorException {
        return WellaNorClient.getInstance().removeMessageMeta(this, keysToRemove);
    }

    /**
     * Removes a metadata field by the passed key from the message.
     *
     * @param key      the metadata key to remove
     * @param callback an instance of WellaNorUpdateCallback interface to receive a control callback and detailed error info (if applicable)
     */
    @Override
    public void removeMeta(String key, WellaNorUpdateCallback<WellaNorMessage> callback) {
        ArrayList<String> keysToRemove = new ArrayList<>();
        keysToRemove.add(key);

        WellaNorClient.getInstance().removeMessageMeta(this, keysToRemove, callback);
    }

    /**
     * Removes the metadata fields by the passed keys from the message.
     *
     * @param keysToRemove the metadata keys to remove
     * @param callback     an instance of WellaNorUpdateCallback interface to receive a control callback and detailed error info (if applicable)
     */
    @Override
    public void removeMeta(List<String> keysToRemove, WellaNorUpdateCallback<WellaNorMessage> callback) {
        WellaNorClient.getInstance().removeMessageMeta(this, keysToRemove, callback);
    }

    /**
     * Sets the receipt scheduling priority.
     *
     * @param receiptPriority the scheduling priority to set
     */
    void setReceiptPriority(int receiptPriority) {
        this.receiptPriority = receiptPriority;
    }

    /**
     * Modifies a single property of the message.
     *
     * @param key   the key of the property to modify
     * @param value the value of the property to modify
     * @return an instance of WellaNorMessage with the updated parameters
     * @throws WellaNorException in case of non-successful requests
     */
    @Override
    public WellaNorMessage update(String key, Object value) throws WellaNorException {
        WellaNorClient client = WellaNorClient.getInstance();
        // The filtered map may be empty if no key was accepted, and it is still passed to
        // updateMessage.
        WellaNorMessage updatedMessage = client.updateMessage(this, getPropertyMap(key, value));

        return updatedMessage;
    }

    /**
     * Modifies the passed properties of the message.
     *
     * @param propertyMap the map with all the properties to modify
     * @return an instance of WellaNorMessage with the updated parameters
     * @throws WellaNorException in case of non-successful requests
     */
    @Override
    public WellaNorMessage update(Map<String, Object> propertyMap) throws WellaNorException {
        WellaNorClient client = WellaNorClient.getInstance();
        WellaNorMessage updatedMessage = client.updateMessage(this, getPropertyMap(propertyMap));

        return updatedMessage;
    }

    /**
     * Modifies a single property of the message.
     *
     * @param key      the key of the property to modify
     * @param value    the value of the property to modify
     * @param callback an instance of WellaNorUpdateCallback interface to receive a control callback and detailed error info (if applicable)
     */
    @Override
    public void update(String key, Object value, WellaNorUpdateCallback<WellaNorMessage> callback) {
        WellaNorClient client = WellaNorClient.getInstance();
        client.updateMessage(this, getPropertyMap(key, value), callback);
    }

    /**
     * Modifies the passed properties of the message.
     *
     * @param propertyMap the map with all the properties to modify
     * @param callback    an instance of WellaNorUpdateCallback interface to receive a control callback and detailed error info (if applicable)
     */
    @Override
    public void update(Map<String, Object> propertyMap, WellaNorUpdateCallback<WellaNorMessage> callback) {
        WellaNorClient client = WellaNorClient.getInstance();
        client.updateMessage(this, getPropertyMap(propertyMap), callback);
    }

    /**
     * Flattens this object into a Parcel.
     *
     * @param dest  the Parcel in which the object should be written
     * @param flags additional flags about how the object should be written
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // receiver is written first because the reader uses it to decide whether a channel pair or
        // a conversation pair follows. Keep this order identical to the Parcel constructor.
        dest.writeString(receiver);
        if (isChannelMessage()) {
            dest.writeString(channelId);
            dest.writeParcelable(channel, flags);
        } else if (isConversationMessage()) {
            dest.writeString(conversationId);
            dest.writeParcelable(partner, flags);
        }
        dest.writeString(id);
        dest.writeString(type);
        dest.writeFloat(duration);
        dest.writeString(createdAt);
        dest.writeString(updatedAt);
        dest.writeInt(completed ? 1 : 0);
        dest.writeInt(receiptPriority);
        // Written for every receiver type, in addition to the conversation-only write above.
        dest.writeString(conversationId);
        dest.writeMap(data);
        dest.writeParcelable(user, flags);
    }

    /**
     * An inner class to help with building location message parts.
     */
    static class LocationBuilder {
        private double latitude;
        private double longitude;

        /**
         * Initializes a new instance of LocationBuilder.
         */
        public LocationBuilder() {
            // Double.MAX_VALUE marks a coordinate as unset, so a coordinate of exactly
            // Double.MAX_VALUE can never be built.
            latitude = Double.MAX_VALUE;
            longitude = Double.MAX_VALUE;
        }

        /**
         * Builds the location object if all required fields are provided.
         *
         * @return the location object or <code>null</code> if the location part data is incomplete
         */
        public Location build() {
            // Both coordinates are required. If either was never set, build returns null rather
            // than a partial Location.
            Location result = latitude != Double.MAX_VALUE && longitude != Double.MAX_VALUE ? new Location() : null;
            if (result != null) {
                result.latitude = latitude;
                result.longitude = longitude;
            }

            return result;
        }

        /**
         * Sets the latitude property.
         *
         * @param latitude the latitude value to set
         * @return this object for build chaining
         */
        public LocationBuilder setLatitude(double latitude) {
            this.latitude = latitude;

            return this;
        }

        /**
         * Sets the longitude property.
         *
         * @param longitude the longitude value to set
         * @return this object for build chaining
         */
        public LocationBuilder setLongitude(double longitude) {
            this.longitude = longitude;

            return this;
        }
    }

    /**
     * An inner class to represent the location part of the message data.
     */
    public static class Location {
        public double latitude;
        public double longitude;
    }

    /**
     * An inner class to help with building attachment message parts.
     */
    static class AttachmentBuilder {
        private String contentType;
        private String filename;
        private String id;
        private double size;
        private String thumbnailUrl;

        /**
         * Initializes a new instance of AttachmentBuilder.
         */
        public AttachmentBuilder() {
            // Same sentinel scheme as LocationBuilder: MAX_VALUE means size is unset, and null
            // means a string field is unset.
            size = Double.MAX_VALUE;
            id = null;
            filename = null;
            contentType = null;
            thumbnailUrl = null;
        }

        /**
         * Builds the attachment object if all required fields are provided.
         *
         * @return the attachment object or <code>null</code> if the attachment part data is incomplete
         */
        public Attachment build() {
            // All five fields are required, and any one missing makes build return null.
            Attachment result = size != Double.MAX_VALUE && id != null && filename != null && contentType != null && thumbnailUrl != null ? new Attachment() : null;
            if (result != null) {
                result.id = id;
                result.size = size;
                result.contentType = contentType;
                result.thumbnailUrl = thumbnailUrl;
                result.filename = filename;
            }

            return result;
        }

        /**
         * Sets the size property.
         *
         * @param size the size value to set
         * @return this object for build chaining
         */
        public AttachmentBuilder setSize(double size) {
            this.size = size;

            return this;
        }

        /**
         * Sets the content type property.
         *
         * @param contentType the content type to set
         * @return this object for build chaining
         */
        public AttachmentBuilder setContentType(String contentType) {
            this.contentType = contentType;

            return this;
        }

        /**
         * Sets the filename property.
         *
         * @param filename the filename to set
         * @return this object for build chaining
         */
        public AttachmentBuilder setFilename(String filename) {
            this.filename = filename;

            return this;
        }

        /**
         * Sets the id property.
         *
         * @param id the id to set
         * @return this object for build chaining
         */
        public AttachmentBuilder setId(String id) {
            this.id = id;

            return this;
        }

        /**
         * Sets the thumbnail URL property.
         *
         * @param thumbnailUrl the thumbnail URL to set
         * @return this object for build chaining
         */
        public AttachmentBuilder setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;

            return this;
        }
    }

    /**
     * An inner class to represent the attachment part of the message data.
     */
    public static class Attachment {
        public String contentType;
        public String filename;
        public String id;
        public double size;
        public String thumbnailUrl;
    }
}
