/*
 * Collects message fields through chained setters and turns them into a WellaNorMessage in build.
 * build first fills the common fields with fallbacks and rejects a message that lacks an id, a
 * type or a creation time, or that has neither sender nor recipient. It then merges text,
 * attachment and location into the data map. Finally it sets the channel or conversation by
 * comparing the recipient string with the current user. The current user comes from the
 * constructor and is needed whenever no recipient is set or the recipient names a user.
 */
package io.wellanor.wellanorSdk;

import java.util.HashMap;
import java.util.Map;

class WellaNorMessageBuilder  {

    private String id;
    private String createdAt;
    private String updatedAt;
    private String recipient;
    private String conversationId;
    private String type;
    /**
     * Set only through setTypeFromTypename and used only when no explicit type was set.
     */
    private String typeFromTypename;
    private String text;

    private float duration;

    private boolean completed;

    private WellaNorUser sender;
    private WellaNorUser receiver;

    /**
     * Used to decide which side of a conversation is the other party.
     */
    private WellaNorUser      currentUser;
    private WellaNorMessage.Location    location;
    private WellaNorMessage.Attachment  attachment;
    private WellaNorMessageData         data;
    private TimestampFormatter timestampFormatter;
    private TypeMapper typeMapper;

    public WellaNorMessageBuilder
    setCreatedAt (String createdAt) {
        // Timestamps are treated as UTC.
        if (createdAt != null && !createdAt.endsWith("Z")) {
            // A value such as "10:00:00" becomes "10:00:00Z"; a value that already ends in Z is
            // kept as it is.
            createdAt = createdAt.concat("Z");
        }
        this.createdAt = createdAt;
        return this;
    }

    public WellaNorMessageBuilder
    setTypeFromTypename (String __typename) {
        String mappedType;
        if (__typename == null) {
            mappedType = null;
        } else {
            // Unknown typenames map to null, so build fails unless setType supplied a type.
            switch (__typename) {
                case "AttachmentMessage":
                    mappedType = "attachment";
                    break;
                case "AudioMessage":
                    mappedType = "voice";
                    break;
                case "LocationMessage":
                    mappedType = "location";
                    break;
                case "TextMessage":
                    mappedType = "text";
                    break;
                default:
                    mappedType = null;
                    break;
            }
        }
        this.typeFromTypename = mappedType;
        return this;
    }

    public WellaNorMessageBuilder
    setUpdatedAt (String updatedAt) {
        if (updatedAt != null && !updatedAt.endsWith("Z")) {
            updatedAt = updatedAt.concat("Z");
        }
        this.updatedAt = updatedAt;
        return this;
    }

