// Stand-in for the Flutter embedding (a host program no registry serves). It also stands in for the
// Dart side: it sends method calls to the native handlers, records what native code sends back, and
// creates platform views by their view type.
package io.flutter.embedding.engine.dart;

import android.app.Activity;
import android.view.ViewGroup;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class DartExecutor implements BinaryMessenger {
    private final FlutterEngine engine;
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private int nextViewId;
    /** Every method call that native code sent to Dart, in order. */
    public final List<Event> events = new ArrayList<>();
    /** Told of each event and each reply as it arrives. */
    public Consumer<Object> listener = item -> { };

    public DartExecutor(FlutterEngine engine) {
        this.engine = engine;
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    /**
     * Handlers are kept per channel name and receive the argument objects as they are, while in
     * Flutter a MethodChannel registers a binary handler on the messenger and every call passes
     * through the channel's codec.
     */
    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) handlers.remove(channel); else handlers.put(channel, handler);
    }

    @Override
    public void invokeMethod(String channel, String method, Object arguments) {
        Event event = new Event(channel, method, arguments);
        events.add(event);
        listener.accept(event);
    }

    /**
     * Dart calls a native method. With no handler on the channel the reply is notImplemented; a
     * handler that throws is answered with the error, as Flutter does.
     */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply(channel, method);
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return reply;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            // Flutter answers a throwing handler with the exception's message and its stack trace
            // as details; here the message is String.valueOf(e), which also names the exception
            // class, and the details are null.
            if (!reply.answered) reply.error("error", String.valueOf(e), null);
        }
        return reply;
    }

    /** Dart creates a platform view; it is laid out in the activity's content. */
    public PlatformView createView(String viewType, Object creationArguments) {
        PlatformViewFactory factory = engine.getPlatformViewsController().getRegistry().getFactory(viewType);
        if (factory == null) throw new IllegalArgumentException("no factory for view type " + viewType);
        PlatformView view = factory.create(engine.getContext(), nextViewId++, creationArguments);
        if (engine.getContext() instanceof Activity && view.getView() != null) {
            ((Activity) engine.getContext()).addContentView(view.getView(),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }

    public static final class Event {
        public final String channel;
        public final String method;
        public final Object arguments;

        Event(String channel, String method, Object arguments) {
            this.channel = channel;
            this.method = method;
            this.arguments = arguments;
        }
    }

    /** The answer to one Dart call; a call is answered at most once. */
    public final class Reply implements MethodChannel.Result {
        public final String channel;
        public final String method;
        public boolean answered;
        public boolean notImplemented;
        public Object value;
        public String errorCode;
        public String errorMessage;

        Reply(String channel, String method) {
            this.channel = channel;
            this.method = method;
        }

        private void answer() {
            if (answered) throw new IllegalStateException("Reply already submitted: " + channel + " " + method);
            answered = true;
            listener.accept(this);
        }

        @Override
        public void success(Object result) {
            value = result;
            answer();
        }

        @Override
        public void error(String code, String message, Object details) {
            errorCode = code;
            errorMessage = message;
            answer();
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            answer();
        }
    }
}
