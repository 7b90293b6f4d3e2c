/*
 * One shared instance turns screen metrics and SDK strings into the values the ad views need.
 * Metrics are read from the app context on every call, so results follow the current
 * configuration.
 */
package com.example.signal.sdk.ads.util;

import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.example.signal.App;
import com.example.signal.java.expand.widgets.AdView;

/**
 * Display helper of the ad views: sizes from the screen, SDK error codes and tip texts.
 */
public final class AdConfig {
    private static final AdConfig instance = new AdConfig();

    public static AdConfig getInstance() {
        return instance;
    }

    private DisplayMetrics metrics() {
        return App.getInstance().getContext().getResources().getDisplayMetrics();
    }

    /** Screen width in dp. */
    public float getDefaultWidth() {
        // For example, 1080 px at density 2.75 gives about 392.7 dp.
        return metrics().widthPixels / metrics().density;
    }

    /** Screen width in px. */
    public int getWidth() {
        return metrics().widthPixels;
    }

    /** Screen height in px. */
    public int getHeight() {
        return metrics().heightPixels;
    }

    public int toPx(float dp) {
        // Rounded to the nearest pixel: 10 dp at density 2.75 is 27.5, which becomes 28.
        return Math.round(dp * metrics().density);
    }

    /** The SDK's error code as an int; 0 when it is not a number. */
    public int convertErrorCode(String code) {
        try {
            // A null code throws inside the try and also yields 0; " 4001 " gives 4001.
            return Integer.parseInt(code.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Takes the ad view out of its parent and releases its ad. */
    public void removeView(AdView adView) {
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // The view is taken out of the hierarchy before its ad is released.
        adView.destroy();
    }

    /** A tip's text with its HTML markup rendered. */
    public CharSequence getLocalizedText(String text) {
        // Null becomes empty text instead of reaching fromHtml.
        return Html.fromHtml(text == null ? "" : text);
    }

    /** Seconds as an int; 0 when empty or not a number. */
    public int parseDelay(String seconds) {
        if (TextUtils.isEmpty(seconds)) return 0;
        try {
            // Surrounding spaces are trimmed, so " 5 " gives 5, while "5s" gives 0.
            return Integer.parseInt(seconds.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
