/*
 * Gathers the messages behind one conversation's passive notification and derives the views the
 * builder reads: voice messages only, and messages grouped by sender. Equality and hashing depend
 * on the conversation alone, so the id and the messages are ignored.
 */
package io.wellanor.modulo.notifications

import io.wellanor.modulo.model.Conversation
import io.wellanor.modulo.utility.MessageUtility
import io.wellanor.wellanorSdk.WellaNorMessage
import io.wellanor.wellanorSdk.WellaNorUser

data class PassiveNotificationContent(val id: Int, val conversation: Conversation) {

    /**
     * Declared outside the constructor, so data-class copy(), toString() and componentN leave it
     * out.
     */
    val messages: MutableList<WellaNorMessage> = mutableListOf()

    fun addMessage(message: WellaNorMessage) { messages.add(message) }

    fun getVoiceMessages(): List<WellaNorMessage> { return messages.filter {  MessageUtility.isVoiceMessage(it) } }

    /**
     * Rebuilt on every call. Senders keep first-appearance order, and each sender's list keeps
     * message order.
     */
    fun getUserMessages(): MutableMap<WellaNorUser, MutableList<WellaNorMessage>> {
        val map = mutableMapOf<WellaNorUser, MutableList<WellaNorMessage>>()
        messages.forEach {
            if(!map.containsKey(it.user)) {
                map[it.user] = mutableListOf()
            }
            map[it.user]!!.add(it)
        }
        return map
    }

    /**
     * Two contents for the same conversation count as equal even when their ids or messages
     * differ.
     */
    override fun equals(other: Any?): Boolean {
        return if(other !is PassiveNotificationContent) {
            false
        } else {
            conversation == other.conversation
        }
    }

    override fun hashCode(): Int {
        return conversation.id.hashCode()
    }

}
