/*
 * Checks the image jobs on the native channels: saving bytes to the gallery through MediaStore,
 * sending the app icon as Base64 PNG, and photo_select. photo_select shows a chooser, asks for
 * READ_MEDIA_IMAGES, starts a pick and answers with a copy of the picked image in the cache dir.
 * Each test has its own Host and feeds the main activity's permission and activity results by
 * hand, pumping the looper where the code posts work.
 */
package com.example.signal.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.util.Base64;
import android.view.ViewGroup;

import com.example.signal.start.Host;
import com.nonflammable.epidemic.signal.R;

import io.flutter.embedding.engine.dart.DartExecutor.Reply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest {
    private final Host host = new Host(s -> {});
    private final Activity activity = host.main.get();

    /**
     * A 4x3 blank PNG, so the saved JPEG's width can be checked as 4.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void saveImageToGallery() {
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Registers a stream for the first inserted row's uri, so the bytes the save writes land
        // in saved.
        shadowOf(activity.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, 1), saved);
        Map<String, Object> args = new HashMap<>();
        args.put("imageBytes", png());
        args.put("quality", 80);
        args.put("name", "x");
        // Success answers an empty string. The row is named x.jpg with type image/jpeg under
        // Pictures, whatever format the input bytes had.
        assertEquals("", host.call("native.tools.plugin", "saveImageToGallery", args).value);
        ContentValues values = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("x.jpg", values.get(Media.DISPLAY_NAME));
        assertEquals("image/jpeg", values.get(Media.MIME_TYPE));
        assertEquals("Pictures", values.get(Media.RELATIVE_PATH));
        byte[] jpeg = saved.toByteArray();
        // The saved bytes start with the JPEG marker FF D8 FF, so the PNG input is re-encoded, and
        // the image keeps its width.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF}, Arrays.copyOf(jpeg, 3));
        assertEquals(4, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

        args.remove("imageBytes");
        // Without imageBytes the reply is an error with code -1.
        assertEquals("-1", host.call("native.tools.plugin", "saveImageToGallery", args).errorCode);
    }

    @Test
    public void appIcon() {
        // The icon is Base64 of a PNG. It must match ic_launcher decoded from resources pixel for
        // pixel and be 48 wide in this configuration.
        byte[] png = Base64.decode((String) host.call("packageInfo.plugin", "appIcon", null).value, Base64.DEFAULT);
        Bitmap icon = BitmapFactory.decodeByteArray(png, 0, png.length);
        Bitmap expected = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
        assertEquals(48, icon.getWidth());
        assertTrue(icon.sameAs(expected));
    }

    /** Calls photo_select and picks the album in the chooser; returns the activity then started for a result. */
    private ShadowActivity.IntentForResult select(Reply[] reply) {
        reply[0] = host.call("flutter.plugin.photo", "photo_select", null);
        ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0).performClick();
        host.pump();
        // Null while a permission request comes first, as in photoSelect, which reads the pick
        // later; with the permission already granted, the pick starts at once.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void photoSelect() throws Exception {
        Reply[] reply = new Reply[1];
        select(reply);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, asked.requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Feeding the grant back by hand makes the plugin start ACTION_PICK on the external images
        // uri.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        Uri uri = Uri.parse("content://gallery/1");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png()));
        // The result copies the picked stream into a file in the cache dir and answers its path;
        // the file's bytes match the source.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        File file = new File((String) reply[0].value);
        assertEquals(activity.getCacheDir(), file.getParentFile());
        assertArrayEquals(png(), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void photoSelectRefusedOrCancelled() {
        // Cancelling the chooser answers null, not an error.
        Reply chooser = host.call("flutter.plugin.photo", "photo_select", null);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        host.pump();
        assertTrue("the chooser cancelled answers null", chooser.answered);
        assertNull(chooser.value);

        Reply[] reply = new Reply[1];
        select(reply);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // reply[0] was set by select before the denial; the same Reply object then carries the
        // later error answer.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("photo_access_denied", reply[0].errorCode);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // With the permission granted beforehand, the pick starts inside select; a cancelled
        // result answers null with no error code.
        shadowOf(activity).receiveResult(select(reply).intent, Activity.RESULT_CANCELED, null);
        assertTrue(reply[0].answered);
        assertNull(reply[0].value);
        assertNull(reply[0].errorCode);
    }
}
