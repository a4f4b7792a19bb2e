/*
 * Backs the message bar of one conversation. It exposes push-to-talk, the active recording, its
 * elapsed time and a status title as BehaviorSubjects, so new observers get the latest value at
 * once. Recorder events from EventBus feed recording. An init subscription on recording starts a
 * one-second timer and an upload-state listener whenever a recording is present, and stops both
 * when it is cleared. The send methods choose a client call by conversation type and cache each
 * sent message.
 */
package io.wellanor.modulo.viewmodel

import android.content.SharedPreferences
import android.text.format.DateUtils

import androidx.lifecycle.ViewModel
import androidx.preference.PreferenceManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.realm.ObjectChangeSet
import io.realm.RealmObjectChangeListener
import io.wellanor.modulo.R
import io.wellanor.modulo.event.LocalRecorderEvent
import io.wellanor.modulo.managers.ContextManager
import io.wellanor.modulo.managers.Optional
import io.wellanor.modulo.managers.RecorderManager
import io.wellanor.modulo.managers.SettingsManager
import io.wellanor.modulo.model.Conversation
import io.wellanor.modulo.model.GroupConversation
import io.wellanor.modulo.model.UserConversation
import io.wellanor.modulo.realm.MessageData
import io.wellanor.modulo.realm.MessageDataCache
import io.wellanor.modulo.utility.ClientBindings
import io.wellanor.modulo.utility.PreferenceUtility
import io.wellanor.wellanorSdk.WellaNorChannel
import io.wellanor.wellanorSdk.WellaNorMessage
import io.wellanor.wellanorSdk.WellaNorUser

