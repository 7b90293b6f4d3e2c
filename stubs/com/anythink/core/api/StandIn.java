// Stand-in for the TopOn ad SDK, written from this project's callers.
package com.anythink.core.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.function.Consumer;

/**
 * The stand-in's own helpers (no SDK class): load answers and the placeholder ad view. A placeholder
 * has tag AD_TAG (click it to report a click); its close button has tag CLOSE_TAG and text "Close".
 */
public final class StandIn {

    public static final String AD_TAG = "ad";
    public static final String CLOSE_TAG = "ad_close";
    public static final String CLOSE_TEXT = "Close";
    public static final String AD_TEXT = "Ad";
    public static final String NOT_INITIALIZED = "2001";
    public static final String NOT_READY = "4001";

    private StandIn() {
    }

    /** Answers a load on the main looper: loaded once ATSDK.init has run, else the error. */
    public static void answerLoad(Runnable loaded, Consumer<AdError> failed) {
        boolean ok = ATSDK.isInitialized();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) {
                loaded.run();
            } else {
                failed.accept(new AdError(NOT_INITIALIZED, "SDK not initialized"));
            }
        });
    }

    public static AdError notReady() {
        return new AdError(NOT_READY, "Ad not ready");
    }

    /** Fills host with the placeholder: a solid background, the text "Ad" and a close button. */
    public static void fill(FrameLayout host, int height, Runnable click, Runnable close) {
        Context context = host.getContext();
        host.removeAllViews();
        host.setTag(AD_TAG);
        host.setContentDescription(AD_TAG);
        host.setBackgroundColor(0xFF37474F);
        host.setMinimumHeight(height > 0 ? height : Math.round(50 * context.getResources().getDisplayMetrics().density));
        TextView text = new TextView(context);
        text.setText(AD_TEXT);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        host.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        host.addView(closeButton(context, close), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        host.setOnClickListener(v -> click.run());
    }

    public static Button closeButton(Context context, Runnable close) {
        Button button = new Button(context);
        button.setText(CLOSE_TEXT);
        button.setTag(CLOSE_TAG);
        button.setContentDescription(CLOSE_TAG);
        button.setOnClickListener(v -> close.run());
        return button;
    }

    /** A full-screen placeholder added to the activity's content. */
    public static FrameLayout showFullScreen(Activity activity, Runnable click, Runnable close) {
        FrameLayout view = new FrameLayout(activity);
        fill(view, 0, click, close);
        activity.addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /** Takes the view out of its parent; false when it had none (already closed). */
    public static boolean detach(View view) {
        if (view != null && view.getParent() instanceof ViewGroup parent) {
            parent.removeView(view);
            return true;
        }
        return false;
    }
}
