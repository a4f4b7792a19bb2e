/*
 * Checks runtime permissions, asks for them, and reads the grant results that come back. Each
 * request method first asks the platform whether a rationale should be shown. If so, it shows the
 * caller's reason string in an indefinite snackbar whose OK action sends the request; when no view
 * exists, it shows a long toast and requests at once. Otherwise it requests straight away. The
 * request code passed along is what callers later match in their result callback, using the
 * constants and helpers here. The class holds no state.
 */
package io.wellanor.modulo.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import io.wellanor.modulo.R;

public class PermissionUtility {

    /**
     * Request codes echoed back in the permission result callback. Each single-permission request
     * below has its own code, and the combined storage request uses 4 rather than 2 or 3.
     */
    public static final int PERMISSION_FINE_LOCATION = 0;
    public static final int PERMISSION_RECORD_AUDIO = 1;
    public static final int PERMISSION_READ_EXTERNAL_STORAGE = 2;
    public static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 3;
    public static final int PERMISSION_READ_WRITE_EXTERNAL_STORAGE = 4;

    /**
     * Kept apart from PERMISSION_FINE_LOCATION so the two results can be told apart even though
     * both ask for the same permission. Only checkLocationSharingPermissionGranted accepts this
     * code.
     */
    private static final int REQUEST_LOCATION_SHARING = 2000;

