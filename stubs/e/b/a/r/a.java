// Stand-in for the attribution SDK (an ad-conversion service), kept under the shrunk names this
// project calls: the conversion events, kept in order.
package e.b.a.r;

import java.util.ArrayList;
import java.util.List;

public final class a {
    public static final List<String> events = new ArrayList<>();

    /** A registration, by method. */
    public static void b(String method, boolean success) {
        events.add("register " + method + " " + success);
    }

    /** A login, by user id. */
    public static void a(String method, boolean success) {
        events.add("login " + method + " " + success);
    }
}
