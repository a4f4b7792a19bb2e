package io.wellanor.modulo.utility;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard.
 */
public class KeyboardUtility {

    /**
     * Hides the keyboard shown for the activity's focused view. A null activity, or one without a
     * focused view, is ignored.
     */
    public static void DismissKeyboard(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null) {
            DismissKeyboard(activity.getCurrentFocus());
        }
    }

    public static void DismissKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
