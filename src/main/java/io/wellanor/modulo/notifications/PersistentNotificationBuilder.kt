/*
 * Builds the ongoing push-to-talk control notification. It shows the selected conversation and the
 * list name from a ConversationList, along with navigation and record buttons. Call recording()
 * and headsetControls() before build(), because both are fluent setters read only at build time,
 * and both default to false. build() creates a collapsed and an expanded RemoteViews, and each
 * gets its own PendingIntents. The expanded view also wires the shuffle and headset buttons. The
 * companion request codes keep every PendingIntent distinct.
 */
package io.wellanor.modulo.notifications

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import io.wellanor.modulo.R
import io.wellanor.modulo.receivers.NotificationReceiver
import io.wellanor.modulo.receivers.PushToTalkReceiver
import io.wellanor.modulo.utility.collections.ConversationList

class PersistentNotificationBuilder(
    private val context: Context,
    private val list: ConversationList
) {

    /**
     * Selects the stop or mic icon; the default is false.
     */
    private var recording: Boolean = false
    /**
     * Selects the coloured or grey headset icon in the expanded view only.
     */
    private var headsetControlsEnabled: Boolean = false

    fun recording(recording: Boolean): PersistentNotificationBuilder {
        this.recording = recording; return this
    }

    fun headsetControls(enabled: Boolean): PersistentNotificationBuilder {
        this.headsetControlsEnabled = enabled; return this
    }

    fun build(): Notification {
        return NotificationCompat
            .Builder(context, CHANNEL_ID)
            .setContentIntent(buildPendingLaunchIntent())
            .setCustomContentView(buildRemoteViews(false))
            .setCustomBigContentView(buildRemoteViews(true))
            .setSmallIcon(R.drawable.ic_notification)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .build()
    }

    private fun buildRemoteViews(expanded: Boolean): RemoteViews {
        // Both layouts share these view ids, so the same text, icon and click setup applies to
        // each.
        return RemoteViews(context.packageName, getLayoutResource(expanded)).apply {
            setTextViewText(R.id.label_channel_name, getConversationTitleText())
            setTextViewText(R.id.label_channel_list, getListTitleText())
            setImageViewResource(R.id.button_record, getRecordButtonImageResource())
            setOnClickPendingIntent(R.id.button_next, buildNextConversationIntent(expanded))
            setOnClickPendingIntent(R.id.button_previous, buildPreviousConversationIntent(expanded))
            setOnClickPendingIntent(R.id.button_record, buildToggleRecordingIntent(expanded))
            // Only the expanded layout has the headset and shuffle buttons.
            if (expanded) {
                setImageViewResource(
                    R.id.button_headset,
                    getPushToTalkControlsButtonImageResource()
                )
                setOnClickPendingIntent(R.id.button_shuffle, buildNextConversationListIntent())
                setOnClickPendingIntent(R.id.button_headset, buildTogglePushToTalkIntent())
            }
        }
    }

    private fun getConversationTitleText(): String {
        val selectedConversation = list.getSelectedConversation()
        // Falls back to the placeholder text when nothing is selected or the selection has no
        // name.
        return selectedConversation?.name ?: "No channels available..."
    }

    private fun getListTitleText(): String {
        // Only identifiers 0 and 1 get a label; any other value shows an empty string.
        return when (list.listIdentifier) {
            0 -> "Recent Channels"
            1 -> "Favorite Channels"
            else -> ""
        }
    }

    private fun getRecordButtonImageResource(): Int {
        return if (recording) R.drawable.ic_stop
        else R.drawable.ic_mic_tall
    }

    private fun getPushToTalkControlsButtonImageResource(): Int {
        return if (headsetControlsEnabled) R.drawable.ic_headset
        else R.drawable.ic_headset_grey
    }

    private fun getLayoutResource(expanded: Boolean): Int {
        return if (expanded) R.layout.notification_persistent_expanded
        else R.layout.notification_persistent_small
    }

    /**
     * FLAG_UPDATE_CURRENT reuses any existing PendingIntent for this code instead of cancelling it
     * as the other buttons do. No extras are sent here.
     */
    private fun buildPendingLaunchIntent(): PendingIntent {
        val intent = Intent(context, NotificationReceiver::class.java)
        intent.action = "NotificationReceiver.action.launch"
        return PendingIntent.getBroadcast(
            context, REQUEST_LAUNCHER, intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private fun buildNextConversationIntent(expanded: Boolean): PendingIntent {
        // Collapsed uses 300 and expanded uses 301. With a shared code and action,
        // FLAG_CANCEL_CURRENT on the second call would cancel the PendingIntent already attached
        // to the first view.
        val requestCode =
            if (expanded) REQUEST_NEXT_EXPANDED
            else REQUEST_NEXT
        val intent = Intent(context, NotificationReceiver::class.java)
        intent.action = "NotificationReceiver.action.next.conversation"
        return PendingIntent.getBroadcast(
            context, requestCode, intent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
    }

    private fun buildPreviousConversationIntent(expanded: Boolean): PendingIntent {
        val requestCode =
            if (expanded) REQUEST_PREVIOUS_EXPANDED
            else REQUEST_PREVIOUS
        val intent = Intent(context, NotificationReceiver::class.java)
        intent.action = "NotificationReceiver.action.prev.conversation"
        return PendingIntent.getBroadcast(
            context, requestCode, intent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
    }

    private fun buildToggleRecordingIntent(expanded: Boolean): PendingIntent {
        val requestCode =
            if (expanded) REQUEST_TOGGLE_RECORDING_EXPANDED
            else REQUEST_TOGGLE_RECORDING
        // Sent to PushToTalkReceiver, not NotificationReceiver. The source extra marks the toggle
        // as coming from the notification.
        val intent = Intent(context, PushToTalkReceiver::class.java).apply {
            action = "io.modulo.ptt.action.record.toggle"
            putExtra("ptt.extra.source", "ptt.source.notification")
        }
        return PendingIntent.getBroadcast(
            context, requestCode, intent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
    }

    /**
     * Built only for the expanded view, so a single request code is enough.
     */
    private fun buildNextConversationListIntent(): PendingIntent {
        val intent = Intent(context, NotificationReceiver::class.java)
        intent.action = "NotificationReceiver.action.next.conversation_list"
        return PendingIntent.getBroadcast(
            context, REQUEST_NEXT__LIST, intent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
    }

    /**
     * Like the shuffle button, this exists only in the expanded view and has one request code.
     */
    private fun buildTogglePushToTalkIntent(): PendingIntent {
        val intent = Intent(context, NotificationReceiver::class.java)
        intent.action = "NotificationReceiver.action.action.ptt"
        return PendingIntent.getBroadcast(
            context, REQUEST_TOGGLE_PTT, intent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
    }

    /**
     * Request codes are grouped by button in hundreds, with +1 for the expanded-view variant.
     */
    companion object {
        const val CHANNEL_ID = "modulo-service-notification-channel"
        const val CHANNEL_NAME = "Control Notification"
        const val CHANNEL_DESCRIPTION = "The PushToTalk control notification."
        const val NOTIFICATION_ID = 1000
        const val REQUEST_LAUNCHER = 99
        const val REQUEST_PREVIOUS = 100
        const val REQUEST_PREVIOUS_EXPANDED = 101
        const val REQUEST_NEXT = 300
        const val REQUEST_NEXT_EXPANDED = 301
        const val REQUEST_TOGGLE_RECORDING = 200
        const val REQUEST_TOGGLE_RECORDING_EXPANDED = 201
        const val REQUEST_NEXT__LIST = 400
        const val REQUEST_TOGGLE_PTT = 500
    }

}
