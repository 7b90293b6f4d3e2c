/*
 * Writes ad debug messages to logcat at debug level; a null message is logged as the text "null".
 */
package com.example.signal.ads.core.util;

import android.util.Log;

/**
 * Debug log of the ad code.
 */
public final class AdLogger {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
