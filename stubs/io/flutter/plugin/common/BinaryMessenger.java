// Stand-in for the Flutter embedding (a host program no registry serves): the link between native
// channels and the Dart side.
package io.flutter.plugin.common;

/**
 * Flutter's messenger carries encoded byte buffers, not method calls.
 */
public interface BinaryMessenger {
    /** Native code handles calls from Dart on this channel; null removes the handler. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Native code calls a Dart method on this channel. */
    void invokeMethod(String channel, String method, Object arguments);
}
