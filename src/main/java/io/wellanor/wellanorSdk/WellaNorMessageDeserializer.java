/*
 * Gson deserializer that reads a flat message JSON object and feeds it into WellaNorMessageBuilder
 * together with the client's current user. Location and attachment parts are always built from
 * top-level fields, and the builder keeps them only when the type matches. Nested users and data
 * are handed back to Gson through the context. Validation happens in build, so an invalid message
 * ends deserialization with an IllegalArgumentException, not a JsonParseException.
 */
package io.wellanor.wellanorSdk;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

class WellaNorMessageDeserializer extends WellaNorJsonDeserializer implements JsonDeserializer {

    /**
     * Read on every call to get the current user, which the builder needs to route conversations.
     */
    private WellaNorClient client;

    @Override
    public Object
    deserialize (
        JsonElement jsonElement,
        Type type,
        JsonDeserializationContext context
    ) throws JsonParseException
    {
        JsonObject                           data      ;
        WellaNorMessage.Location    location  ;
        WellaNorMessage.Attachment  attachment;

        // Throws if the element is not a JSON object.
        data = jsonElement.getAsJsonObject();

        // Missing coordinates default to Double.MAX_VALUE.
        location = new WellaNorMessage.LocationBuilder()
            .setLatitude (this.getDouble(data, "latitude" , Double.MAX_VALUE))
            .setLongitude(this.getDouble(data, "longitude", Double.MAX_VALUE))
            .build();

        // A missing size defaults to 0.0.
        attachment = new WellaNorMessage.AttachmentBuilder()
            .setId          (this.getString(data, "attachment_id"))
            .setSize        (this.getDouble(data, "size", 0.0))
            .setFilename    (this.getString(data, "filename"))
            .setContentType (this.getString(data, "content_type"))
            .setThumbnailUrl(this.getString(data, "thumbnail_url"))
            .build();

        // Each optional field is passed on only when getElement finds it, otherwise null or a
        // default. channel_id becomes the recipient, so a message without it is routed as a
        // conversation.
        return new WellaNorMessageBuilder(this.client.getCurrentUser())
            .setId       (this.getString(data, "id"))
            .setSender   (this.getElement(data, "user") != null ? ((WellaNorUser) context.deserialize(this.getElement(data, "user"), WellaNorUser.class)) : null)
            .setReceiver (this.getElement(data, "receiver") != null ? ((WellaNorUser)  context.deserialize(this.getElement(data, "receiver"), WellaNorUser.class)) : null)
            .setCreatedAt(this.getElement(data, "created_at") != null ? this.getElement(data, "created_at").getAsString() : null)
            .setUpdatedAt(this.getElement(data, "updated_at") != null ? this.getElement(data, "updated_at").getAsString() : null)
            .setRecipient(this.getElement(data, "channel_id") != null ? this.getElement(data, "channel_id").getAsString() : null)
            .setConversationId(this.getElement(data, "conversation_id") != null ? this.getElement(data, "conversation_id").getAsString() : null)
            .setDuration (this.getElement(data, "duration") != null ? this.getElement(data,"duration").getAsFloat() : 0.0f)
            .setCompleted(this.getBoolean(data, "completed", true))
            .setType(this.getElement(data, "type") != null ? this.getElement(data,"type").getAsString() : null)
            .setTypeFromTypename(this.getElement(data, "__typename") != null ? this.getElement(data,"__typename").getAsString() : null)
            .setData(this.getElement(data, "data") != null ? ((WellaNorMessageData) context.deserialize(this.getElement(data, "data"), WellaNorMessageData.class)) : new WellaNorMessageData())
            .setText(this.getElement(data, "text") != null ? this.getElement(data,"text").getAsString() : null)
            .setLocation (location)
            .setAttachment(attachment)
            .build();
    }

    WellaNorMessageDeserializer (WellaNorClient client) {
        this.client = client;
    }
}
