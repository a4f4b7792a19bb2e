/*
 * Keeps a sorted, observable list of conversations with one selected entry. Every change re-sorts
 * the list with the comparator given by the subclass, publishes a LocalConversationListEvent
 * tagged with getListIdentifier(), and moves the selection when the selected conversation drops
 * out of the list. Message and cache callbacks feed into updateConversation, which only touches
 * conversations already in the list. Subclasses choose the ordering and the identifier, and may
 * filter or persist entries before calling the base methods.
 */
package io.wellanor.modulo.utility.collections;

import io.wellanor.modulo.event.LocalConversationListEvent;
import io.wellanor.modulo.model.Conversation;
import io.wellanor.modulo.utility.ConversationUtility;
import io.wellanor.modulo.utility.comparators.ConversationNameComparator;
import io.wellanor.wellanorSdk.WellaNorMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class ConversationList
{
    /**
     * Fixed at construction; a null argument falls back to ordering by priority and then name.
     */
    private Comparator<Conversation> mComparator;
    private List<Conversation> mConversations;
    /**
     * Null until a list with entries is set or added; otherwise it is kept as a member of
     * mConversations where the code below can manage it.
     */
    private Conversation mSelectedConversation;

    ConversationList(Comparator<Conversation> comparator)
    {
        mSelectedConversation = null;
        mConversations = new ArrayList<>();
        mComparator = comparator == null ? new ConversationNameComparator() : comparator;
    }

    public List<Conversation> getConversations()
    {
        return mConversations;
    }

    /**
     * Replaces the contents rather than the list object, so the list returned by getConversations
     * stays the same instance. The old selection survives if an equal conversation is still
     * present; otherwise getFirstConversation picks a new one, or null for an empty input.
     */
    public void setConversations(List<Conversation> conversations)
    {
        mConversations.clear();
        mConversations.addAll(conversations);

        Collections.sort(mConversations, mComparator);

        if (!mConversations.contains(mSelectedConversation))
            mSelectedConversation = getFirstConversation();

        LocalConversationListEvent.notifyConversationsSet(getListIdentifier());
    }

    /**
     * Returns true only when the new entry is the sole item and has therefore become the
     * selection. The index sent with the event is the position after sorting.
     */
    public boolean addConversation(Conversation conversation)
    {
        mConversations.add(conversation);
        Collections.sort(mConversations, mComparator);

        LocalConversationListEvent.notifyConversationAdded(getListIdentifier(), conversation, mConversations.indexOf(conversation));

        if (mConversations.size() == 1)
        {
            setSelectedConversation(mConversations.get(0));

            return true;
        }

        return false;
    }

    /**
     * The remove-then-add swaps the stored object for the one passed in, so the list holds its
     * newer data. It then re-sorts, and the event carries the index before and after the move.
     */
    public boolean updateConversation(Conversation conversation)
    {
        if (mConversations.contains(conversation))
        {
            int oldIndex = mConversations.indexOf(conversation);

            mConversations.remove(conversation);
            mConversations.add(conversation);

            Collections.sort(mConversations, mComparator);

            LocalConversationListEvent.notifyConversationUpdated(getListIdentifier(), conversation, oldIndex, mConversations.indexOf(conversation));
        }

        return false;
    }

    /**
     * Returns true when the removed entry was the selection and a replacement, or null, was
     * chosen. The event reports the index the entry held before removal.
     */
    public boolean removeConversation(Conversation conversation)
    {
        if (mConversations.contains(conversation))
        {
            int oldIndex = mConversations.indexOf(conversation);

            mConversations.remove(conversation);
            Collections.sort(mConversations, mComparator);

            LocalConversationListEvent.notifyConversationRemoved(getListIdentifier(), conversation, oldIndex);

            if (!mConversations.contains(mSelectedConversation))
            {
                setSelectedConversation(getFirstConversation());

                return true;
            }
        }

        return false;
    }

    public Conversation getSelectedConversation()
    {
        return mSelectedConversation;
    }

    /**
     * Asking for a conversation that is not in the list selects getFirstConversation instead.
     * oldIndex is read before the change and is -1 if the old selection is absent. An event fires
     * only when ConversationUtility.equals reports a change, and it carries both indices.
     */
    public Conversation setSelectedConversation(Conversation conversation)
    {
        Conversation oldSelectedConversation = mSelectedConversation;
        int oldIndex = mConversations.indexOf(oldSelectedConversation);

        if (mConversations.contains(conversation))
            mSelectedConversation = conversation;
        else
            mSelectedConversation = getFirstConversation();

        if (!ConversationUtility.equals(oldSelectedConversation, mSelectedConversation))
            LocalConversationListEvent.notifyConversationSelected(getListIdentifier(), mSelectedConversation, oldIndex, mConversations.indexOf(mSelectedConversation));

        return mSelectedConversation;
    }

    /**
     * With no valid selection this falls back to getFirstConversation. Past the last entry it
     * wraps to getFirstConversation's choice, which is not always index 0.
     */
    public Conversation selectNextConversation()
    {
        int currentConversationIndex = mConversations.indexOf(mSelectedConversation);

        if (currentConversationIndex == -1)
            setSelectedConversation(getFirstConversation());
        else
        {
            int nextConversationIndex = currentConversationIndex + 1;

            Conversation nextConversation = mConversations.size() > nextConversationIndex ? mConversations.get(nextConversationIndex) : getFirstConversation();

            setSelectedConversation(nextConversation);
        }

        return mSelectedConversation;
    }

    /**
     * A valid current index means the list is non-empty, so wrapping from index 0 to size - 1
     * cannot go out of range.
     */
    public Conversation selectPreviousConversation()
    {
        int currentConversationIndex = mConversations.indexOf(mSelectedConversation);

        if (currentConversationIndex == -1)
            setSelectedConversation(getFirstConversation());
        else
        {
            int previousConversationIndex = currentConversationIndex - 1;

            Conversation prevConversation = previousConversationIndex >= 0 && mConversations.size() > previousConversationIndex ? mConversations.get(previousConversationIndex)
                    : mConversations.get(mConversations.size() - 1);

            setSelectedConversation(prevConversation);
        }

        return mSelectedConversation;
    }

    public void onMessagePosted(WellaNorMessage message)
    {
        dispatchMessageUpdate(message);
    }

    /**
     * Conversations from the cache that are not already in this list are ignored, because
     * updateConversation does nothing for them.
     */
    public void onCacheUpdated(List<Conversation> conversations)
    {
        for (Conversation conversation : conversations)
            updateConversation(conversation);
    }

    public void onRecordingStarted(WellaNorMessage message)
    {
        dispatchMessageUpdate(message);
    }

    /**
     * Posting a message and starting a recording refresh the message's conversation the same way,
     * through updateConversation.
     */
    private void dispatchMessageUpdate(WellaNorMessage message)
    {
        updateConversation(ConversationUtility.fromMessage(message));
    }

    private Conversation getFirstConversation()
    {
        // Prefer the first conversation whose priority isn't 5, otherwise fall back to the first one
        for (Conversation conversation : mConversations)
            if (conversation.getPriority() != 5)
                return conversation;

        return !mConversations.isEmpty() ? mConversations.get(0) : null;
    }

    public abstract int getListIdentifier();
}
