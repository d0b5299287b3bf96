/*
 * Stand-in for the Flutter embedding: the messenger between Dart and the platform. It keeps each
 * channel's handler by channel name, so a host (the start, the tests) can deliver Dart's calls.
 */
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, Object> handlers = new HashMap<>();

    void setHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Delivers a method call from Dart to the channel's handler; false when none is set. */
    public boolean invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        Object handler = handlers.get(channel);
        if (!(handler instanceof MethodChannel.MethodCallHandler)) {
            return false;
        }
        ((MethodChannel.MethodCallHandler) handler).onMethodCall(call, result);
        return true;
    }

    /** Dart starts listening to an event channel; false when the channel has no stream handler. */
    public boolean listen(String channel, Object arguments, EventChannel.EventSink sink) {
        Object handler = handlers.get(channel);
        if (!(handler instanceof EventChannel.StreamHandler)) {
            return false;
        }
        ((EventChannel.StreamHandler) handler).onListen(arguments, sink);
        return true;
    }

    /** Dart stops listening to an event channel; false when the channel has no stream handler. */
    public boolean cancel(String channel, Object arguments) {
        Object handler = handlers.get(channel);
        if (!(handler instanceof EventChannel.StreamHandler)) {
            return false;
        }
        ((EventChannel.StreamHandler) handler).onCancel(arguments);
        return true;
    }
}
