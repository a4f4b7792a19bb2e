package io.wellanor.modulo.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import dagger.android.AndroidInjection
import io.wellanor.modulo.managers.BleController
import io.wellanor.modulo.managers.BluetoothSCOManager
import io.wellanor.modulo.managers.ConversationManager
import io.wellanor.modulo.managers.PlayerManager
import io.wellanor.modulo.managers.RecorderManager
import io.wellanor.modulo.managers.SoundManager
import io.wellanor.modulo.utility.DeviceUtility
import io.wellanor.modulo.utility.PermissionUtility
import io.wellanor.wellanorSdk.WellaNorClient
import javax.inject.Inject

class PushToTalkReceiver : BroadcastReceiver() {

    @Inject lateinit var bleManager: BleController
    @Inject lateinit var recorderManager: RecorderManager
    @Inject lateinit var scoManager: BluetoothSCOManager
    @Inject lateinit var soundManager: SoundManager

    override fun onReceive(context: Context, intent: Intent) {
        // Injection must run before anything else. isSourcePermitted reads bleManager and
        // scoManager, and an uninjected lateinit property throws when it is read.
        AndroidInjection.inject(this, context)

        // Broadcasts that arrive before the client is initialised or without an active user
        // session are dropped silently, with no toast and no recording.
        if (!WellaNorClient.isInitialized() || !WellaNorClient.isUserSessionActive()) {
            return
        }

        // Missing extras and a missing key both give null, which isSourcePermitted rejects. An
        // intent without a source therefore does nothing.
        val source = intent.extras?.getString(EXTRA_KEY_SOURCE)

        if (!isSourcePermitted(source)) {
            return
        }

        // Any action not listed here falls through with no effect.
        when (intent.action) {
            ACTION_RECORD_START -> {
                dispatchRecordStartRequest(context)
            }
            ACTION_RECORD_STOP -> {
                dispatchRecordStopRequest(context)
            }
            ACTION_RECORD_TOGGLE -> {
                dispatchRecordToggleRequest(context)
            }
            ACTION_EMERGENCY_RECORD_START -> {
                dispatchEmergencyRecordStartRequest(context)
            }
            ACTION_EMERGENCY_RECORD_TOGGLE -> {
                dispatchEmergencyRecordToggleRequest(context)
            }
            ACTION_PLAYBACK_STOP -> {
                dispatchPlaybackStopRequest()
            }
            ACTION_LIST_NEXT -> {
                dispatchListNextRequest(context)
            }
            ACTION_CONVERSATION_NEXT -> {
                dispatchChannelNextRequest(context)
            }
            ACTION_CONVERSATION_PREVIOUS -> {
                dispatchChannelPreviousRequest(context)
            }
        }
    }

    private fun dispatchEmergencyRecordStartRequest(context: Context) {
        if (!PermissionUtility.isRecordAudioPermissionGranted(context)) {
            Toast.makeText(context,
                    "Modulo requires audio recording permission for PTT." +
                            " Please grant access to the microphone and try again."
                    , Toast.LENGTH_LONG
            ).show()
            return
        }

        recorderManager.startEmergencyRecordingWithPrompt()
    }

    private fun dispatchRecordStartRequest(context: Context) {
        if (!PermissionUtility.isRecordAudioPermissionGranted(context)) {
            Toast.makeText(context,
                    "Modulo requires audio recording permission for PTT." +
                            " Please grant access to the microphone and try again."
                    , Toast.LENGTH_LONG
            ).show()
            return
        }

        recorderManager.startRecordingWithPrompt()
    }

    private fun dispatchRecordStopRequest(context: Context) {
        // Unlike the start paths, a missing permission here returns without a toast.
        if (!PermissionUtility.isRecordAudioPermissionGranted(context)) return

        recorderManager.stopRecording()
    }

    private fun dispatchEmergencyRecordToggleRequest(context: Context) {
        // The choice depends on the recording state when the broadcast arrives. The stop path is
        // shared with the normal toggle, so this stops any running recording, not only an
        // emergency one.
        if (recorderManager.isRecording()) {
            dispatchRecordStopRequest(context)
        } else {
            dispatchEmergencyRecordStartRequest(context)
        }
    }

    private fun dispatchRecordToggleRequest(context: Context) {
        if (recorderManager.isRecording()) {
            dispatchRecordStopRequest(context)
        } else {
            dispatchRecordStartRequest(context)
        }
    }


    private fun dispatchPlaybackStopRequest() {
        // getInstance may return null. Stop is called only when a player exists and is currently
        // playing.
        PlayerManager.getInstance().let {
            if (it != null && it.isPlaying()) {
                it.stop()
            }
        }
    }

