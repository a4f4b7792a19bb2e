/*
 * Click listener that asks the system again for the given permissions on behalf of an activity. It
 * passes the stored request code, so the result reaches the same branch of
 * onRequestPermissionsResult.
 */
package io.wellanor.modulo.utility;

import android.app.Activity;
import android.view.View;

import androidx.core.app.ActivityCompat;

final class ActivityPermissionRetryListener implements View.OnClickListener {

    final Activity activity;
    final String[] permissions;
    final int requestCode;

    ActivityPermissionRetryListener(final Activity activity, final String[] permissions, final int requestCode){
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }


    @Override
    public void onClick(View view) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
