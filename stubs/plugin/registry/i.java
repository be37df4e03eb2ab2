package plugin.registry;

import java.util.Map;

/** Stand-in for Flutter's method call: the method's name and its named arguments. */
public class i {
    public final String a;
    private final Map<String, Object> arguments;

    public i(String method, Map<String, Object> arguments) {
        this.a = method;
        this.arguments = arguments;
    }

    /** The argument under key, or null. */
    @SuppressWarnings("unchecked")
    public <T> T a(String key) {
        return arguments == null ? null : (T) arguments.get(key);
    }
}
