/*
 * Orders conversations by descending priority, then newest last message first, with conversations
 * that have no messages placed last. Names break ties. Timestamps are looked up in the shared
 * MessageDataCache instance on every comparison.
 */
package io.wellanor.modulo.utility.comparators;

import io.wellanor.modulo.model.Conversation;
import io.wellanor.modulo.realm.MessageDataCache;
import io.wellanor.modulo.utility.ConversationUtility;

import java.util.Comparator;

public class ConversationTimeComparator implements Comparator<Conversation>
{
    private MessageDataCache mCache;

    public ConversationTimeComparator()
    {
        mCache = MessageDataCache.getInstance();
    }

    public int compare(Conversation left, Conversation right)
    {
        Long leftTimestamp = ConversationUtility.getMostRecentMessageTimestamp(mCache, left);
        Long rightTimestamp = ConversationUtility.getMostRecentMessageTimestamp(mCache, right);

        if (left.getPriority() != right.getPriority())
            return Integer.compare(right.getPriority(), left.getPriority());

        // A timestamp of 0 is treated as having no messages. Two such conversations fall back to
        // ordering by name.
        if (leftTimestamp == 0 && rightTimestamp == 0)
            return left.getName().compareToIgnoreCase(right.getName());

        if (leftTimestamp == 0)
            return 1;

        if (rightTimestamp == 0)
            return -1;

        // Newer comes first: timestamps 200 and 100 return -1, placing left ahead.
        if (leftTimestamp > rightTimestamp)
            return -1;
        else if (leftTimestamp < rightTimestamp)
            return 1;

        return left.getName().compareToIgnoreCase(right.getName());
    }
}
