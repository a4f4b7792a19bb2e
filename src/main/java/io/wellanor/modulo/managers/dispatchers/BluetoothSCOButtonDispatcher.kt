package io.wellanor.modulo.managers.dispatchers

import android.bluetooth.BluetoothHeadset
import android.content.Context
import android.content.Intent
import android.os.Handler
import io.wellanor.modulo.managers.SettingsManager
import io.wellanor.modulo.receivers.PushToTalkReceiver

/**
 * UI button event dispatcher.
 *
 * A [BluetoothSCOButtonDispatcher] is responsible for dispatching Bluetooth SCO vendor headset
 * events so they can be interpreted as push-to-talk requests (alternating
 * between push-to-talk or click-to-talk).
 */
class BluetoothSCOButtonDispatcher(private val context: Context, private val settings: SettingsManager) {
    /**
     * A handler used to implement button click timeouts.
     */
    private var handler: Handler = Handler(context.mainLooper)

    /**
     * A runnable associated with the click timeout of a button.
     * After such timeout, an button click will be interpreted as an button long press.
     */
    private var clickTimeout: Runnable? = null

    fun onVendorHeadsetEvent(intent: Intent) {
        // Any other broadcast action is ignored.
        if (intent.action != BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT) return

        // Malformed events parse to null and are ignored.
        val event = parseEventData(intent)

        event?.let {
            // Commands other than TALK and CHAN are ignored.
            if (it.first == VENDOR_EVENT_TALK) {
                onVendorTalkEvent(it.second)
            }
            else if (it.first == VENDOR_EVENT_CHANNEL) {
                onVendorChannelEvent(it.second)
            }
        }
    }

    private fun onVendorTalkEvent(value: Int) {
        // 1 is press, 0 is release; any other value is ignored.
        if (value == 1) {
            onPrimaryButtonDown()
        }
        else if (value == 0) {
            onPrimaryButtonUp()
        }
    }

    private fun onVendorChannelEvent(value: Int) {
        // 1 steps to the previous conversation, 0 to the next; other values are ignored.
        if (value == 1) {
            PushToTalkReceiver.SendRequest(context,
                "io.modulo.ptt.action.conversation.previous",
                "ptt.source.sco")
        }
        else if (value == 0) {
            PushToTalkReceiver.SendRequest(context,
                "io.modulo.ptt.action.conversation.next",
                "ptt.source.sco")
        }
    }

    private fun onPrimaryButtonDown() {
        if (settings.isPushToTalkEnabled) {
            // Push-to-talk enabled, handles button down events by starting a new
            // recording request once the click timeout has expired.
            val runnable = Runnable {
                clickTimeout = null
                PushToTalkReceiver.SendRequest(context, "io.modulo.ptt.action.record.start", "ptt.source.ble")
            }// Set a timeout runnable to identify a long press.
            // Mark the current timeout to latter identify if we need to
            // cancel it if the button is released before the timeout has expired.
            clickTimeout = runnable

            // After the timeout has expired,
            // the button is marked as a long press.
            handler.postDelayed(runnable, CLICK_TIMEOUT)
        }
    }

    private fun onPrimaryButtonUp() {
        if (settings.isPushToTalkEnabled) {
            // Push-to-talk enabled, handles button up events by releasing
            // any on-going recording, unless the click timeout is still pending.
            clickTimeout?.let {
                handler.removeCallbacks(it)
                clickTimeout = null
            } ?: run {
                PushToTalkReceiver.SendRequest(context,
                    "io.modulo.ptt.action.record.stop",
                    "ptt.source.ble")
            }
        }
        else {
            // Click-to-talk, handles button up events by toggling the recording.
            PushToTalkReceiver.SendRequest(context,
                "io.modulo.ptt.action.record.toggle",
                "ptt.source.sco")
        }
    }


    /**
     * Returns null unless the args are exactly two, a String command then an Int value.
     */
    private fun parseEventData(intent: Intent) : Pair<String, Int>? {
        // Event arguments are a two-element array: command name and value.
        val args = intent.extras?.get(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS) as? Array<Any>
        val command = args?.takeIf {
            it.size == 2
        }?.get(0) as? String
        val value = args?.takeIf {
            it.size == 2
        }?.get(1) as? Int
        // Both parts are non-null here, so the pair is safe to build.
        return command?.takeIf { _ ->
            value != null
        }?.let { it to value!! }
    }

    companion object {
        /**
         * Milliseconds a hold must last before recording starts.
         */
        const val CLICK_TIMEOUT: Long = 200
        const val VENDOR_CATEGORY = "android.bluetooth.headset.intent.category.companyid.85"
        const val VENDOR_EVENT_TALK = "TALK"
        const val VENDOR_EVENT_CHANNEL = "CHAN"
    }
}
