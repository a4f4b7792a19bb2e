/*
 * Maps Sonim hardware button presses to push-to-talk requests tagged with the hardware source.
 * Down and up events are paired through current, so only one held button is tracked and releases
 * of other buttons are ignored. With push-to-talk enabled, holding PTT or SOS starts recording
 * after a 200 ms delay and releasing it sends a stop. A release before that delay cancels the
 * pending start instead. With push-to-talk disabled, releases and PTT clicks send toggle requests.
 * Green and yellow buttons do nothing.
 */
package io.wellanor.modulo.managers.dispatchers

import android.content.Context
import android.os.Handler
import io.wellanor.modulo.managers.ConversationManager
import io.wellanor.modulo.managers.SettingsManager
import io.wellanor.modulo.model.sonim.SonimButton
import io.wellanor.modulo.receivers.PushToTalkReceiver

class SonimButtonDispatcher(private val context: Context, private val settings: SettingsManager) {
    /**
     * Holds the button that is down, or null. It is set on down and cleared only by the matching
     * up.
     */
    private var current: SonimButton? = null
    private var handler = Handler(context.mainLooper)
    /**
     * Holds the pending delayed start, shared by PTT and SOS. The two cannot overlap because
     * current admits only one held button at a time.
     */
    private var clickTimeoutRunnable: Runnable? = null

    fun onButtonDown(button: SonimButton) {
        if (current != null) return
        current = button
        when (button) {
            SonimButton.PTT -> onPushToTalkButtonDown()
            SonimButton.SOS -> onSosButtonDown()
            SonimButton.GREEN -> onGreenButtonDown()
            SonimButton.YELLOW -> onYellowButtonDown()
        }
    }

    private fun onGreenButtonDown() {
        // no-op
    }

    private fun onYellowButtonDown() {
        // no-op
    }

    private fun onPushToTalkButtonDown() {
        if (settings.isPushToTalkEnabled) {
            clickTimeoutRunnable = Runnable {
                // The runnable clears itself before sending. The later release then sees null and
                // sends record.stop rather than cancelling.
                clickTimeoutRunnable = null
                PushToTalkReceiver.SendRequest(context, "io.modulo.ptt.action.record.start",
                        "ptt.source.hardware")
            }.also {
                handler.postDelayed(it, CLICK_TIMEOUT)
            }
        }
    }

    private fun onSosButtonDown() {
        if (settings.isPushToTalkEnabled) {
            // The emergency hold arms only when a ConversationManager instance exists and reports
            // an emergency conversation.
            if (ConversationManager.getInstance()?.let {
                        it.getEmergencyConversation() != null
                    } == true) {
                clickTimeoutRunnable = Runnable {
                    clickTimeoutRunnable = null
                    PushToTalkReceiver.SendRequest(context, "io.modulo.ptt.action.record.start.emergency",
                            "ptt.source.hardware")
                }.also {
                    handler.postDelayed(it, CLICK_TIMEOUT)
                }
            }
        }
    }

    fun onButtonUp(button: SonimButton) {
        if (current != button) return
        current = null
        when (button) {
            SonimButton.PTT -> onPushToTalkButtonUp()
            SonimButton.SOS -> onSosButtonUp()
            SonimButton.GREEN -> onGreenButtonUp()
            SonimButton.YELLOW -> onYellowButtonUp()
        }
    }

    private fun onGreenButtonUp() {
        // no-op
    }

    private fun onYellowButtonUp() {
        // no-op
    }

    private fun onPushToTalkButtonUp() {
        if (settings.isPushToTalkEnabled) {
            // A non-null runnable means the release came within 200 ms, so the start is cancelled
            // and nothing is sent. The let block yields Unit, so the elvis branch runs only when
            // the runnable was already null.
            clickTimeoutRunnable?.let {
                handler.removeCallbacks(it)
                clickTimeoutRunnable = null
            } ?: PushToTalkReceiver.SendRequest(context, "io.modulo.ptt.action.record.stop",
                    "ptt.source.hardware")
        } else {
            PushToTalkReceiver.SendRequest(context, "io.modulo.ptt.action.record.toggle",
                    "ptt.source.hardware")
        }
    }

    private fun onSosButtonUp() {
        if (settings.isPushToTalkEnabled) {
            clickTimeoutRunnable?.let {
                handler.removeCallbacks(it)
                clickTimeoutRunnable = null
            } ?: PushToTalkReceiver.SendRequest(context, "io.modulo.ptt.action.record.stop",
                    "ptt.source.hardware")
        } else {
            PushToTalkReceiver.SendRequest(context, "io.modulo.ptt.action.record.toggle.emergency",
                    "ptt.source.hardware")
        }
    }

    fun onButtonClick(button: SonimButton) {
        // Clicks are ignored while any button is held. Only PTT clicks act, and only when
        // push-to-talk is disabled.
        if (current != null) return
        when (button) {
            SonimButton.PTT -> onPushToTalkButtonClick()
            else -> {}
        }
    }

    private fun onPushToTalkButtonClick() {
        if (!settings.isPushToTalkEnabled) {
            PushToTalkReceiver.SendRequest(context, "io.modulo.ptt.action.record.toggle",
                    "ptt.source.hardware")
        }
    }

    companion object {
        const val CLICK_TIMEOUT = 200L
    }
}
