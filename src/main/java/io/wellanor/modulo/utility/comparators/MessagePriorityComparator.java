/*
 * Orders messages by ascending receipt priority and then by ascending creation time, which is
 * parsed from the createdAt string.
 */
package io.wellanor.modulo.utility.comparators;

import io.wellanor.modulo.utility.DateUtility;
import io.wellanor.wellanorSdk.WellaNorMessage;

import java.util.Comparator;

public class MessagePriorityComparator implements Comparator<WellaNorMessage>
{
    public int compare(WellaNorMessage left, WellaNorMessage right)
    {
        int compare = comparePriorities(left, right);

        // Equal priorities, with createdAt values parsing to 10 and 20, give Long.compare(10, 20)
        // < 0, so the older message sorts first.
        if (compare == 0)
            compare = compareTimestamps(left, right);

        return compare;
    }

    private int compareTimestamps(WellaNorMessage left, WellaNorMessage right)
    {
        return Long.compare(DateUtility.WellaNorStringToTimestamp(left.createdAt), DateUtility.WellaNorStringToTimestamp(right.createdAt));
    }

    private int comparePriorities(WellaNorMessage left, WellaNorMessage right)
    {
        return Integer.compare(left.getReceiptPriority(), right.getReceiptPriority());
    }
}
