package io.wellanor.modulo.managers.dispatchers

import android.content.Context
import android.os.Handler
import io.wellanor.modulo.managers.ConversationManager
import io.wellanor.modulo.managers.SettingsManager
import io.wellanor.modulo.model.bluetooth.BleButton
import io.wellanor.modulo.model.bluetooth.BleButtonState
import io.wellanor.modulo.receivers.PushToTalkReceiver

/**
 * UI button event dispatcher.
 *
 * An [BleButtonDispatcher] is responsible for dispatching BLE button events from
 * the BLE service so they can be interpreted as push-to-talk requests (alternating
 * between push-to-talk or click-to-talk).
 * See [BleButton] for all the BLE button identifiers supported.
 */
class BleButtonDispatcher(private val context: Context, private val settings: SettingsManager) {
    /**
     * A handler used to implement button click timeouts.
     */
    private var handler: Handler = Handler(context.mainLooper)

    /**
     * A runnable associated with the click timeout of a button.
     * After such timeout, an button click will be interpreted as an button long press.
     */
    private var clickTimeout: Runnable? = null

    /**
     * The current button handled.
     */
    private var current: BleButton? = null

    /**
     * Dispatches a button state change.
     */
    fun onButtonStateUpdate(state: BleButtonState) {
        // Only one button is tracked. Presses of other buttons are ignored until the current one
        // is released.
        when(val c = current) {
            null -> {
                // If several buttons are active in one update, only the first in the list is
                // handled.
                state.active.firstOrNull()?.let {
                    onButtonDown(it)
                }
            }
            else -> {
                // The current button was released.
                c.takeIf { !state.isActive(it) }?.let {
                    // While the current button is still active, the update is ignored.
                    onButtonUp(it)
                }
            }
        }
    }

    /**
     * Dispatches an up (released) BLE button event.
     *
     * @param button The released (up) BLE button.
     */
    private fun onButtonUp(button: BleButton) {
        current = null
        when (button) {
            BleButton.PRIMARY -> onPrimaryButtonUp()
            BleButton.SECONDARY -> onSecondaryButtonUp()
            BleButton.EMERGENCY -> onEmergencyButtonUp()
            BleButton.PREVIOUS -> onPreviousButtonUp()
            BleButton.NEXT -> onNextButtonUp()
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
                "ptt.source.ble")
        }
    }

    /**
     * Release sends the same stop as the primary button. If no emergency conversation existed at
     * press time, no timeout is pending, so release sends stop directly.
     */
    private fun onEmergencyButtonUp() = onPrimaryButtonUp()

    private fun onSecondaryButtonUp() {

    }

    private fun onNextButtonUp() {

    }

    private fun onPreviousButtonUp() {

    }

    /**
     * Dispatches a down (pressed) BLE button event.
     *
     * @param button The pressed (down) BLE button.
     *
     */
    private fun onButtonDown(button: BleButton) {
        current = button
        when (button) {
            BleButton.PRIMARY -> onPrimaryButtonDown()
            BleButton.SECONDARY -> onSecondaryButtonDown()
            BleButton.EMERGENCY -> onEmergencyButtonDown()
            BleButton.PREVIOUS -> onPreviousButtonDown()
            BleButton.NEXT -> onNextButtonDown()
        }
    }

    private fun onPrimaryButtonDown() {
        if (settings.isPushToTalkEnabled) {
            // Push-to-talk enabled, handles button down events by starting a new
            // recording request once the click timeout has expired.
            val runnable = Runnable {
                clickTimeout = null
                // Reaching here means the hold outlasted CLICK_TIMEOUT.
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

    private fun onSecondaryButtonDown() {

    }

    private fun onEmergencyButtonDown() {
        if (settings.isPushToTalkEnabled) {
            // Push-to-talk enabled, handles button down events by starting a new emergency
            // recording request if an emergency conversation exists.
            ConversationManager.getInstance()?.emergencyConversation?.let {
                // Mark the current timeout to latter identify if we need to
                // cancel it if the button is released before the timeout has expired.
                val runnable = Runnable {
                    clickTimeout = null
                    PushToTalkReceiver.SendRequest(context, "io.modulo.ptt.action.record.start.emergency", "ptt.source.ble")
                }// Set a timeout runnable to identify a long press.
                clickTimeout = runnable

                // After the timeout has expired,
                // the button is marked as a long press.
                handler.postDelayed(runnable, CLICK_TIMEOUT)
            }
        }
    }

    private fun onNextButtonDown() {
        // Conversation navigation acts on press; its release does nothing.
        PushToTalkReceiver.SendRequest(context,
            "io.modulo.ptt.action.conversation.next",
            "ptt.source.ble")
    }

    private fun onPreviousButtonDown() {
        PushToTalkReceiver.SendRequest(context,
            "io.modulo.ptt.action.conversation.previous",
            "ptt.source.ble")
    }

    companion object {
        /**
         * Milliseconds a hold must last before recording starts.
         */
        const val CLICK_TIMEOUT: Long = 200
    }
}
