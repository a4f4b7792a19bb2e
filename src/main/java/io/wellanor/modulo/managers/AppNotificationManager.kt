package io.wellanor.modulo.managers

import android.content.Context

import androidx.core.app.NotificationManagerCompat

import io.wellanor.modulo.model.Conversation
import io.wellanor.modulo.notifications.ActiveNotificationBuilder
import io.wellanor.modulo.notifications.ActiveNotificationConfiguration
import io.wellanor.modulo.notifications.PassiveNotificationBuilder
import io.wellanor.modulo.notifications.PassiveNotificationContent
import io.wellanor.modulo.utility.ConversationUtility
import io.wellanor.wellanorSdk.WellaNorMessage

import java.util.concurrent.atomic.AtomicInteger

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Posts and dismisses the message notifications: one passive notification per conversation with
 * its missed messages, and one active notification for the message playing now.
 */
@Singleton
class AppNotificationManager @Inject constructor(
    private val context: Context,
    private val notificationManager: NotificationManagerCompat
) {

    /** Request codes for the notifications' PendingIntents, also the passive notification ids. */
    private val generator = AtomicInteger(1)
    private val passiveContents = mutableMapOf<Conversation, PassiveNotificationContent>()

    /** Each visible conversation list disables notifications; there can be more than one. */
    private var disabledCount = 0

    /** The message of the active notification, or null while none is shown. */
    var activeNotificationMessage: WellaNorMessage? = null
        private set

    fun postPassiveMessageNotification(message: WellaNorMessage) {
        if (disabledCount > 0) return
        val conversation = ConversationUtility.fromMessage(message)
        val content = passiveContents.getOrPut(conversation) {
            PassiveNotificationContent(generator.getAndIncrement(), conversation)
        }
        content.addMessage(message)
        PassiveNotificationBuilder(context, content, generator).build()?.let {
            notificationManager.notify(content.id, it)
        }
    }

    fun dismissPassiveNotifications(conversation: Conversation) {
        passiveContents.remove(conversation)?.let { notificationManager.cancel(it.id) }
    }

    fun postActiveMessageNotification(config: ActiveNotificationConfiguration) {
        activeNotificationMessage = config.message
        notificationManager.notify(ActiveNotificationBuilder.NOTIFICATION_ID,
                ActiveNotificationBuilder(context, config, generator).build())
    }

    /**
     * Returns true only when the active notification showed [message] and is now cancelled.
     */
    fun dismissActiveNotification(message: WellaNorMessage): Boolean {
        if (activeNotificationMessage == null || activeNotificationMessage != message) return false
        notificationManager.cancel(ActiveNotificationBuilder.NOTIFICATION_ID)
        activeNotificationMessage = null
        return true
    }

    fun dismissAllNotifications() {
        passiveContents.values.forEach { notificationManager.cancel(it.id) }
        passiveContents.clear()
        notificationManager.cancel(ActiveNotificationBuilder.NOTIFICATION_ID)
        activeNotificationMessage = null
    }

    fun disableNotifications() {
        disabledCount++
    }

    fun enableNotifications() {
        if (disabledCount > 0) disabledCount--
    }
}
