/*
 * Runs one image pick at a time. pickImage stores the callbacks, then either opens the picker
 * directly or asks for the read permission, whose answer arrives in onRequestPermissionsResult.
 * The picker's answer arrives in onActivityResult, which copies the chosen image into the cache
 * and reports it. A non-null onSuccess marks a pick in progress. clear() ends it before any
 * callback runs, so a callback may start the next pick. Both listeners ignore request codes other
 * than their own, and answers that arrive when no pick is pending.
 */
package com.example.signal.image;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Picks one image from the system picker, asking the read permission first when needed. Each pick
 * is answered once: the image copied into the app's cache (its path), null when cancelled, or an
 * error code and message.
 */
public class ImagePickerPlugin implements PluginRegistry.ActivityResultListener,
        PluginRegistry.RequestPermissionsResultListener {
    /**
     * Request codes that tell this picker's results apart from other activity and permission
     * results routed to the same listeners.
     */
    static final int REQUEST_PICK = 2342;
    static final int REQUEST_PERMISSION = 2343;

    private Activity activity;
    private Consumer<String> onSuccess;
    private BiConsumer<String, String> onError;

    public void pickImage(Activity activity, Consumer<String> onSuccess, BiConsumer<String, String> onError) {
        // A second pick while one is pending is refused through the new caller's error callback;
        // the stored callbacks of the first pick stay in place.
        if (this.onSuccess != null) {
            onError.accept("already_active", "Image picker is already active");
            return;
        }
        this.activity = activity;
        this.onSuccess = onSuccess;
        this.onError = onError;
        // From Android 13 (TIRAMISU) images need READ_MEDIA_IMAGES; older versions use
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            openPicker();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_PERMISSION);
        }
    }

    private void openPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSION || onSuccess == null) return false;
        // An empty grant array, which can happen when the request is interrupted, counts as a
        // denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openPicker();
        } else {
            BiConsumer<String, String> callback = onError;
            clear();
            callback.accept("photo_access_denied", "The user did not allow photo access.");
        }
        return true;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK || onSuccess == null) return false;
        Consumer<String> success = onSuccess;
        BiConsumer<String, String> error = onError;
        // Cancelling, or an OK result without data, leaves uri null, and the success callback then
        // receives null.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        String path = null;
        String failure = null;
        if (uri != null) {
            try {
                path = copyToCache(uri);
            } catch (IOException | RuntimeException e) {
                // String.valueOf turns a missing exception message into the text "null", so
                // failure is still non-null and the error path is taken.
                failure = String.valueOf(e.getMessage());
            }
        }
        clear();
        if (failure != null) error.accept("read_failed", failure); else success.accept(path);
        return true;
    }

    private String copyToCache(Uri uri) throws IOException {
        // Every copy is named .jpg with the current time in milliseconds, whatever the picked
        // image's format is.
        File file = new File(activity.getCacheDir(), "image_picker_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new IOException("cannot open " + uri);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        }
        return file.getAbsolutePath();
    }

    private void clear() {
        onSuccess = null;
        onError = null;
    }
}