import java.io.File
import java.util.HashMap
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MessageBarViewModel @Inject constructor(
    private val settings: SettingsManager,
    private val recorder: RecorderManager
) : ViewModel(), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Must be assigned before any method reads it. It must also be set before a non-null recording
     * reaches startUpdates, because the status lookup reads its priority.
     */
    lateinit var conversation: Conversation

    private var messageData: MessageData? = null
    private var timerDisposable: Disposable? = null
    private var recordingDisposable: Disposable? = null
    private var messageDataListener = MessageDataChangeListener()

    /**
     * Re-emitted only when the push-to-talk preference key changes; other preference changes are
     * ignored.
     */
    val ptt = BehaviorSubject.createDefault(settings.isPushToTalkEnabled)
    private val preferences = PreferenceManager.getDefaultSharedPreferences(ContextManager.getContext())
    /**
     * Holds the recorder's current recording, or an Optional with a null value when nothing is
     * recording. Its initial value lets a recording that was already running resume updates.
     */
    val recording = BehaviorSubject.createDefault(Optional(recorder.activeRecording))
    val duration = BehaviorSubject.createDefault("0:00")
    val status = BehaviorSubject.createDefault(R.string.message_title_recording)

    init {
        EventBus.getDefault().register(this)
        preferences.registerOnSharedPreferenceChangeListener(this)
        recordingDisposable = recording
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Runs on the main thread. A null value stops the timer and listener; a present
                // value restarts them.
                if (it.value == null) stopUpdates() else startUpdates()
            }
    }

    /**
     * Undoes each registration made in init, so the EventBus and the preference store stop
     * referencing this instance.
     */
    override fun onCleared() {
        recordingDisposable?.dispose()
        stopUpdates()
        preferences.unregisterOnSharedPreferenceChangeListener(this)
        EventBus.getDefault().unregister(this)
        super.onCleared()
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (key == PreferenceUtility.PREF_KEY_PUSH_TO_TALK) ptt.onNext(settings.isPushToTalkEnabled)
    }

    fun isVisible() = conversation.isWritePermitted

    /**
     * Priority 5 is also the value that switches the status to the emergency title.
     */
    fun isEmergencyConversation(): Boolean = conversation.priority == 5

    /**
     * Returns null for any conversation that is neither a group nor a user conversation. Otherwise
     * the send is observed on the main thread, the message is cached through flatMap, and the
     * result is cast back to Observable<WellaNorMessage>.
     */
    fun sendAttachment(file: File): Observable<WellaNorMessage>? =
        when {
            conversation is GroupConversation ->
                ClientBindings.sendAttachment(conversation.target as WellaNorChannel, file)
            conversation is UserConversation ->
                ClientBindings.sendAttachment(conversation.target as WellaNorUser, file)
            else -> null
        }?.observeOn(AndroidSchedulers.mainThread())
            ?.flatMap { MessageDataCache.getInstance().cacheMessageData(it, true) }
            ?.let { it as Observable<WellaNorMessage> }


    /**
     * Follows the same type dispatch and caching steps as sendAttachment, passing text before the
     * coordinates.
     */
    fun sendLocation(lat: Double, lon: Double, text: String): Observable<WellaNorMessage>? =
        when {
            conversation is GroupConversation ->
                ClientBindings.sendLocationMessage(conversation.target as WellaNorChannel, text, lat, lon)
            conversation is UserConversation ->
                ClientBindings.sendLocationMessage(conversation.target as WellaNorUser, text, lat, lon)
            else -> null
        }?.observeOn(AndroidSchedulers.mainThread())
            ?.flatMap { MessageDataCache.getInstance().cacheMessageData(it, true) }
            ?.let { it as Observable<WellaNorMessage> }

    /**
     * Sends the text with an empty extras map, using the same dispatch and caching steps as the
     * other send methods.
     */
    fun sendText(text: String): Observable<WellaNorMessage>? =
        when {
            conversation is GroupConversation ->
                ClientBindings.sendMessage(conversation.target as WellaNorChannel, text, HashMap<String, Any>())
            conversation is UserConversation ->
                ClientBindings.sendMessage(conversation.target as WellaNorUser, text, HashMap<String, Any>())
            else -> null
        }?.observeOn(AndroidSchedulers.mainThread())
            ?.flatMap { MessageDataCache.getInstance().cacheMessageData(it, true) }
            ?.let { it as Observable<WellaNorMessage> }

    private fun startUpdates() {
        // Clears any earlier timer and listener first, so a repeated STARTED event does not leave
        // two timers running or register the listener twice.
        stopUpdates()
        // Fires immediately and then every 1000 ms on the computation scheduler. As a result,
        // duration observers receive values on that thread unless they switch threads themselves.
        timerDisposable = Observable.interval(0, 1000L, TimeUnit.MILLISECONDS, Schedulers.computation())
            .subscribe { duration.onNext(getActiveRecordingDuration()) }
        // Attaches the listener only when the recorder has an active recording that the cache can
        // resolve. Otherwise messageData stays null and the status falls back to the plain title.
        messageData = recorder.activeRecording
            ?.run { MessageDataCache.getInstance().getMessageData(this) }
            ?.also {  it.addChangeListener(messageDataListener) }
        status.onNext(getUploadStatusResource(messageData))
    }

    private fun stopUpdates() {
        timerDisposable?.dispose()
        timerDisposable = null
        messageData?.removeChangeListener(messageDataListener)
        messageData = null
    }

    @Subscribe
    fun onEvent(event: LocalRecorderEvent) {
        when (event.event) {
            // STARTED publishes the event's message as the active recording; STOPPED and FAILED both
            // clear it.
            LocalRecorderEvent.STARTED -> {
                recording.onNext(Optional(event.message))
            }
            LocalRecorderEvent.STOPPED,
            LocalRecorderEvent.FAILED -> {
                recording.onNext(Optional(null))
            }
        }
    }

    /**
     * With no active recording, the duration is 0. Otherwise the recorder's duration is divided by
     * 1000 before formatting, since formatElapsedTime takes seconds.
     */
    private fun getActiveRecordingDuration(): String {
        val duration = if (recorder.activeRecording == null) {
            0L
        } else {
            recorder.activeRecordingDuration
        }
        // Only a leading "00:" is shortened. For example, 5 s formatted as "00:05" becomes "0:05",
        // while text starting with any other digits is left unchanged.
        return DateUtils.formatElapsedTime(duration / 1000).replaceFirst(Regex("^00:"), "0:")
    }

    private fun getUploadStatusResource(data: MessageData?): Int {
        // Emergency conversations always show the emergency title, whatever the upload state is.
        if (conversation.priority == 5) return R.string.message_title_recording_emergency

        // Null data or any state other than queued or started falls back to the plain recording title.
        return when (data?.uploadState) {
            MessageData.UPLOAD_STATE_QUEUED -> R.string.message_title_recording_queued
            MessageData.UPLOAD_STATE_STARTED -> R.string.message_title_recording_transmitting
            else -> R.string.message_title_recording
        }
    }

    /**
     * This is an inner class so it can publish to status. It updates the title only when the
     * uploadState field changed; a null change set leaves the title as it is.
     */
    inner class MessageDataChangeListener : RealmObjectChangeListener<MessageData> {
        override fun onChange(messageData: MessageData, changeSet: ObjectChangeSet?) {
            if (changeSet?.isFieldChanged("uploadState") == true) {
                status.onNext(getUploadStatusResource(messageData))
            }
        }
    }

}
