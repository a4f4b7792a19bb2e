// Stand-in for org.chromium.base.ContextUtils, the Chromium "base" Java glue that ships inside the
// native HTTP client library (not available here). a(Context) hands the application context to the
// native side and b() initialises it; with no native library there is nothing to hand it to.
package org.chromium.base;

import android.content.Context;

public final class ContextUtils {
    public static void a(Context applicationContext) {
    }

    public static void b() {
    }
}
