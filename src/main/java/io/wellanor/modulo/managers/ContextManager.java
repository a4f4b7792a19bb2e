/*
 * Holds the application Context in a static instance so code without a Context can reach it; init
 * must run first, or getContext throws NullPointerException.
 */
package io.wellanor.modulo.managers;

import android.content.Context;

public class ContextManager {

    private static ContextManager sInstance;

    public static void init(Context context) {
        sInstance = new ContextManager(context);
    }

    public static Context getContext() {
        return sInstance.mContext;
    }

    private Context mContext;

    private ContextManager(Context context) {
        mContext = context.getApplicationContext();
    }
}
