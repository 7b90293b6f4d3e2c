// Stand-in for the attribution SDK (an ad-conversion service), kept under the shrunk names this
// project calls: its log sink.
package e.b.a;

public interface g_2 {
    void a(String msg, Throwable throwable);
}
