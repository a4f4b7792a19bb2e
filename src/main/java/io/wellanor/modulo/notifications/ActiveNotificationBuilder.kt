package io.wellanor.modulo.notifications

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import io.wellanor.modulo.R
import io.wellanor.modulo.model.GroupConversation
import io.wellanor.modulo.model.UserConversation
import io.wellanor.modulo.receivers.NotificationReceiver
import io.wellanor.modulo.utility.UserUtility

import java.util.concurrent.atomic.AtomicInteger

/**
 * Builds notifications for incoming messages.
 *
 * @param context The context.
 * @param config The configuration for the notification.
 * @param generator Request code generator.
 */
class ActiveNotificationBuilder(private val context: Context, private val config: ActiveNotificationConfiguration, private val generator: AtomicInteger) {

    /**
     * The notification color.
     */
    private var color = ContextCompat.getColor(context, R.color.red_brighter)

    /**
     * Build the notification.
     *
     * @return A [Notification] with settings described by the supplied configuration.
     */
    fun build(): Notification {
        // On Android 8 and later this id must match a channel created elsewhere, or nothing is
        // shown.
        val builder = NotificationCompat.Builder(context, "modulo-message-notification-channel")
                .setAutoCancel(true)
                .setColor(color)
                .setContentIntent(buildViewConversationIntent())
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(R.drawable.ic_notification)
                .setDeleteIntent(buildDismissIntent())
                .addAction(buildSelectConversationAction())

        val activeNotification = builder.build()

        // The OR keeps the flags the builder set, such as auto-cancel.
        activeNotification.flags = activeNotification.flags or Notification.FLAG_SHOW_LIGHTS

        // Green marks push-to-talk conversations and yellow marks all others.
        activeNotification.ledARGB = if (config.isPushToTalkConversation) Color.GREEN else Color.YELLOW

        // Without queued messages, the light timings stay as the builder left them.
        if (config.hasQueuedMessages) {
            // On for 5 seconds, off for half a second
            activeNotification.ledOnMS = 5000
            activeNotification.ledOffMS = 500
        }

        return activeNotification
    }

    /**
     * Get the content title for the notification.
     */
    private val contentTitle: String
        get() = config.conversation.name

    /**
     * Get the content text for the notification.
     *
     * @return A string properly formatted supporting copy for a notification.
     */
    private val contentText: String
        get() = context.getString(R.string.notification_active_message, UserUtility.getDisplayName(config.message.user))

    /**
     * Build a [PendingIntent] to be dispatched when a notification is tapped.
     *
     * @return A [PendingIntent] to be dispatched when the notification is tapped.
     */
    private fun buildViewConversationIntent(): PendingIntent {
        val intent = Intent(context, NotificationReceiver::class.java)
        // Each of the three intents uses its own action, so the receiver can route it and their
        // PendingIntents never match each other.
        intent.action = "NotificationReceiver.action.view.conversation"

        val conversation = config.conversation
        // Conversations of any other type get no target extra.
        if (conversation is GroupConversation) {
            intent.putExtra("NotificationReceiver.extra.channel", conversation.target)
        } else if (conversation is UserConversation) {
            intent.putExtra("NotificationReceiver.extra.user", conversation.target)
        }

        // Intent matching ignores extras, so the id-hash request code keeps one PendingIntent per
        // conversation. CANCEL_CURRENT refreshes its extras. Ids whose hashes collide share one
        // slot.
        return PendingIntent.getBroadcast(context, config.conversation.id.hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT)
    }

    /**
     * Build an intent to be dispatched when a notification is dismissed.
     *
     * @return A [PendingIntent] to be dispatched when the notification is dismissed.
     */
    private fun buildDismissIntent(): PendingIntent {
        val intent = Intent(context, NotificationReceiver::class.java)
        intent.action = "NotificationReceiver.action.dismiss.active"
        intent.putExtra("NotificationReceiver.extra.message", config.message)

        // The fixed code means each build cancels and replaces the single dismiss intent.
        return PendingIntent.getBroadcast(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT)
    }

    /**
     * Build the conversation select action.
     *
     * @return The conversation select [NotificationCompat.Action].
     */
    private fun buildSelectConversationAction(): NotificationCompat.Action {
        val intent = Intent(context, NotificationReceiver::class.java)
        intent.action = "NotificationReceiver.action.select.conversation"

        val conversation = config.conversation
        if (conversation is GroupConversation) {
            intent.putExtra("NotificationReceiver.extra.channel", conversation.target)
        } else if (conversation is UserConversation) {
            intent.putExtra("NotificationReceiver.extra.user", conversation.target)
        }

        val title = context.getString(R.string.notification_action_switch_to_channel)

        // getAndIncrement gives every build a distinct code, even across threads, until the int
        // wraps.
        val pendingIntent = PendingIntent.getBroadcast(context, generator.getAndIncrement(), intent, PendingIntent.FLAG_CANCEL_CURRENT)

        // Icon 0 means the action has no icon.
        return NotificationCompat.Action(0, title, pendingIntent)
    }

    companion object {
        /**
         * Active notification id, also used as the dismiss intent's request code.
         */
        const val NOTIFICATION_ID = 2000
    }
}
