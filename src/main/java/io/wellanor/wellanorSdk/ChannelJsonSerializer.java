/*
 * Turns a WellaNorChannel into a flat JSON object using the same keys that ChannelJsonDeserializer
 * reads. Every key is written on each call, and the trait and permission sets are expanded back
 * into separate boolean flags.
 */
package io.wellanor.wellanorSdk;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import io.wellanor.wellanorSdk.WellaNorChannel.WellaNorChannelPermission;

import java.lang.reflect.Type;

/**
 * Serializes a channel object.
 */
class ChannelJsonSerializer implements JsonSerializer<WellaNorChannel> {

    @Override
    public JsonElement serialize(WellaNorChannel src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject channelJson = new JsonObject();
        channelJson.addProperty("id", src.id);
        channelJson.addProperty("name", src.name);
        channelJson.addProperty("priority", src.priority);
        // A null string is written as JSON null. The deserializer accepts that for created_at,
        // updated_at and image_url, but a null id or name makes reading back fail.
        channelJson.addProperty("created_at", src.createdAt);
        channelJson.addProperty("updated_at", src.updatedAt);
        channelJson.addProperty(WellaNorChannel.PROPERTY_HAS_NAME, src.hasName);
        channelJson.addProperty("direct", src.direct);
        channelJson.addProperty("subscribe", src.isSubscribed);
        channelJson.addProperty("image_url", src.imageUrl);
        // type is always written, as communication whenever BROADCAST is absent. The deserializer
        // reads that value back as no trait.
        channelJson.addProperty(WellaNorChannel.PROPERTY_TYPE,
                src.isBroadcast() ? WellaNorChannel.TYPE_BROADCAST
                        : WellaNorChannel.TYPE_COMMUNICATION);
        // These calls need mTraits and mPermissions to be non-null, as the deserializer leaves
        // them. A channel made with the no-arg constructor throws NullPointerException here.
        channelJson.addProperty(WellaNorChannel.PROPERTY_PUBLIC, src.isPublic());
        channelJson.addProperty(WellaNorChannel.PROPERTY_MANAGED, src.isManaged());
        channelJson.addProperty("admin", src.isAdmin());
        channelJson.addProperty("read", src.isReadPermitted());
        channelJson.addProperty("write", src.isWritePermitted());
        channelJson.addProperty("invited", src.mPermissions.contains(WellaNorChannelPermission.JOIN));

        return channelJson;
    }
}
