/*
 * Keeps two live lists of conversation view models, recent and favorite, each rebuilt whenever any
 * of the controller's conversation, status, favorite, mute or initialization streams emits. Both
 * pipelines start in init and feed BehaviorSubjects that begin with an empty Optional, so new
 * subscribers get a value at once. getConversations exposes one subject as a Flowable that keeps
 * only the latest item, and onCleared disposes both subscriptions.
 */
package io.wellanor.modulo.viewmodel.list

import androidx.lifecycle.ViewModel
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.wellanor.modulo.managers.ConversationStatusController
import io.wellanor.modulo.managers.MessageManager
import io.wellanor.modulo.managers.Optional
import io.wellanor.modulo.model.Conversation
import io.wellanor.modulo.realm.MessageDataCache
import io.wellanor.modulo.utility.ConversationUtility
import javax.inject.Inject

/**
 * View model containing a list of conversations.
 */
class ConversationListViewModel @Inject constructor(
    private val conversationController: ConversationStatusController
) : ViewModel() {

    /**
     * Holds Optional(null) until every combined source has emitted and the controller reports
     * initialized; after that, the latest full recent list.
     */
    val recentConversations = BehaviorSubject.createDefault(Optional<List<ConversationViewModel>>(null))
    val favoriteConversations = BehaviorSubject.createDefault(Optional<List<ConversationViewModel>>(null))
    private val disposables = CompositeDisposable()

    init {
        disposables.add(subscribeToRecentConversationsListUpdates())
        disposables.add(subscribeToFavoriteConversationsListUpdates())
    }

    /**
     * Clearing the composite ends both combineLatest subscriptions, so no further rebuilds run
     * once the view model is cleared.
     */
    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    /**
     * Returns the observable list of conversation view models.
     * @param list 1 for favorite conversations, any other value for recent conversations
     * @return An observable list of conversation view model objects.
     */
    fun getConversations(list: Int): Flowable<Optional<List<ConversationViewModel>>> {
        // For example, getConversations(1) gives favorites, while 0 or 2 both give recent.
        return if (1 == list) {
            // LATEST drops lists a slow consumer has not taken yet; each list is a full snapshot,
            // so only the newest matters.
            favoriteConversations.toFlowable(BackpressureStrategy.LATEST)
        } else {
            recentConversations.toFlowable(BackpressureStrategy.LATEST)
        }
    }

    private fun subscribeToRecentConversationsListUpdates(): Disposable {
        // combineLatest waits until all eight sources have emitted, then recomputes the whole list
        // when any one emits; distinctUntilChanged skips repeated equal selections, and distinct
        // lets each initialized value through only once.
        return Observable.combineLatest(conversationController.allConversations,
            conversationController.selectedConversation.distinctUntilChanged(),
            conversationController.receivingConversations,
            conversationController.playingConversation.distinctUntilChanged(),
            conversationController.recordingConversation.distinctUntilChanged(),
            conversationController.favorites,
            conversationController.muted,
            conversationController.initialized.distinct(),
            this::processChannelListUpdates
        )
            .observeOn(Schedulers.computation())
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe{
                // Reached on the computation scheduler because of observeOn; the combiner itself
                // runs on whichever thread the emitting source uses.
                recentConversations.onNext(it)
            }
    }


    private fun subscribeToFavoriteConversationsListUpdates(): Disposable {
        // Same pipeline as the recent list, but sourced from favorite conversations and the
        // favorite-specific selection, so a selection in one list does not mark items in the
        // other.
        return Observable.combineLatest(conversationController.favoriteConversations,
            conversationController.selectedFavoriteConversation.distinctUntilChanged(),
            conversationController.receivingConversations,
            conversationController.playingConversation.distinctUntilChanged(),
            conversationController.recordingConversation.distinctUntilChanged(),
            conversationController.favorites,
            conversationController.muted,
            conversationController.initialized.distinct(),
            this::processChannelListUpdates
        )
            .observeOn(Schedulers.computation())
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe{
                favoriteConversations.onNext(it)
            }
    }


    /**
     * Builds a fresh model per conversation, in input order, so each emission replaces the
     * previous list.
     */
    private fun processChannelListUpdates(
        conversations: List<Conversation>,
        selected: Optional<Conversation>,
        receiving: List<Conversation>,
        playing: Optional<Conversation?>,
        recording: Optional<Conversation>,
        favorites: Set<String>,
        muted: Set<String>,
        initialized: Boolean
    ): Optional<List<ConversationViewModel>> {
        // An empty Optional here lets observers tell an uninitialized state from a loaded list
        // with no conversations.
        if (!initialized) {
            return Optional(null)
        }

        // One cache instance serves the timestamp and unread lookups for every conversation in
        // this pass.
        val dataCache = MessageDataCache()

        val models = mutableListOf<ConversationViewModel>()
        for (conversation in conversations) {
            val model = ConversationViewModel(conversation).apply {
                // selected.value is null when nothing is selected, and since conversations are
                // non-null, no item matches then.
                isSelected = conversation == selected.value
                isPlaying = conversation == playing.value
                isRecording = conversation == recording.value
                isReceiving = receiving.contains(conversation)
                // Favorites and mutes are matched by conversation id, whereas receiving uses list
                // membership by equality.
                isFavorited = favorites.contains(conversation.id)
                isMuted = muted.contains(conversation.id)

                // Extract the most recent timestamp.
                lastEvent = ConversationUtility.getMostRecentMessageTimestamp(dataCache, conversation)
                unreadCount = dataCache.getForegroundUnreadMessageCount(conversation)

                // Only receiving conversations look up their next incoming message; the others
                // keep message as null.
                if (isReceiving) {
                    message = MessageManager.getInstance().getNextIncomingMessage(conversation)
                }
            }
            models.add(model)
        }

        return Optional(models)
    }
}
