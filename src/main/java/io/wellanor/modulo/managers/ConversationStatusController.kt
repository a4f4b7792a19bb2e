/*
 * Mirrors conversation, selection, recording, playback, receipt, favorite and mute state as RxJava
 * BehaviorSubjects, so a new observer gets the latest value at once. Each subject is seeded at
 * construction from ConversationManager, MessageManager, PlayerManager, the recorder passed in or
 * PreferenceUtility. After that it is refreshed by the EventBus handlers, which run only once the
 * instance is registered with an event bus, or by the two update methods. Nullable conversations
 * are wrapped in Optional because RxJava 2 subjects reject null values.
 */
package io.wellanor.modulo.managers

import io.reactivex.subjects.BehaviorSubject
import io.wellanor.modulo.event.LocalConversationListEvent
import io.wellanor.modulo.event.LocalConversationManagerEvent
import io.wellanor.modulo.event.LocalMessageReceiptEvent
import io.wellanor.modulo.event.LocalPlayerEvent
import io.wellanor.modulo.event.LocalRecorderEvent
import io.wellanor.modulo.model.Conversation
import io.wellanor.modulo.utility.ConversationUtility
import io.wellanor.modulo.utility.PreferenceUtility

import org.greenrobot.eventbus.Subscribe

class ConversationStatusController(recorder: RecorderManager) {

    private val conversationManager = ConversationManager.getInstance()

    /**
     * Starts from whatever ConversationManager reports at construction and only ever moves to
     * true, on the initialized event.
     */
    val initialized = BehaviorSubject.createDefault(conversationManager.isInitialized)

    // List 0 holds all conversations, list 1 the favorites.
    val allConversations = BehaviorSubject.createDefault<List<Conversation>>(
        conversationManager.getConversations(0)
    )

    val favoriteConversations = BehaviorSubject.createDefault<List<Conversation>>(
        conversationManager.getConversations(1)
    )

    /**
     * toList() emits a copy, so later changes to the manager's collection reach subscribers only
     * through the receipt handler.
     */
    val receivingConversations = BehaviorSubject.createDefault(
        MessageManager.getInstance().receivingConversations.toList()
    )

    val selectedConversation = BehaviorSubject.createDefault(
        Optional(conversationManager.getSelectedConversation(0))
    )

    val selectedFavoriteConversation = BehaviorSubject.createDefault(
        Optional(conversationManager.getSelectedConversation(1))
    )

    /**
     * Seeded from the recorder passed in; afterwards updated only by recorder events, never by
     * reading the recorder again.
     */
    val recordingConversation = BehaviorSubject.createDefault(
        Optional(recorder.activeRecordingConversation)
    )

    val playingConversation = BehaviorSubject.createDefault<Optional<Conversation?>>(
        Optional(PlayerManager.getInstance().currentMessageConversation)
    )

    val favorites = BehaviorSubject.createDefault(PreferenceUtility.getFavoriteConversationCache())

    val muted = BehaviorSubject.createDefault(PreferenceUtility.getMutedConversationCache())

    fun onFavoritesUpdated(favorites: MutableSet<String>) {
        this.favorites.onNext(favorites)
    }

    fun onMutedConversationsUpdated(muted: MutableSet<String>) {
        this.muted.onNext(muted)
    }

    /**
     * Event codes other than EVENT_CONVERSATION_INITIALIZED are ignored.
     */
    @Subscribe
    fun onEvent(event: LocalConversationManagerEvent) {
        when (event.event) {
            LocalConversationManagerEvent.EVENT_CONVERSATION_INITIALIZED -> {
                initialized.onNext(true)
            }
        }
    }

    /**
     * Priority 2 makes EventBus call this handler before lower-priority subscribers in the same
     * thread mode receive the event.
     */
    @Subscribe(priority = 2)
    fun onEvent(event: LocalConversationListEvent) {
        when (event.event) {
            LocalConversationListEvent.CONVERSATION_ADDED,
            LocalConversationListEvent.CONVERSATION_REMOVED,
            LocalConversationListEvent.CONVERSATION_UPDATED,
            LocalConversationListEvent.CONVERSATION_SET -> {
                onConversationListUpdated(event.list)
            }
            // A selection change updates only that list's selection subject; the list itself is
            // not re-read.
            LocalConversationListEvent.CONVERSATION_SELECTED -> {
                onSelectedConversationUpdated(event.list, event.conversation)
            }
        }
    }

    /**
     * Re-reads both the list and its selection, so a removal in list 1 pushes a new favorites list
     * and the current favorite selection; other list numbers are ignored.
     */
    private fun onConversationListUpdated(list: Int) {
        when (list) {
            0 -> {
                allConversations.onNext(conversationManager.getConversations(list))
                selectedConversation.onNext(
                    Optional(conversationManager.getSelectedConversation(0))
                )
            }
            1 -> {
                favoriteConversations.onNext(conversationManager.getConversations(list))
                selectedFavoriteConversation.onNext(
                    Optional(conversationManager.getSelectedConversation(1))
                )
            }
        }
    }

    private fun onSelectedConversationUpdated(list: Int, conversation: Conversation?) {
        when (list) {
            0 -> {
                selectedConversation.onNext(Optional(conversation))
            }
            1 -> {
                selectedFavoriteConversation.onNext(Optional(conversation))
            }
        }
    }

    /**
     * REQUESTED takes the conversation from the event's message; STOPPED or FAILED clears it, and
     * any other code leaves the current value.
     */
    @Subscribe(priority = 2)
    fun onEvent(event: LocalRecorderEvent) {
        when (event.event) {
            LocalRecorderEvent.REQUESTED -> {
                recordingConversation.onNext(Optional(ConversationUtility.fromMessage(event.message)))
            }
            LocalRecorderEvent.STOPPED,
            LocalRecorderEvent.FAILED -> {
                recordingConversation.onNext(Optional(null))
            }
        }
    }

    @Subscribe(priority = 2)
    fun onEvent(event: LocalPlayerEvent) {
        // PAUSED clears the value just like STOPPED, and RESUMED sets it again from the message,
        // so pause then resume emits empty and then the conversation.
        when (event.state) {
            LocalPlayerEvent.REQUESTED,
            LocalPlayerEvent.RESUMED -> {
                playingConversation.onNext(Optional(ConversationUtility.fromMessage(event.message)))
            }
            LocalPlayerEvent.PAUSED,
            LocalPlayerEvent.STOPPED,
            LocalPlayerEvent.FINISHED,
            LocalPlayerEvent.FAILED -> {
                playingConversation.onNext(Optional(null))
            }
        }
    }

    @Subscribe
    fun onEvent(event: LocalMessageReceiptEvent) {
        // Both start and end re-read the whole receiving set rather than adding or removing one
        // conversation, so a missed event is corrected by the next one.
        when (event.event) {
            LocalMessageReceiptEvent.EVENT_STARTED,
            LocalMessageReceiptEvent.EVENT_ENDED -> {
                receivingConversations.onNext(MessageManager.getInstance().receivingConversations.toList())
            }
        }
    }
}
