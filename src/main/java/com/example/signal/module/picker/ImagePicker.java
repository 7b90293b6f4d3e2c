/*
 * Shows a dialog with a single album entry and reports the choice through the callback exactly
 * once.
 */
package com.example.signal.module.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.function.IntConsumer;

/**
 * Chooser of the image source; hands the chosen type to the callback (1: album, 0: none, when the
 * chooser is cancelled or there is no activity to show it in).
 */
public class ImagePicker {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_ALBUM = 1;

    public void select(int textSizeSp, Activity activity, IntConsumer onSelected) {
        // A missing or finishing activity cannot host a dialog, so the callback gets TYPE_NONE at
        // once.
        if (activity == null || activity.isFinishing()) {
            onSelected.accept(TYPE_NONE);
            return;
        }
        LinearLayout items = new LinearLayout(activity);
        items.setOrientation(LinearLayout.VERTICAL);
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(items).create();
        TextView album = new TextView(activity);
        album.setText("相册");
        album.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        album.setGravity(Gravity.CENTER);
        // 16 dp in pixels; at density 2.0 that is 32 px on each side.
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        album.setPadding(padding, padding, padding, padding);
        album.setOnClickListener(v -> {
            // dismiss does not fire the cancel listener, so choosing the album never also reports
            // TYPE_NONE.
            dialog.dismiss();
            onSelected.accept(TYPE_ALBUM);
        });
        items.addView(album);
        // A back press or a touch outside cancels the dialog and reports TYPE_NONE.
        dialog.setOnCancelListener(d -> onSelected.accept(TYPE_NONE));
        dialog.show();
    }
}
