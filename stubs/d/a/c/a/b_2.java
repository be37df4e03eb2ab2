package d.a.c.a;

import java.util.HashMap;
import java.util.Map;

import plugin.registry.i;
import plugin.registry.j;

/**
 * Stand-in for the Flutter engine's messenger: hands a method call sent on a channel name to the
 * handler registered for that name, and the handler's answer back to the sender, the Dart side.
 * A call on a name that has no handler is answered as not implemented.
 */
public class b_2 {
    private final Map<String, j.CallHandler> handlers = new HashMap<>();

    public void setHandler(String channel, j.CallHandler handler) {
        handlers.put(channel, handler);
    }

    public void send(String channel, i call, j.d_2 reply) {
        j.CallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.a();
        } else {
            handler.onMethodCall(call, reply);
        }
    }
}
