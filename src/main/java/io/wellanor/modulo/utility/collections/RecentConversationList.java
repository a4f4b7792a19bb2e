/*
 * Lists conversations ordered by priority, then by their latest message time, and tags its events
 * with identifier 0.
 */
package io.wellanor.modulo.utility.collections;

import io.wellanor.modulo.utility.comparators.ConversationTimeComparator;

public class RecentConversationList extends ConversationList
{

    public RecentConversationList()
    {
        super(new ConversationTimeComparator());
    }

    @Override
    public int getListIdentifier()
    {
        return 0;
    }
}
