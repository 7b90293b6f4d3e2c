// Stand-in for the attribution SDK (an ad-conversion service), kept under the shrunk names this
// project calls: the init config. It keeps what it is given.
package e.b.a;

public class l {
    public final String appId;
    public final String channel;
    public int j0;
    public g_2 logger;
    public boolean e0;
    public boolean f0;

    public l(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void j0(int value) {
        j0 = value;
    }

    public void g0(g_2 logger) {
        this.logger = logger;
    }

    public void e0(boolean value) {
        e0 = value;
    }

    public void f0(boolean value) {
        f0 = value;
    }
}
