/*
 * Receives Sonim hardware key broadcasts and turns each one into a down, up or click event for a
 * SonimButton, which it hands to the injected dispatcher. onReceive first runs injection, then
 * matches the intent action against the companion constants. The red key's SOS_KEY actions map to
 * SonimButton.SOS, and PTT is the only button with a click action. Null actions and actions not in
 * the list are ignored.
 */
package io.wellanor.modulo.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import dagger.android.AndroidInjection
import io.wellanor.modulo.managers.dispatchers.SonimButtonDispatcher
import io.wellanor.modulo.model.sonim.SonimButton
import javax.inject.Inject

class SonimButtonReceiver : BroadcastReceiver() {

    /**
     * Filled by AndroidInjection.inject at the start of onReceive; because it is lateinit, reading
     * it before that call throws.
     */
    @Inject lateinit var dispatcher: SonimButtonDispatcher

    companion object {
        const val INTENT_ACTION_GREEN_KEY_DOWN  = "com.sonim.intent.action.GREEN_KEY_DOWN"
        const val INTENT_ACTION_GREEN_KEY_UP    = "com.sonim.intent.action.GREEN_KEY_UP"
        const val INTENT_ACTION_PTT_CLICK       = "com.sonim.intent.action.PTT_KEY_CLICK"
        const val INTENT_ACTION_PTT_KEY_UP      = "com.sonim.intent.action.PTT_KEY_UP"
        const val INTENT_ACTION_PTT_KEY_DOWN    = "com.sonim.intent.action.PTT_KEY_DOWN"
        /**
         * The red key is broadcast under SOS_KEY action strings, so these constants pair with
         * SonimButton.SOS rather than a RED value.
         */
        const val INTENT_ACTION_RED_KEY_UP      = "com.sonim.intent.action.SOS_KEY_UP"
        const val INTENT_ACTION_RED_KEY_DOWN    = "com.sonim.intent.action.SOS_KEY_DOWN"
        const val INTENT_ACTION_YELLOW_KEY_UP   = "com.sonim.intent.action.YELLOW_KEY_UP"
        const val INTENT_ACTION_YELLOW_KEY_DOWN = "com.sonim.intent.action.YELLOW_KEY_DOWN"
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Must run before the when block, which calls dispatcher.
        AndroidInjection.inject(this, context)

        /*
         * Forwards the Sonim hardware key intents to the dispatcher:
         *
         * Green  => "com.sonim.intent.action.GREEN_KEY_{DOWN/UP}"
         * Red    => "com.sonim.intent.action.SOS_KEY_{DOWN/UP}"
         * Yellow => "com.sonim.intent.action.YELLOW_KEY_{DOWN/UP}"
         * PTT    => "com.sonim.intent.action.PTT_KEY_{DOWN/UP/CLICK}"
         */
        if (intent.action == null) {
            return
        } else intent.action?.let {
            // The when has no else branch, so an unknown action falls through without reaching the
            // dispatcher.
            when (it) {
                INTENT_ACTION_GREEN_KEY_DOWN -> {
                    dispatcher.onButtonDown(SonimButton.GREEN)
                }

                INTENT_ACTION_GREEN_KEY_UP -> {
                    dispatcher.onButtonUp(SonimButton.GREEN)
                }

                INTENT_ACTION_YELLOW_KEY_DOWN -> {
                    dispatcher.onButtonDown(SonimButton.YELLOW)
                }

                INTENT_ACTION_YELLOW_KEY_UP -> {
                    dispatcher.onButtonUp(SonimButton.YELLOW)
                }

                INTENT_ACTION_RED_KEY_DOWN -> {
                    dispatcher.onButtonDown(SonimButton.SOS)
                }

                INTENT_ACTION_RED_KEY_UP -> {
                    dispatcher.onButtonUp(SonimButton.SOS)
                }

                INTENT_ACTION_PTT_KEY_DOWN -> {
                    dispatcher.onButtonDown(SonimButton.PTT)
                }

                INTENT_ACTION_PTT_KEY_UP -> {
                    dispatcher.onButtonUp(SonimButton.PTT)
                }

                // PTT has its own click action alongside its down and up actions, and it is routed
                // to onButtonClick instead of onButtonDown or onButtonUp.
                INTENT_ACTION_PTT_CLICK -> {
                    dispatcher.onButtonClick(SonimButton.PTT)
                }
            }
        }
    }
}
