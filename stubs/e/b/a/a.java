// Stand-in for the attribution SDK (an ad-conversion service), kept under the shrunk names this
// project calls: it keeps its config and the user id.
package e.b.a;

import android.content.Context;

public final class a {
    public static boolean logEnabled;
    public static l config;
    public static String userUniqueId;

    /** Log switch. */
    public static void e(boolean enabled) {
        logEnabled = enabled;
    }

    /** Init with the config. */
    public static void b(Context context, l sdkConfig) {
        config = sdkConfig;
        if (logEnabled && sdkConfig.logger != null) {
            sdkConfig.logger.a("init " + sdkConfig.appId + " " + sdkConfig.channel, null);
        }
    }

    /** The signed-in user's id. */
    public static void f(String uid) {
        userUniqueId = uid;
    }
}
