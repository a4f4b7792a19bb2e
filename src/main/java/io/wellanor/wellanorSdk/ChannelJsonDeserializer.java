/*
 * Builds a WellaNorChannel from a JSON object. Plain fields are copied straight across, while the
 * boolean flags and the type string are folded into the trait and permission EnumSets. It reads
 * the same keys that ChannelJsonSerializer writes, so a serialized channel reads back with the
 * same fields and sets.
 */
package io.wellanor.wellanorSdk;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import io.wellanor.wellanorSdk.WellaNorChannel.WellaNorChannelPermission;
import io.wellanor.wellanorSdk.WellaNorChannel.WellaNorChannelTrait;

import java.lang.reflect.Type;
import java.util.EnumSet;

/**
 * Deserializes a channel object.
 */
class ChannelJsonDeserializer implements JsonDeserializer<WellaNorChannel> {

    @Override
    public WellaNorChannel deserialize(JsonElement json, Type typeOfT,
                                         JsonDeserializationContext context) throws JsonParseException {
        // getAsJsonObject throws IllegalStateException when the top-level value is an array, a
        // primitive or null.
        JsonObject channelJson = json.getAsJsonObject();

        WellaNorChannel channel = new WellaNorChannel();
        // id and name are required. A missing key makes get return null, and the chained call
        // throws NullPointerException; a JSON null throws UnsupportedOperationException.
        channel.id = channelJson.get("id").getAsString();
        channel.name = channelJson.get("name").getAsString();

        // Both sets start empty, so each absent or false flag leaves its trait or permission off.
        // The predicate methods on the channel never meet a null set for a deserialized channel.
        channel.mTraits = EnumSet.noneOf(WellaNorChannelTrait.class);
        channel.mPermissions = EnumSet.noneOf(WellaNorChannelPermission.class);

        if (channelJson.has("created_at")
                && channelJson.get("created_at") != JsonNull.INSTANCE) {
            channel.createdAt = channelJson.get("created_at").getAsString();
        }

        if (channelJson.has("updated_at")
                && channelJson.get("updated_at") != JsonNull.INSTANCE) {
            channel.updatedAt = channelJson.get("updated_at").getAsString();
        }

        // A missing priority leaves the int default of 0.
        if (channelJson.has("priority")) {
            channel.priority = channelJson.get("priority")
                    .getAsInt();
        }

        // Only created_at, updated_at, has_name and image_url tolerate a JSON null. The other optional fields throw if
        // present but null.
        if (channelJson.has(WellaNorChannel.PROPERTY_HAS_NAME)
                && channelJson.get(WellaNorChannel.PROPERTY_HAS_NAME) != JsonNull.INSTANCE) {
            channel.hasName = channelJson.get(WellaNorChannel.PROPERTY_HAS_NAME).getAsBoolean();
        }

        if (channelJson.has("direct")) {
            channel.direct = channelJson.get("direct").getAsBoolean();
        }

        if (channelJson.has("subscribe")) {
            channel.isSubscribed = channelJson.get("subscribe").getAsBoolean();
        }

        if (channelJson.has("image_url")
                && channelJson.get("image_url") != JsonNull.INSTANCE) {
            channel.imageUrl = channelJson.get("image_url").getAsString();
        }

        if (channelJson.has(WellaNorChannel.PROPERTY_TYPE)) {
            // Only the value broadcast, matched in any letter case, adds a trait. The value
            // communication, or any other string, adds nothing, because there is no communication
            // trait.
            if (channelJson.get(WellaNorChannel.PROPERTY_TYPE).getAsString()
                    .equalsIgnoreCase(WellaNorChannel.TYPE_BROADCAST)) {
                channel.mTraits.add(WellaNorChannelTrait.BROADCAST);
            }
        }

        if (channelJson.has(WellaNorChannel.PROPERTY_PUBLIC)) {
            // A public or managed key that is present but false adds nothing, which gives the same
            // result as leaving the key out.
            if (channelJson.get(WellaNorChannel.PROPERTY_PUBLIC).getAsBoolean()) {
                channel.mTraits.add(WellaNorChannelTrait.PUBLIC);
            }
        }

        if (channelJson.has(WellaNorChannel.PROPERTY_MANAGED)) {
            if (channelJson.get(WellaNorChannel.PROPERTY_MANAGED).getAsBoolean()) {
                channel.mTraits.add(WellaNorChannelTrait.MANAGED);
            }
        }

        if (channelJson.has("admin")) {
            if (channelJson.get("admin").getAsBoolean()) {
                channel.mPermissions.add(WellaNorChannelPermission.ADMIN);
            }
        }

        if (channelJson.has("read")) {
            if (channelJson.get("read").getAsBoolean()) {
                channel.mPermissions.add(WellaNorChannelPermission.READ);
            }
        }

        if (channelJson.has("write")) {
            if (channelJson.get("write").getAsBoolean()) {
                channel.mPermissions.add(WellaNorChannelPermission.WRITE);
            }
        }

        // An invitation makes the channel joinable.
        if (channelJson.has("invited")) {
            if (channelJson.get("invited").getAsBoolean()) {
                channel.mPermissions.add(WellaNorChannelPermission.JOIN);
            }
        }

        return channel;
    }
}
