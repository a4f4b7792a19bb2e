/*
 * Reports whether the SDK client and its foreground service are both up, ends a user session, and
 * relaunches the app's entry activity. logout clears the SDK's current user before wiping the
 * per-user preferences.
 */
package io.wellanor.modulo.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import io.wellanor.modulo.activity.auth.InitializationActivity;
import io.wellanor.modulo.service.WellaNorService;
import io.wellanor.wellanorSdk.WellaNorClient;

public class SessionUtility {

    public static boolean isApplicationInitialized(Context context){
        return WellaNorClient.isInitialized() && isWellaNorServiceRunning(context);
    }

    public static boolean isWellaNorServiceRunning(Context context){
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Since Android 8 this lists only the caller's own services, which is enough for finding
        // WellaNorService.
        for(ActivityManager.RunningServiceInfo serviceInfo : manager.getRunningServices(Integer.MAX_VALUE)){
            // A match needs both the class name and the foreground flag, so a service that is
            // started but not in the foreground counts as not running.
            if(serviceInfo.service.getClassName().equals(WellaNorService.class.getName()) && serviceInfo.foreground)
                return true;
        }
        return false;
    }

    public static void logout() {
        if (WellaNorClient.isInitialized()) {
            WellaNorClient.getInstance().clearCurrentUser();
        }

        PreferenceUtility.clearSession();
    }


    public static void restartApplication(Context context) {
        Intent intent = new Intent(context, InitializationActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // CLEAR_TASK combined with NEW_TASK discards the existing task, so InitializationActivity
        // starts as its only activity. NEW_TASK also allows the start from a context that is not
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

}
