package io.wellanor.modulo.utility;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.wellanor.modulo.model.Conversation;
import io.wellanor.modulo.model.GroupConversation;
import io.wellanor.modulo.model.UserConversation;
import io.wellanor.modulo.realm.MessageData;
import io.wellanor.modulo.realm.MessageDataCache;
import io.wellanor.wellanorSdk.WellaNorClient;
import io.wellanor.wellanorSdk.exceptions.WellaNorException;
import io.wellanor.wellanorSdk.WellaNorMessage;

/**
 * Helpers that classify {@link WellaNorMessage} objects and read their duration and upload state.
 */
public class MessageUtility {

    /** Messages fetched per conversation by {@link #syncMessages(List)}. */
    private static final int SYNC_PAGE_SIZE = 25;

    public static boolean isVoiceMessage(WellaNorMessage message) {
        return WellaNorMessage.TYPE_VOICE.equals(message.type);
    }

    public static boolean isLocationMessage(WellaNorMessage message) {
        return WellaNorMessage.TYPE_LOCATION.equals(message.type);
    }

    public static boolean isAttachmentMessage(WellaNorMessage message) {
        return WellaNorMessage.TYPE_ATTACHMENT.equals(message.type);
    }

    public static boolean isImageAttachmentMessage(WellaNorMessage message) {
        return isAttachmentMessage(message) && message.data != null && message.data.getAttachment() != null
                && message.data.getAttachment().contentType != null
                && message.data.getAttachment().contentType.startsWith("image/");
    }

    public static boolean isOwnMessage(WellaNorMessage message) {
        return message.user != null && message.user.equals(WellaNorClient.getInstance().getCurrentUser());
    }

    public static float getMessageDurationSeconds(WellaNorMessage message) {
        return message.duration;
    }

    /**
     * The duration is floored at one second, as the message rows show it, so it can divide.
     */
    public static long getMessageDurationMillis(WellaNorMessage message) {
        return (long) (Math.max(message.duration, 1) * 1000);
    }

    public static boolean didMessageUploadFail(WellaNorMessage message) {
        return MessageDataCache.getInstance().getMessageUploadStatus(message) == MessageData.UPLOAD_STATE_FAILED;
    }

    /**
     * Caches the latest messages of every conversation as read, once after the first full load, so
     * messages older than the install do not count as unread. Emits the conversations unchanged.
     * Runs the SDK's blocking fetches, so it must be subscribed on a background thread.
     */
    public static Observable<List<Conversation>> syncMessages(List<Conversation> conversations) {
        return Observable.fromIterable(conversations)
                .concatMap(conversation -> Observable.fromIterable(fetchRecentMessages(conversation)))
                .concatMap(message -> MessageDataCache.getInstance().cacheMessageData(message, true))
                .toList()
                .toObservable()
                .doOnNext(messages -> PreferenceUtility.setHasRunMessageSync())
                .map(messages -> conversations);
    }

    /**
     * A conversation whose messages cannot be fetched is skipped, so it cannot fail the load.
     */
    private static List<WellaNorMessage> fetchRecentMessages(Conversation conversation) {
        try {
            if (conversation instanceof GroupConversation) {
                return ((GroupConversation) conversation).getTarget().getMessages(null, SYNC_PAGE_SIZE).getResult();
            } else if (conversation instanceof UserConversation) {
                return ((UserConversation) conversation).getTarget().getMessages(SYNC_PAGE_SIZE, null).messages;
            }
        } catch (WellaNorException e) {
            ExceptionUtility.log(e, "Message sync failed for a conversation.");
        }
        return new ArrayList<>();
    }
}