    public static boolean isPermissionGranted(Context context, String permissionCode){
        return ContextCompat.checkSelfPermission(context, permissionCode) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(final Fragment fragment, String permissionCode, final int requestCode, int reasonResource){
        String[] permissionsArray = new String[]{permissionCode};

        // shouldShowRequestPermissionRationale is true when the user has denied this permission
        // before without choosing not to be asked again, so the reason is shown first.
        if(fragment.shouldShowRequestPermissionRationale(permissionCode)){

            if(fragment.getView() != null){
                Snackbar sb = Snackbar.make(fragment.getView(), reasonResource, Snackbar.LENGTH_INDEFINITE);
                sb.setAction(R.string.button_generic_ok, view -> {
                    // The snackbar can be tapped long after it was shown, so the request is sent
                    // only while the fragment is still resumed and attached.
                    if(fragment.isResumed() && !fragment.isDetached()){
                        fragment.requestPermissions(permissionsArray, requestCode);
                    }
                });
                sb.show();
            }else{
                Toast.makeText(fragment.getContext(), reasonResource, Toast.LENGTH_LONG).show();
                fragment.requestPermissions(permissionsArray, requestCode);
            }
        }else{
            fragment.requestPermissions(permissionsArray, requestCode);
        }
    }

    public static void requestPermission(final Activity activity, String permissionCode, final int requestCode, int reasonResource){
        String[] permissionsArray = new String[]{permissionCode};

        if(ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionCode)){
            // Takes the first child of the activity's content frame as the snackbar anchor. It is
            // null when no layout has been added to that frame, which leads to the toast branch.
            View rootView = ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
            if(rootView != null){
                Snackbar sb = Snackbar.make(rootView, reasonResource, Snackbar.LENGTH_INDEFINITE);
                sb.setAction(R.string.button_generic_ok, view -> ActivityCompat.requestPermissions(activity, permissionsArray, requestCode));
                sb.show();
            }else{
                Toast.makeText(activity, reasonResource, Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(activity, permissionsArray, requestCode);
            }
        }else{
            ActivityCompat.requestPermissions(activity, permissionsArray, requestCode);
        }
    }

    public static void requestPermissions(final Fragment fragment, final String[] permissionCodes, final int requestCode, int reasonResource){
        boolean showRationale = false;
        // The rationale is shown if any one permission needs it, and the loop stops at the first
        // match. For example, if only the write storage permission was denied earlier, the
        // snackbar still appears and its OK action asks for both.
        for(String permission : permissionCodes){
            if(fragment.shouldShowRequestPermissionRationale(permission)) {
                showRationale = true;
                break;
            }
        }
        if(showRationale){

            if(fragment.getView() != null){
                Snackbar sb = Snackbar.make(fragment.getView(), reasonResource, Snackbar.LENGTH_INDEFINITE);
                sb.setAction(R.string.button_generic_ok, view -> {
                    // Unlike the single-permission version, this action checks only that the
                    // fragment is attached, not that it is resumed.
                    if (!fragment.isDetached()) {
                        fragment.requestPermissions(permissionCodes, requestCode);
                    }
                });
                sb.show();
            }else{
                Toast.makeText(fragment.getContext(), reasonResource, Toast.LENGTH_LONG).show();
                fragment.requestPermissions(permissionCodes, requestCode);
            }
        }else{
            fragment.requestPermissions(permissionCodes, requestCode);
        }
    }

    /**
     * True only for a result with exactly one entry, and that entry granted. An empty array gives
     * false.
     */
    public static boolean wasPermissionGranted(int[] grantResults){
        return grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns false as soon as any entry is denied and true otherwise, so an empty array counts as
     * all granted.
     */
    public static boolean werePermissionsGranted(int[] grantResults){
        boolean granted = true;
        for(int grantResult: grantResults){
            if(grantResult == PackageManager.PERMISSION_DENIED){
                granted = false;
                break;
            }
        }

        return granted;
    }

    public static boolean isFineLocationPermissionGranted(Context context){
        return isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static void requestFineLocationPermission(final Fragment fragment){
        requestPermission(fragment, Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_FINE_LOCATION, R.string.permission_fine_location_reason);
    }

    public static void requestFineLocationPermission(final Activity activity){
        requestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_FINE_LOCATION, R.string.permission_fine_location_reason);
    }

    public static boolean isFineLocationPermissionRequest(int requestCode){
        return requestCode == PERMISSION_FINE_LOCATION;
    }

    public static boolean isRecordAudioPermissionGranted(Context context){
        return isPermissionGranted(context, Manifest.permission.RECORD_AUDIO);
    }

    public static void requestRecordAudioPermission(final Fragment fragment){
        requestPermission(fragment, Manifest.permission.RECORD_AUDIO, PERMISSION_RECORD_AUDIO, R.string.permission_record_audio_reason);

    }

    public static boolean isReadExternalStoragePermissionGranted(Context context){
        return isPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void requestReadExternalStoragePermission(final Fragment fragment){
        requestPermission(fragment, Manifest.permission.READ_EXTERNAL_STORAGE, PERMISSION_READ_EXTERNAL_STORAGE, R.string.permission_read_external_reason);
    }

    public static boolean isWriteExternalStoragePermissionGranted(Context context){
        return isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestWriteExternalStoragePermission(final Fragment fragment){
        requestPermission(fragment, Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_WRITE_EXTERNAL_STORAGE, R.string.permission_write_external_reason);
    }

    public static boolean isReadAndWriteExternalStoragePermissionGranted(Context context){
        return isReadExternalStoragePermissionGranted(context) && isWriteExternalStoragePermissionGranted(context);
    }

    /**
     * Asks for both storage permissions in one dialog under code 4, so the result holds two
     * entries. wasPermissionGranted returns false for any two-entry result, so read this one with
     * werePermissionsGranted.
     */
    public static void requestReadAndWriteExternalStoragePermissions(final Fragment fragment){
        requestPermissions(fragment, new String[]{
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    },
                                    PERMISSION_READ_WRITE_EXTERNAL_STORAGE,
                                    R.string.permission_read_write_external_reason);
    }

    public static boolean checkLocationSharingPermissions(Context context){
        return checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Goes through the multi-permission path with a one-element array. Its snackbar action
     * therefore checks only attachment, and the result comes back under code 2000.
     */
    public static void requestLocationSharingPermissions(Fragment fragment){
        requestPermissions(fragment, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_SHARING, R.string.permission_fine_location_reason);
    }

    /**
     * Requires the location sharing code and at least one result, then ANDs in each entry. For
     * example, (2000, [GRANTED]) gives true, (2000, []) gives false, and (0, [GRANTED]) gives
     * false even though the permission was granted.
     */
    public static boolean checkLocationSharingPermissionGranted(int requestCode, int[] grantResults){
        boolean granted = requestCode == REQUEST_LOCATION_SHARING && grantResults.length > 0;
        for(int result : grantResults)
            granted = granted && result == PackageManager.PERMISSION_GRANTED;
        return granted;
    }

    private static boolean checkPermission(Context context, String permission){
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
