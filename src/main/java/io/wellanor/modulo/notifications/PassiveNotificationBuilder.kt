/*
 * Turns a PassiveNotificationContent into an Android notification for missed messages in one
 * conversation. build() picks a single-summary layout or an inbox layout with one line per sender,
 * based on how many distinct senders the content holds. Both layouts share the same tap and
 * dismiss broadcasts to NotificationReceiver, which carry the conversation target as a channel or
 * user extra. When any voice messages are present, both also add a play action whose broadcast
 * carries those messages as JSON. The shared AtomicInteger supplies a fresh request code for each
 * play action.
 */
package io.wellanor.modulo.notifications

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.wellanor.modulo.R
import io.wellanor.modulo.model.Conversation
import io.wellanor.modulo.model.GroupConversation
import io.wellanor.modulo.model.UserConversation
import io.wellanor.modulo.receivers.NotificationReceiver
import io.wellanor.modulo.utility.DateUtility
import io.wellanor.modulo.utility.UserUtility
import io.wellanor.wellanorSdk.WellaNorMessage
import io.wellanor.wellanorSdk.WellaNorUser
import java.util.concurrent.atomic.AtomicInteger

class PassiveNotificationBuilder(private val context: Context, private val content: PassiveNotificationContent, private val generator: AtomicInteger) {

    /**
     * Resolved once at construction and used as the accent color in both layouts.
     */
    private var color = ContextCompat.getColor(context, R.color.red_brighter)

    /**
     * Example: messages from Ann, Ben and Ann give two sender keys, so the inbox layout is used.
     * Three messages from Ann give one key, so the default layout is used. An empty message list
     * gives zero keys and also takes the default path.
     */
    fun build(): Notification? = when {
        content.getUserMessages().keys.size > 1 -> buildInboxNotification()
        else -> buildDefaultNotification()
    }

    /**
     * Title is the conversation name. Text counts all messages and names the sender of the first
     * one, and the time shown comes from the first message.
     */
    private fun buildDefaultNotification(): Notification {

        val builder = NotificationCompat
                .Builder(context, "modulo-message-notification-channel")
                .setAutoCancel(true)
                .setColor(color)
                .setContentIntent(buildViewConversationIntent())
                .setContentTitle(getContentTitle())
                .setContentText(getContentText())
                .setDeleteIntent(buildDismissIntent())
                .setShowWhen(true)
                .setWhen(getTimestamp())
                .setSmallIcon(R.drawable.ic_notification)

        // The play action is added only when at least one message passes
        // MessageUtility.isVoiceMessage.
        if(content.getVoiceMessages().isNotEmpty()) {
            builder.addAction(buildPlaybackAction())
        }

        return builder.build()

    }

    /**
     * Differs from the default layout in three ways: the text is a count only, the time shown
     * comes from the last message, and per-sender lines are added through InboxStyle.
     */
    private fun buildInboxNotification(): Notification? {
        val builder = NotificationCompat
                .Builder(context, "modulo-message-notification-channel")
                .setAutoCancel(true)
                .setColor(color)
                .setContentIntent(buildViewConversationIntent())
                .setContentTitle(getContentTitle())
                .setContentText(getInboxContentText())
                .setDeleteIntent(buildDismissIntent())
                .setShowWhen(true)
                .setWhen(getInboxTimestamp())
                .setSmallIcon(R.drawable.ic_notification)

        if(content.getVoiceMessages().isNotEmpty()) {
            builder.addAction(buildPlaybackAction())
        }

        // one summary line per sender
        val style = NotificationCompat.InboxStyle(builder)
        // mutableMapOf keeps insertion order, so lines appear in the order of each sender's first
        // message.
        for ((user, messages) in content.getUserMessages()) {
            style.addLine(getInboxStyleLine(user, messages))
        }

        // InboxStyle was given the builder, so this builds through it and keeps every setting made
        // above.
        return style.build()
    }

    private fun getContentTitle(): String {
        // The conversation name must be non-null here, or the !! throws.
        return content.conversation.name!!
    }

