package plugin.registry;

/** Stand-in for Flutter's method channel: a name on the engine's messenger. */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Registers the handler of the calls sent on this channel's name. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setHandler(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The answer to one call: a result, or not implemented. */
    public interface Result {
        void success(Object result);

        void notImplemented();
    }
}
