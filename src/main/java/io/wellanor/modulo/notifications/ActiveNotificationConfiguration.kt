package io.wellanor.modulo.notifications

import io.wellanor.modulo.model.Conversation
import io.wellanor.wellanorSdk.WellaNorMessage

/**
 * A configuration for an active notification.
 */
data class ActiveNotificationConfiguration(
        val message: WellaNorMessage,
        val conversation: Conversation,
        val hasQueuedMessages: Boolean,
        val isPushToTalkConversation: Boolean
)