    private fun dispatchChannelNextRequest(context: Context) {
        ConversationManager.getInstance().let {
            // Because let is inline, this return leaves dispatchChannelNextRequest itself, not
            // only the lambda.
            if (it == null) {
                return
            }

            // Only switches while there is no active conversation or the device is locked
            if (it.getActiveConversation() != null && !DeviceUtility.isDeviceLocked(context)) {
                return
            }

            // The conversation is selected before it is spoken, so the announcement names the
            // newly selected conversation.
            it.selectNextConversation()
            it.speakCurrentConversation()
        }
    }

    private fun dispatchChannelPreviousRequest(context: Context) {
        ConversationManager.getInstance().let {
            if (it == null) {
                return
            }

            // Only switches while there is no active conversation or the device is locked
            if (it.getActiveConversation() != null && !DeviceUtility.isDeviceLocked(context)) {
                return
            }

            it.selectPreviousConversation()
            it.speakCurrentConversation()
        }
    }

    private fun dispatchListNextRequest(context: Context) {
        ConversationManager.getInstance().let {
            if (it == null) {
                return
            }

            // Only switches while there is no active conversation or the device is locked
            if (it.getActiveConversation() != null && !DeviceUtility.isDeviceLocked(context)) {
                return
            }

            it.selectNextList()
            it.speakCurrentConversationList()
        }
    }

    /**
     * Several kinds of PTT inputs may send the same intent, so this decides whether the given
     * source is allowed to trigger an action:
     *
     * BLE, hardware and notification buttons are always allowed. SCO is only allowed while no
     * BLE device is connected, and media buttons only while neither a BLE nor an SCO device is
     * connected. Unknown or missing sources are rejected.
     */
    private fun isSourcePermitted(source:String?) : Boolean {
        when(source) {
            SOURCE_MEDIA_BUTTON -> {
                return !bleManager.isConnected && !scoManager.isConnected()
            }

            SOURCE_HARDWARE_BUTTON -> {
                return true
            }

            SOURCE_BLUETOOTH_SCO -> {
                return !bleManager.isConnected
            }

            SOURCE_BLUETOOTH_LE -> {
                return true
            }

            SOURCE_NOTIFICATION -> {
                return true
            }

            else -> {
                return false
            }
        }
    }

    companion object {
        /**
         * Starts a recording
         */
        const val ACTION_RECORD_START = "io.modulo.ptt.action.record.start"

        /**
         * Stops the recording
         */
        const val ACTION_RECORD_STOP = "io.modulo.ptt.action.record.stop"

        /**
         * Starts or stops a recording
         */
        const val ACTION_RECORD_TOGGLE = "io.modulo.ptt.action.record.toggle"

        /**
         * Starts an emergency recording
         */
        const val ACTION_EMERGENCY_RECORD_START = "io.modulo.ptt.action.record.start.emergency"

        /**
         * Starts an emergency recording or stops the recording
         */
        const val ACTION_EMERGENCY_RECORD_TOGGLE = "io.modulo.ptt.action.record.toggle.emergency"

        /**
         * Stops the playback
         */
        const val ACTION_PLAYBACK_STOP = "io.modulo.ptt.action.playback.stop"

        /**
         * Moves in the conversation list
         */
        const val ACTION_LIST_NEXT = "io.modulo.ptt.action.list.next"

        /**
         * Selects the next conversation
         */
        const val ACTION_CONVERSATION_NEXT = "io.modulo.ptt.action.conversation.next"


        /**
         * Selects the previous conversation
         */
        const val ACTION_CONVERSATION_PREVIOUS = "io.modulo.ptt.action.conversation.previous"

        /**
         * Possible values are; SOURCE_BLUETOOTH_LE, SOURCE_BLUETOOTH_SCO, SOURCE_MEDIA_BUTTON,
         * SOURCE_HARDWARE_BUTTON and SOURCE_NOTIFICATION
         */
        const val EXTRA_KEY_SOURCE = "ptt.extra.source"

        /**
         * Bluetooth devices paired in BLE profile
         */
        const val SOURCE_BLUETOOTH_LE = "ptt.source.ble"

        /**
         * Bluetooth devices paired in SCO profile
         */
        const val SOURCE_BLUETOOTH_SCO = "ptt.source.sco"

        /**
         * Remote controls paired via MediaButton.
         */
        const val SOURCE_MEDIA_BUTTON = "ptt.source.media_button"

        /**
         * Hardware buttons.
         */
        const val SOURCE_HARDWARE_BUTTON = "ptt.source.hardware"

        /**
         * Notification button that might exist in the statusbar.
         */
        const val SOURCE_NOTIFICATION = "ptt.source.notification"

        /**
         * The intent names this receiver explicitly, so it is delivered only to
         * PushToTalkReceiver. The source must be one of the SOURCE_ constants, or onReceive
         * ignores the request.
         */
        fun SendRequest(context: Context, request: String, source: String) {

            val intent = Intent(context, PushToTalkReceiver::class.java).apply {
                action = request
                putExtra(EXTRA_KEY_SOURCE,source)
            }

            context.sendBroadcast(intent)
        }
    }
}
