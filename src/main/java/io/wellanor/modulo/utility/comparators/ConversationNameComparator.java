/*
 * Orders conversations by descending priority, then by case-insensitive name.
 */
package io.wellanor.modulo.utility.comparators;

import io.wellanor.modulo.model.Conversation;

import java.util.Comparator;

public class ConversationNameComparator implements Comparator<Conversation>
{
    public int compare(Conversation left, Conversation right)
    {
        if (left.getPriority() != right.getPriority())
            return Integer.compare(right.getPriority(), left.getPriority());

        return left.getName().compareToIgnoreCase(right.getName());
    }
}