    private fun getContentText(): String {
        // The count selects the plural form and also fills the first format argument; the first
        // message's sender fills the second. For example, 3 messages selects the "other" form with
        // 3.
        return context.resources.getQuantityString(
                R.plurals.notification_missed_text,
                content.messages.size,
                content.messages.size,
                UserUtility.getDisplayName(content.messages[0].user)
        )
    }

    private fun getInboxContentText(): String {
        // Only the count goes into the text, since sender names appear in the inbox lines.
        return context.resources.getQuantityString(
                R.plurals.notification_missed_summary,
                content.messages.size,
                content.messages.size)
    }

    private fun getTimestamp(): Long {
        // "First" means the earliest added, because messages keep insertion order.
        return DateUtility.WellaNorStringToTimestamp(content.messages.first().createdAt)
    }

    private fun getInboxTimestamp(): Long {
        return DateUtility.WellaNorStringToTimestamp(content.messages.last().createdAt)
    }

    /**
     * Uses the same plural resource as the default text, but with this sender's own message count.
     */
    private fun getInboxStyleLine(user: WellaNorUser, messages: List<WellaNorMessage>): String {
        return context.resources.getQuantityString(
                R.plurals.notification_missed_text,
                messages.size,
                messages.size,
                UserUtility.getDisplayName(user)
        )
    }

    /**
     * Only group and user conversations get a target extra; any other Conversation type sends the
     * action without one.
     */
    private fun buildViewConversationIntent(): PendingIntent {
        val intent = Intent(context, NotificationReceiver::class.java)
        intent.action = "NotificationReceiver.action.view.conversation"
        val conversation: Conversation = content.conversation
        if (conversation is GroupConversation) {
            intent.putExtra("NotificationReceiver.extra.channel", conversation.target)
        } else if(conversation is UserConversation) {
            intent.putExtra("NotificationReceiver.extra.user", conversation.target)
        }

        // The request code comes from the conversation id hash, so each conversation gets its own
        // PendingIntent. FLAG_CANCEL_CURRENT replaces an earlier one with the same code, so the
        // extras are current.
        return PendingIntent.getBroadcast(context, content.conversation.id.hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT)
    }

    private fun buildDismissIntent(): PendingIntent {
        val intent = Intent(context, NotificationReceiver::class.java)
        intent.action = "NotificationReceiver.action.dismiss.passive"
        val conversation: Conversation = content.conversation
        if (conversation is GroupConversation) {
            intent.putExtra("NotificationReceiver.extra.channel", conversation.target)
        } else if(conversation is UserConversation) {
            intent.putExtra("NotificationReceiver.extra.user", conversation.target)
        }

        // Keyed by content.id instead of the conversation id hash. It carries its own action, so
        // it never matches the view intent.
        return PendingIntent
                .getBroadcast(context, content.id, intent,  PendingIntent.FLAG_CANCEL_CURRENT)
    }

    private fun buildPlaybackAction(): NotificationCompat.Action{
        // The TypeToken keeps the element type, so Gson serializes the list as WellaNorMessage
        // objects into one JSON string extra.
        val messages: List<WellaNorMessage> = ArrayList(content.getVoiceMessages())
        val messagesType = object: TypeToken<List<WellaNorMessage>>(){}.type
        val messagesJson = Gson().toJson(messages, messagesType)
        val intent = Intent(context, NotificationReceiver::class.java)
        intent.action = "NotificationReceiver.action.play"
        intent.putExtra("NotificationReceiver.extra.messages", messagesJson)
        //set different request code so notification pending intent isn't deleted
        val launchIntent = PendingIntent
                .getBroadcast(context, generator.andIncrement, intent,  PendingIntent.FLAG_CANCEL_CURRENT)
        val label = context.resources.getString(R.string.notification_action_play)
        // The icon id 0 means the action supplies no icon resource.
        return NotificationCompat.Action(0, label, launchIntent)
    }

}