    public WellaNorMessage
    build () throws IllegalArgumentException {
        WellaNorMessage message;

        message = new WellaNorMessage();

        message.completed      = this.completed;
        message.conversationId = this.conversationId;
        message.createdAt      = this.createdAt;
        message.data           = this.data;
        message.duration       = this.duration;
        message.id             = this.id;
        // An explicit type wins. Example: type null and typename "AudioMessage" give "voice".
        message.type           = this.type == null ? this.typeFromTypename : this.type;
        // Without an update time, the creation time is used, already carrying its Z.
        message.updatedAt      = this.updatedAt == null ? this.createdAt : this.updatedAt;
        message.user           = this.sender;

        // A sender or a recipient must be present; a recipient alone is enough.
        if (
            (message.id        == null) ||
            (message.type      == null) ||
            (message.createdAt == null) ||
            (
                (
                    message.user == null &&
                    this.recipient == null
                )
            )
        )
        {
            throw new IllegalArgumentException("Invalid message format.");
        }

        if (this.text != null) {
            // message.data is the builder's own data object, so these puts also change it for any
            // later build.
            message.data.put("text", this.text);
        }

        // Attachment and location fields are copied only when the type matches, so an attachment
        // set on a text message is ignored.
        if ("attachment".equals(message.type) && this.attachment != null) {
            message.data.put("size",          this.attachment.size       );
            message.data.put("attachment_id", this.attachment.id         );
            message.data.put("filename",      this.attachment.filename   );
            message.data.put("content_type",  this.attachment.contentType);
            message.data.put("thumbnail_url", this.attachment.thumbnailUrl);
        }

        if ("location".equals(message.type) && this.location != null) {
            Map<String, Object> locationData;
            locationData = new HashMap<>();
            // Stored as a nested map under "location" and not as top-level keys.
            locationData.put("latitude",  this.location.latitude );
            locationData.put("longitude", this.location.longitude);

            message.data.put("location", locationData);
        }

        // Without a recipient, the partner is the sender, unless the sender equals the current
        // user, in which case it is the receiver; currentUser and the chosen user must be
        // non-null.
        if (this.recipient == null) {
            WellaNorUser recipientUser;
            recipientUser =
                this.currentUser.equals(this.sender) ?
                    this.receiver : this.sender;

            message.channelId      = null;
            message.conversationId = recipientUser.id;
            message.partner        = recipientUser;
            message.receiver       = "user";

            return message;
        }

        // Outbox keeps the conversation id given by setConversationId and leaves the partner null.
        if ("outbox".equalsIgnoreCase(this.recipient)) {
            message.channelId = null;
            message.conversationId = this.conversationId;
            message.partner   = null;
            message.receiver  = "user";

            return message;
        }

        // Checked before the general "user:" branch, so with current user id "u1" the recipient
        // "user:u1" makes the sender the partner, and the sender must then be set.
        if (
            "inbox" .equalsIgnoreCase(this.recipient) ||
            ("user:" + this.currentUser.id).equalsIgnoreCase(this.recipient)
        ) {
            message.channelId      = null;
            message.conversationId = this.sender.id;
            message.partner        = this.sender;
            message.receiver       = "user";

            return message;
        }

        // Unlike the checks above, this one is case-sensitive; "user:u2" gives conversation id
        // "u2", and every "user:" in the string is removed.
        if (this.recipient != null && this.recipient.startsWith("user:")) {
            message.channelId = null;
            message.conversationId = this.recipient.replace("user:", "");
            message.partner   = null;
            message.receiver  = "user";

            return message;
        }

        // Any other recipient is taken as a channel id.
        message.channelId = this.recipient;
        message.conversationId = null;
        message.partner = null;
        message.receiver = "channel";

        return message;
    }

    public WellaNorMessageBuilder
    setDuration (float duration) {
        this.duration = duration;
        return this;
    }

    public WellaNorMessageBuilder
    setAttachment (WellaNorMessage.Attachment attachment) {
        this.attachment = attachment;
        return this;
    }

    public WellaNorMessageBuilder
    setLocation (WellaNorMessage.Location location) {
        this.location = location;
        return this;
    }

    public WellaNorMessageBuilder
    setData (WellaNorMessageData data) {
        // Null is ignored, which keeps the empty data object from the constructor.
        if (data != null) {
            this.data = data;
        }
        return this;
    }

    public WellaNorMessageBuilder
    setReceiver (WellaNorUser receiver) {
        this.receiver = receiver;
        return this;
    }

    public WellaNorMessageBuilder
    setRecipient (String recipient) {
        this.recipient = recipient;
        return this;
    }

    public WellaNorMessageBuilder
    setCompleted (boolean completed) {
        this.completed = completed;
        return this;
    }

    public WellaNorMessageBuilder
    setSender (WellaNorUser sender) {
        this.sender = sender;
        return this;
    }

    public WellaNorMessageBuilder
    setConversationId (String conversationId) {
        this.conversationId = conversationId;
        return this;
    }

    public WellaNorMessageBuilder
    setId (String messageId) {
        this.id = messageId;
        return this;
    }

    public WellaNorMessageBuilder
    setText (String text) {
        this.text = text;
        return this;
    }

    public WellaNorMessageBuilder
    setType (String type) {
        this.type = type;
        return this;
    }

    WellaNorMessageBuilder (WellaNorUser currentUser) {
        this.id             = null;
        this.createdAt      = null;
        this.updatedAt      = null;
        this.recipient      = null;
        this.conversationId = null;
        this.type           = null;
        this.typeFromTypename = null;
        this.text           = null;
        this.duration      = 0.0f;
        // Messages count as completed unless setCompleted(false) is called.
        this.completed     = true;
        this.sender        = null;
        this.receiver      = null;
        this.location      = null;
        this.attachment    = null;
        // Starts empty so that build can always put into it.
        this.data          = new WellaNorMessageData();
        this.currentUser   = currentUser;
        this.timestampFormatter = new TimestampFormatter();
        this.typeMapper = new TypeMapper();
    }
}
