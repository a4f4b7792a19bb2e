/*
 * Holds only conversations whose ids are in the favorites set kept by PreferenceUtility, sorted by
 * priority and name. Adding or removing a conversation writes that preference set first and then
 * changes the list, so the stored favorites still hold the change if the list call does nothing.
 */
package io.wellanor.modulo.utility.collections;

import io.wellanor.modulo.model.Conversation;
import io.wellanor.modulo.utility.PreferenceUtility;
import io.wellanor.modulo.utility.comparators.ConversationNameComparator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FavoriteConversationList extends ConversationList
{

    public FavoriteConversationList()
    {
        super(new ConversationNameComparator());
    }

    /**
     * Any conversation whose id is not in the cached favorite set is dropped before the base class
     * sorts and selects.
     */
    @Override
    public void setConversations(List<Conversation> conversations)
    {
        List<Conversation> saved = new ArrayList<>();
        Set<String> cache = PreferenceUtility.getFavoriteConversationCache();
        for (Conversation conversation : conversations)
        {
            if (cache.contains(conversation.getId()))
                saved.add(conversation);
        }

        super.setConversations(saved);
    }

    @Override
    public int getListIdentifier()
    {
        // Tags this list's events so listeners can tell them apart from the recent list, which
        // uses 0.
        return 1;
    }

    @Override
    public boolean addConversation(Conversation conversation)
    {
        PreferenceUtility.addConversationToFavoritesCache(conversation.getId());
        return super.addConversation(conversation);
    }

    @Override
    public boolean removeConversation(Conversation conversation)
    {
        // The id leaves the cache even when the conversation is not in the list.
        PreferenceUtility.removeConversationFromFavoritesCache(conversation.getId());
        return super.removeConversation(conversation);
    }
}
