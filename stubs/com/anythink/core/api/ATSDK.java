// Stand-in for the TopOn ad SDK, written from this project's callers.
package com.anythink.core.api;

import android.content.Context;

public final class ATSDK {

    private static volatile boolean initialized;
    private static volatile boolean adLogoVisible;
    private static volatile boolean networkLogDebug;

    private ATSDK() {
    }

    /**
     * Ignores all arguments, unlike TopOn, which initializes with these credentials.
     */
    public static void init(Context context, String appKey, String appSecret) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setAdLogoVisible(boolean visible) {
        adLogoVisible = visible;
    }

    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }
}
