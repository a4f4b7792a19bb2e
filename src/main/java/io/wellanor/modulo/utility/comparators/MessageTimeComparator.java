/*
 * Orders messages oldest first by their parsed createdAt time, returning exactly 1, 0 or -1.
 */
package io.wellanor.modulo.utility.comparators;

import io.wellanor.modulo.utility.DateUtility;
import io.wellanor.wellanorSdk.WellaNorMessage;

import java.util.Comparator;

public class MessageTimeComparator implements Comparator<WellaNorMessage>
{
    public MessageTimeComparator()
    {
    }

    public int compare(WellaNorMessage message0, WellaNorMessage message1)
    {
        long messageTimestamp0 = DateUtility.WellaNorStringToTimestamp(message0.createdAt);
        long messageTimestamp1 = DateUtility.WellaNorStringToTimestamp(message1.createdAt);

        return messageTimestamp0 > messageTimestamp1 ? 1 : messageTimestamp0 ==  messageTimestamp1 ? 0 : -1;
    }
}
