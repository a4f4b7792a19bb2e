/*
 * Click listener that requests permissions again through a fragment, so the result arrives at that
 * fragment's callback under the stored request code.
 */
package io.wellanor.modulo.utility;

import android.view.View;

import androidx.fragment.app.Fragment;

final class FragmentPermissionRetryListener implements View.OnClickListener {

    final Fragment fragment;
    final String[] permissions;
    final int requestCode;

    FragmentPermissionRetryListener(final Fragment fragment, final String[] permissions, final int requestCode){
        this.fragment = fragment;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View view) {
        // Once the fragment is detached, a click does nothing.
        if (!fragment.isDetached()) {
            fragment.requestPermissions(permissions, requestCode);
        }
    }
}
