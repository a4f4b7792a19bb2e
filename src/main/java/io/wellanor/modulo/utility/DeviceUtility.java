/*
 * Reports whether the lock screen currently restricts input, using the keyguard system service
 * from the given context.
 */
package io.wellanor.modulo.utility;

import android.app.KeyguardManager;
import android.content.Context;

public class DeviceUtility {

    public static boolean isDeviceLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.inKeyguardRestrictedInputMode();
    }
}
