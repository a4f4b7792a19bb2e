/*
 * Exposes conversation-screen state to the UI and loads the combined conversation list. Four
 * BehaviorSubjects (state, list, conversation, ptt) start from the current manager and settings
 * values. They receive new values when EventBus events or the push-to-talk preference change
 * arrive; both registrations are made in init and undone in onCleared. Loading zips paged channel
 * and user fetches into one list, optionally after accepting invitations and syncing messages, and
 * stores it in the conversation manager on the main thread.
 */
package io.wellanor.modulo.viewmodel

import android.content.SharedPreferences

import androidx.lifecycle.ViewModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.wellanor.modulo.event.LocalConversationManagerEvent
import io.wellanor.modulo.event.LocalPlayerEvent
import io.wellanor.modulo.event.LocalRecorderEvent
import io.wellanor.modulo.fragment.channel.ConversationsFragment.ViewState
import io.wellanor.modulo.managers.ConversationManager
import io.wellanor.modulo.managers.NetworkManager
import io.wellanor.modulo.managers.Optional
import io.wellanor.modulo.managers.PlayerManager
import io.wellanor.modulo.managers.RecorderManager
import io.wellanor.modulo.managers.SettingsManager
import io.wellanor.modulo.model.Conversation
import io.wellanor.modulo.model.GroupConversation
import io.wellanor.modulo.model.UserConversation
import io.wellanor.modulo.utility.ClientBindings
import io.wellanor.modulo.utility.MessageUtility
import io.wellanor.modulo.utility.PreferenceUtility
import io.wellanor.wellanorSdk.PaginatedResponse
import io.wellanor.wellanorSdk.WellaNorChannel
import io.wellanor.wellanorSdk.WellaNorUser

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ConversationsViewModel
@Inject constructor(
    private val preferences: SharedPreferences,
    private val settings: SettingsManager,
    private val network: NetworkManager,
    private val recorder: RecorderManager
)
    : ViewModel(),
    SharedPreferences.OnSharedPreferenceChangeListener {
    private val conversationManager = ConversationManager.getInstance()
    // Must stay declared before state, because the viewState getter read during state's
    // initialization uses player.
    private val player = PlayerManager.getInstance()

    // Seeded from the current recorder and player status so a late subscriber gets the present
    // mode at once; updateViewState pushes later changes.
    val state = BehaviorSubject.createDefault(viewState)
    val list = BehaviorSubject.createDefault(conversationManager.selectedListIndex)
    // RxJava subjects reject null values, so the selection is wrapped in Optional.
    val conversation = BehaviorSubject.createDefault(Optional(conversationManager.selectedConversation))
    val ptt = BehaviorSubject.createDefault(settings.isPushToTalkEnabled)

    // Holds the connections made by refreshConversations and getAllConversations; onCleared clears
    // it, disposing any request still running.
    private val disposables = CompositeDisposable()

    init {
        // Events are delivered from construction on, which is why onCleared must unregister before
        // the ViewModel is dropped.
        EventBus.getDefault().register(this)
        preferences.registerOnSharedPreferenceChangeListener(this)
    }

    val isRecording: Boolean
        get() = recorder.isRecording

    val selectedList: Int
        get() = conversationManager.selectedListIndex

    override fun onCleared() {
        preferences.unregisterOnSharedPreferenceChangeListener(this)
        EventBus.getDefault().unregister(this)
        disposables.clear()
        super.onCleared()
    }

    // Example: recording or unpaused playback on mobile data gives true; the same on Wi-Fi, or
    // with playback paused and no recording, gives false.
    fun shouldDelayChannelListRetrieval(): Boolean =
        (recorder.isRecording || (player.isPlaying && !player.isPaused)) && !network.isWifiConnected()

    // Fetches only while the manager has no list yet and audio activity is not forcing a delay.
    fun shouldFetchChannelList(): Boolean =
        !conversationManager.isInitialized && !shouldDelayChannelListRetrieval()

    // A channel needs write permission, a direct user conversation always qualifies, and no
    // selection or any other type hides the button.
    fun shouldShowActionButton(): Boolean =
        when (val conversation = conversationManager.selectedConversation) {
            is GroupConversation -> conversation.target.isWritePermitted
            is UserConversation -> true
            else -> { false }
        }

    // Same combination as getAllConversations but without accepting invitations or syncing
    // messages; channels come before users in the result.
    fun refreshConversations(): Observable<List<Conversation>> {
        val request = Observable.zip(
            getAllChannels(),
            getAllUsers(),
            BiFunction<List<Conversation>, List<Conversation>, List<Conversation>> { t1, t2 ->
                val combined = mutableListOf<Conversation>().apply {
                    addAll(t1)
                    addAll(t2)
                }
                combined.toList()
            }
        )
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { conversationManager.conversations = it }
            .subscribeOn(Schedulers.io())
            .publish()

        disposables.add(request.connect())
        return request
    }

    fun getAllConversations(): Observable<List<Conversation>> {
        // Invitations are accepted first so channels they grant appear in the fetched list, and
        // the message sync sees the complete list.
        val request = processInvitations()
            .flatMap {
                Observable.zip(
                    getAllChannels(),
                    getAllUsers(),
                    BiFunction<List<Conversation>, List<Conversation>, List<Conversation>> { t1, t2 ->
                        val combined = mutableListOf<Conversation>().apply {
                            addAll(t1)
                            addAll(t2)
                        }
                        combined.toList()
                    }
                )
            }
            .flatMap { syncMessageData(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { conversationManager.conversations = it }
            .subscribeOn(Schedulers.io())
            .publish()

        disposables.add(request.connect())
        return request
    }

    private fun getAllUsers(): Observable<List<Conversation>> =
        ClientBindings.getUsers(1, CONVERSATIONS_PER_PAGE)
            .flatMap { getRemainingUsers(it) }
            .map { userList -> userList.map { UserConversation(it) } }

    private fun getRemainingUsers(initial: PaginatedResponse<List<WellaNorUser>>): Observable<List<WellaNorUser>> {
        // A single page needs no further requests, so page one is returned as is.
        if (initial.pagination.totalPages == 1) {
            return Observable.just(initial.result)
        }
        val requests = mutableListOf<Observable<PaginatedResponse<List<WellaNorUser>>>>()
        // Example: totalPages 3 queues requests for pages 2 and 3.
        for (i in 2..initial.pagination.totalPages) {
            requests.add(ClientBindings.getUsers(i, CONVERSATIONS_PER_PAGE))
        }
        // zip over a list hands the results as an untyped array, hence the casts; it emits only
        // after every page responds and fails if any request fails.
        return Observable.zip(requests) {
            val combined = mutableListOf<WellaNorUser>()
            it.forEach { res ->
                val entries = (res as PaginatedResponse<*>).result as List<*>
                combined.addAll(entries.map { entry -> entry as WellaNorUser })
            }
            combined
        }.flatMap {
            // Page one is prepended so the final order is page 1, 2, 3 and so on.
            it.addAll(0, initial.result)
            Observable.just(it)
        }
    }

    private fun getAllChannels(): Observable<List<Conversation>> =
        ClientBindings.getChannels(1, CONVERSATIONS_PER_PAGE)
            .flatMap { getRemainingChannels(it) }
            .map { channelList -> channelList.map { GroupConversation(it) } }

    // Works exactly like getRemainingUsers, but for channels.
    private fun getRemainingChannels(initial: PaginatedResponse<List<WellaNorChannel>>): Observable<List<WellaNorChannel>> {
        if (initial.pagination.totalPages == 1) {
            return Observable.just(initial.result)
        }
        val requests = mutableListOf<Observable<PaginatedResponse<List<WellaNorChannel>>>>()
        for (i in 2..initial.pagination.totalPages) {
            requests.add(ClientBindings.getChannels(i, CONVERSATIONS_PER_PAGE))
        }
        return Observable.zip(requests) {
            val combined = mutableListOf<WellaNorChannel>()
            it.forEach { res ->
                val entries = (res as PaginatedResponse<*>).result as List<*>
                combined.addAll(entries.map { entry -> entry as WellaNorChannel })
            }
            combined
        }.flatMap {
            it.addAll(0, initial.result)
            Observable.just(it)
        }
    }

    fun selectConversationList(list: Int) = conversationManager.setSelectedList(list)

    fun startRecording() = recorder.startRecordingWithPrompt()

    fun stopRecording() = recorder.stopRecording()

    // Accepts any pending invitations before the conversation lists are fetched.
    private fun processInvitations(): Observable<Boolean> =
        ClientBindings.getInvitations(CONVERSATIONS_PER_PAGE).flatMap {
            if (it.isNotEmpty()) {
                // Emits true only after every acceptance request has emitted.
                Observable.zip(ClientBindings.acceptInvitations(it)) {true}
            } else {
                Observable.just(true)
            }
        }

    private fun syncMessageData(conversations: List<Conversation>): Observable<List<Conversation>> =
        if (!PreferenceUtility.hasRunMessageSync()) {
            MessageUtility.syncMessages(conversations)
        } else {
            Observable.just(conversations)
        }

    // Recording outranks playback, and paused playback counts as NORMAL.
    private val viewState: ViewState
        get() = when {
            recorder.isRecording -> ViewState.RECORDING
            player.isPlaying && !player.isPaused -> ViewState.RECEIVING
            else -> ViewState.NORMAL
        }

    private fun updateViewState() {
        state.onNext(viewState)
    }

    @Suppress("unused")
    @Subscribe
    fun onEvent(event: LocalPlayerEvent) = updateViewState()

    @Suppress("unused")
    @Subscribe
    fun onEvent(event: LocalRecorderEvent) = updateViewState()

    @Suppress("unused")
    @Subscribe
    fun onEvent(event: LocalConversationManagerEvent) {
        when (event.event) {
            LocalConversationManagerEvent.EVENT_CONVERSATION_SELECTED -> {
                // Re-reads the selection from the manager rather than from the event.
                conversation.onNext(Optional(conversationManager.selectedConversation))
            }
            LocalConversationManagerEvent.EVENT_CONVERSATION_LIST_SELECTED -> {
                list.onNext(conversationManager.selectedListIndex)
            }
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Only the push-to-talk key is handled; every other key is ignored.
        when (key) {
            "pref.wellanor.ptt.control.enabled" -> ptt.onNext(settings.isPushToTalkEnabled)
        }
    }

}
