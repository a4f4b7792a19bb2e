/*
 * Turns headset and media-button key presses into push-to-talk requests tagged with the
 * media-button source. Only key-down events count. Next and previous keys act at once. The primary
 * key goes through a click counter and a delayed Runnable on a main-looper Handler, which tell
 * single, double and triple presses apart.
 */
package io.wellanor.modulo.managers.dispatchers

import android.content.Context
import android.os.Handler
import android.view.KeyEvent
import io.wellanor.modulo.managers.MessageManager
import io.wellanor.modulo.managers.PlayerManager
import io.wellanor.modulo.receivers.PushToTalkReceiver

class MediaButtonDispatcher(private val context: Context) {
    private val handler = Handler(context.mainLooper)
    private var runnable: Runnable? = null

    /**
     * Counts primary presses in the current burst. It is reset to 0 when the timer fires or on the
     * third press. Next and previous keys leave it alone.
     */
    private var clickCount = 0

    /**
     * After a first press the burst waits 300 ms. After a second press it waits 500 ms, which
     * leaves more time for a third.
     */
    companion object {
        const val CLICK_DURATION = 300L
        const val CLICK_DURATION_LONG = 500L
    }

    fun onKeyEvent(keyEvent: KeyEvent) {
        if (keyEvent.action != KeyEvent.ACTION_DOWN) return

        when (keyEvent.keyCode) {
            KeyEvent.KEYCODE_HEADSETHOOK,
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
            KeyEvent.KEYCODE_MEDIA_PLAY -> onPrimaryKeyDown()
            KeyEvent.KEYCODE_MEDIA_NEXT -> onNextButtonClick()
            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> onPreviousButtonClick()
        }
    }

    private fun onPrimaryKeyDown() {
        // Each press cancels the pending timer, so the latest press decides when the burst ends.
        // Example: presses at 0 and 200 ms cancel the 300 ms timer and schedule one for 700 ms,
        // which reports a double click.
        runnable?.let {
            handler.removeCallbacks(it)
            runnable = null
        }

        clickCount++

        when (clickCount) {
            1, 2 -> {
                val duration = if (clickCount == 1) CLICK_DURATION else CLICK_DURATION_LONG

                runnable = Runnable { onClickDelayExpired() }.also {
                    handler.postDelayed(it, duration)
                }
            }
            // A third press acts at once without waiting and starts the next burst from zero.
            3 -> {
                clickCount = 0
                onPrimaryButtonTripleClick()
            }
        }
    }

    private fun onClickDelayExpired() {
        when (clickCount) {
            1 -> onPrimaryButtonSingleClick()
            2 -> onPrimaryButtonDoubleClick()
        }
        clickCount = 0
    }

    private fun onPrimaryButtonSingleClick() {
        PushToTalkReceiver.SendRequest(context, "io.modulo.ptt.action.record.toggle",
                "ptt.source.media_button")
    }

    private fun onPrimaryButtonDoubleClick() {
        val currentMessage = PlayerManager.getInstance()?.getCurrentMessage()
        // If there is no player instance or no current message, the double click moves to the next
        // conversation. It stops playback only while the current message is still being received.
        if (currentMessage != null && MessageManager.getInstance().isReceiving(currentMessage)) {
            PushToTalkReceiver.SendRequest(context, "io.modulo.ptt.action.playback.stop",
                    "ptt.source.media_button")
        } else {
            PushToTalkReceiver.SendRequest(context, "io.modulo.ptt.action.conversation.next",
                    "ptt.source.media_button")
        }
    }

    private fun onPrimaryButtonTripleClick() {
        PushToTalkReceiver.SendRequest(context, "io.modulo.ptt.action.list.next",
                "ptt.source.media_button")
    }

    private fun onNextButtonClick() {
        PushToTalkReceiver.SendRequest(context, "io.modulo.ptt.action.conversation.next",
                "ptt.source.media_button")
    }

    private fun onPreviousButtonClick() {
        PushToTalkReceiver.SendRequest(context, "io.modulo.ptt.action.conversation.previous",
                "ptt.source.media_button")
    }
}
