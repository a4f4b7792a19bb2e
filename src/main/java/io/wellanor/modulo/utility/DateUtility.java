/*
 * Parses server date strings in UTC into dates or epoch milliseconds, trying the fractional-second
 * format first and the whole-second format second. Failure is signalled by null for dates and 0
 * for timestamps.
 */
package io.wellanor.modulo.utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtility {

    public static final String FORMAT_WELLANOR_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'";

    // Fallback format used when a date does not match FORMAT_WELLANOR_DATE
    public static final String FORMAT_WELLANOR_CHANNEL_DATE = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private static Date StringToDate(String format, String dateInString) {
        // A new formatter on each call means no formatter instance is shared between threads.
        final SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        // The trailing Z is matched as a literal, so the zone has to be set here for the text to
        // be read as UTC.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            return dateFormat.parse(dateInString);
        } catch (final Exception ex) {
            return null;
        }
    }

    private static long StringToTimestamp(String format, String dateInString) {
        final Date date = StringToDate(format, dateInString);
        return null != date ? date.getTime() : 0;
    }

    public static long WellaNorStringToTimestamp(String dateInString) {
        final long timestamp = StringToTimestamp(FORMAT_WELLANOR_DATE, dateInString);

        // For example, "2020-01-01T00:00:00Z" has no fraction, so the first format fails and the
        // second parses it. A date exactly at the epoch also gives 0 and is retried.
        if (timestamp == 0) {
            return StringToTimestamp(FORMAT_WELLANOR_CHANNEL_DATE, dateInString);
        } else {
            return timestamp;
        }
    }

    public static Date WellaNorStringToDate(String dateInString) {
        final Date date = StringToDate(FORMAT_WELLANOR_DATE, dateInString);

        if (date == null) {
            return StringToDate(FORMAT_WELLANOR_CHANNEL_DATE, dateInString);
        } else {
            return date;
        }
    }
}
