/*
 * Holds one conversation plus mutable display flags and counters that the list view model fills in
 * after construction.
 */
package io.wellanor.modulo.viewmodel.list

import io.wellanor.modulo.model.Conversation
import io.wellanor.modulo.model.GroupConversation
import io.wellanor.modulo.utility.ChannelUtility
import io.wellanor.wellanorSdk.WellaNorMessage

/**
 * View model for a single [Conversation].
 */
class ConversationViewModel(val conversation: Conversation) {

    // Set externally by ConversationListViewModel.
    var isSelected: Boolean = false
    var isPlaying: Boolean = false
    var isRecording: Boolean = false
    var isReceiving: Boolean = false
    var isFavorited: Boolean = false
    var isMuted: Boolean = false

    var lastEvent: Long = 0L
    var unreadCount: Int = 0
    var message: WellaNorMessage? = null

    /**
     * The greedy pattern removes everything through the last ": ", so "Team: Ops: Alpha" becomes
     * "Alpha"; names without ": " are unchanged.
     */
    val displayName: String
        get() = conversation.name.replaceFirst(".+: ".toRegex(), "")

    var isGroupConversation: Boolean = conversation is GroupConversation
    /**
     * Computed once at construction from the group target; a non-group conversation is never an
     * emergency.
     */
    var isEmergency: Boolean = (conversation as? GroupConversation)?.let { groupConversation ->
        ChannelUtility.isEmergencyChannel(groupConversation.target)
    } ?: false
}
