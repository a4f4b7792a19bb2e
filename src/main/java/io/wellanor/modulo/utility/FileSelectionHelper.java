package io.wellanor.modulo.utility;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Starts the camera, photo and file pickers for attachments, and turns their results into local
 * files. Results come back to the fragment's onActivityResult under request codes 1300 (camera),
 * 1301 (photo) and 1302 (file).
 */
public class FileSelectionHelper {

    private static final int REQUEST_CAPTURE_PHOTO = 1300;
    private static final int REQUEST_SELECT_PHOTO = 1301;
    private static final int REQUEST_SELECT_FILE = 1302;

    public static boolean canCapturePhoto(Context context) {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Starts the camera writing into a new file, shared through the app's FileProvider
     * ("[package].fileprovider"). Returns the file, or null when it could not be created.
     */
    public static File requestCapturePhoto(Fragment fragment) {
        Context context = fragment.requireContext();
        try {
            File file = File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg",
                    context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            fragment.startActivityForResult(intent, REQUEST_CAPTURE_PHOTO);
            return file;
        } catch (IOException | IllegalArgumentException e) {
            ExceptionUtility.log(e, "Could not create a file for the photo.");
            return null;
        }
    }

    public static boolean canSelectPhoto(Context context) {
        return photoIntent().resolveActivity(context.getPackageManager()) != null;
    }

    public static void requestSelectPhoto(Fragment fragment) {
        fragment.startActivityForResult(photoIntent(), REQUEST_SELECT_PHOTO);
    }

    public static boolean canSelectFile(Context context) {
        return fileIntent().resolveActivity(context.getPackageManager()) != null;
    }

    public static void requestSelectFile(Fragment fragment) {
        fragment.startActivityForResult(fileIntent(), REQUEST_SELECT_FILE);
    }

    public static File parseSelectPhotoResult(Context context, int resultCode, Intent data) {
        return copyResult(context, resultCode, data);
    }

    public static File parseSelectFileResult(Context context, int resultCode, Intent data) {
        return copyResult(context, resultCode, data);
    }

    /**
     * Adds a captured photo to the device's photo gallery: the file where the camera wrote it is
     * copied into a new entry of the shared media store.
     */
    public static void savePhotoToGallery(Context context, String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(path).getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (InputStream in = new FileInputStream(path); OutputStream out = resolver.openOutputStream(uri)) {
            copy(in, out);
        } catch (IOException | SecurityException e) {
            ExceptionUtility.log(e, "Could not save the photo to the gallery.");
        }
    }

    private static Intent photoIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
    }

    private static Intent fileIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
    }

    /**
     * Copies the picked content into the cache directory under its display name, since the
     * upload needs a readable file. Returns null when nothing was picked or the copy failed.
     */
    private static File copyResult(Context context, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = data.getData();
        String name = null;
        try (Cursor cursor = resolver.query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
        } catch (RuntimeException e) {
            // Not every provider answers queries; the file keeps a generated name.
        }
        File file = new File(context.getCacheDir(), name != null ? new File(name).getName() : "attachment-" + System.currentTimeMillis());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) return null;
            copy(in, out);
            return file;
        } catch (IOException | SecurityException e) {
            ExceptionUtility.log(e, "Could not read the selected file.");
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
    }
}
