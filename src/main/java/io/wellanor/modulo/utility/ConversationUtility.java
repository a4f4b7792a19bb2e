/*
 * Answers questions about conversations: null-safe equality, mapping a message to the conversation
 * it belongs to, checking a user or channel against a conversation's target, and finding the time
 * of a conversation's latest activity. Membership checks build a conversation from the message and
 * then rely on Conversation.equals.
 */
package io.wellanor.modulo.utility;

import io.wellanor.modulo.model.Conversation;
import io.wellanor.modulo.model.GroupConversation;
import io.wellanor.modulo.model.UserConversation;
import io.wellanor.modulo.realm.MessageData;
import io.wellanor.modulo.realm.MessageDataCache;
import io.wellanor.wellanorSdk.WellaNorChannel;
import io.wellanor.wellanorSdk.WellaNorMessage;
import io.wellanor.wellanorSdk.WellaNorUser;

public class ConversationUtility {

    /**
     * Both null counts as equal and exactly one null as unequal, so the final call never runs on a
     * null receiver.
     */
    public static boolean equals(Conversation conversationA, Conversation conversationB) {
        if (conversationA == null && conversationB == null) {
            return true;
        }

        if ((conversationA != null && conversationB == null) ||
                conversationA == null && conversationB != null) {
            return false;
        }

        return conversationA.equals(conversationB);
    }

    /**
     * The message must not be null, since fromMessage reads its fields directly.
     */
    public static boolean belongsToConversation(WellaNorMessage message, Conversation conversation) {
        return fromMessage(message).equals(conversation);
    }

    public static boolean isConversationTarget(WellaNorUser user, Conversation conversation) {
        return conversation instanceof UserConversation &&
                conversation.getTarget().equals(user);
    }

    public static boolean isConversationTarget(WellaNorChannel channel, Conversation conversation) {
        return conversation instanceof GroupConversation &&
                conversation.getTarget().equals(channel);
    }

    /**
     * Only a receiver of exactly "channel" gives a group conversation; any other value, null
     * included, gives a user conversation built from the partner.
     */
    public static Conversation fromMessage(WellaNorMessage message) {
        if ("channel".equals(message.receiver)) {
            return new GroupConversation(message.channel);
        } else {
            return new UserConversation(message.partner);
        }
    }

    /**
     * Prefers the newest cached message's creation time; with no cached message it parses the
     * conversation's own creation date, which yields 0 when neither format matches.
     */
    public static Long getMostRecentMessageTimestamp(MessageDataCache cache, Conversation conversation) {
        final MessageData data = cache.getMostRecentMessageDataForConversation(conversation.getId());
        if (data != null) {
            return data.getCreatedAt();
        } else {
            return DateUtility.WellaNorStringToTimestamp(conversation.getCreatedAt());
        }
    }
}
