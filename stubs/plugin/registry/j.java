package plugin.registry;

import d.a.c.a.b_2;

/** Stand-in for Flutter's method channel: a name on the engine's messenger. */
public class j {
    private final b_2 messenger;
    private final String name;

    public j(b_2 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Registers the handler of the calls sent on this channel's name. */
    public void a(CallHandler handler) {
        messenger.setHandler(name, handler);
    }

    public interface CallHandler {
        void onMethodCall(i call, d_2 result);
    }

    /** The answer to one call: a(Object) answers a result, a() answers not implemented. */
    public interface d_2 {
        void a(Object result);

        void a();
    }
}
