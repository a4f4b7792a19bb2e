/*
 * Logs throwables through Timber at error level, and the notify variants also show the message to
 * the user in a long toast.
 */
package io.wellanor.modulo.utility;

import android.content.Context;
import android.widget.Toast;

import timber.log.Timber;

public class ExceptionUtility {

    public static void log(Throwable throwable) {
        Timber.e(throwable);
    }

    public static void log(Throwable throwable, Context context, int stringResId) {
        Timber.e(throwable, context.getString(stringResId));
    }

    public static void log(Throwable throwable, String message) {
        Timber.e(throwable, message);
    }

    public static void logAndNotify(Throwable throwable, Context context, int stringResId) {
        log(throwable, context, stringResId);
        // Toasts must be shown from a thread with a looper, usually the main thread, so the notify
        // variants need callers on that thread.
        Toast.makeText(context, stringResId, Toast.LENGTH_LONG).show();
    }

    public static void logAndNotify(Throwable throwable, Context context, String message) {
        log(throwable, message);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
