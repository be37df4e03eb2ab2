package internal.checks;

import java.util.Arrays;

/** Helper class for intrinsics. */
public class Intrinsics {
    /**
     * All members are static, and the private constructor prevents instances.
     */
    private Intrinsics() {}

    private static String createParameterMessage(String parameterName) {
        // Frame 0 is getStackTrace, 1 this method, 2 the throw helper and 3 the public check. So 4
        // is the method whose parameter was null. Calling this from any other depth names the
        // wrong method.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];

        return "Parameter specified as non-null is null: "
                + "method " + caller.getClassName() + "." + caller.getMethodName()
                + ", parameter " + parameterName;
    }

    private static <T extends Throwable> T sanitizeCaller(T throwable) {
        // Cuts every frame through the deepest Intrinsics frame, so the trace begins at the code
        // that made the check.
        Intrinsics.sanitizeStackTrace(throwable, Intrinsics.class.getName());

        return throwable;
    }

    /**
     * Drops the stack trace elements up to and including the last (deepest) one whose class name
     * equals {@code className}. If there is no such element, the stack trace is kept whole.
     * @param exception exception to clean
     * @param className name to remove stack trace up to
     * @return the same exception with its sanitized stack trace
     */
    static <T extends Throwable> T sanitizeStackTrace(T exception, String className) {
        StackTraceElement[] stackTrace = exception.getStackTrace();
        // -1 means no match, so the copy below starts at 0 and keeps the whole trace.
        int countSkip = -1;
        int length = stackTrace.length;

        for(int i = 0; i < length; ++i) {
            if (className.equals(stackTrace[i].getClassName())) {
                countSkip = i;
            }
        }

        exception.setStackTrace(Arrays.copyOfRange(stackTrace, countSkip + 1, length));
        return exception;
    }

    /**
     * Performs throw of {@link NullPointerException} with stack trace cut from Intrinsics.
     * @throws NullPointerException
     */
    public static void throwJavaNpe() {
        NullPointerException exception = new NullPointerException();

        throw Intrinsics.sanitizeCaller(exception);
    }

    /**
     * Throws a {@link NullPointerException} if {@code value} is null.
     * @param value
     * @throws NullPointerException
     */
    public static void checkNotNull(Object value) {
        if (value == null) {
            Intrinsics.throwJavaNpe();
            // Never reached, because throwJavaNpe always throws. It lets the compiler treat this
            // branch as ending.
            throw null;
        }
    }

    /**
     * Throws an {@link IllegalStateException} if {@code value} is null.
     * @param value
     * @param message
     * @throws IllegalStateException
     */
    public static void checkStateNotNull(Object value, String message) {
        if (value == null) {
            // Example: message "view" yields "view must not be null".
            IllegalStateException exception = new IllegalStateException(message + " must not be null");

            Intrinsics.sanitizeCaller(exception);
            throw exception;
        }
    }


    /**
     * Null-safe equality check.
     * @param first
     * @param second
     * @return
     */
    public static boolean areEqual(Object first, Object second) {
        // Two nulls are equal and a null never equals a non-null. Otherwise first.equals decides.
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Throws a new {@link AssertionError} with stack trace cut from Intrinsics.
     */
    public static void throwAssertion() {
        AssertionError exception = new AssertionError();
        throw Intrinsics.sanitizeCaller(exception);
    }

    /**
     * Throws a {@link NullPointerException} with the given message if {@code value} is null.
     * @param value
     * @param message
     * @throws NullPointerException
     */
    public static void checkNotNullNpe(Object value, String message) {
        if (value == null) {
            NullPointerException exception = new NullPointerException(message + " must not be null");
            throw Intrinsics.sanitizeCaller(exception);
        }
    }

    /**
     * Throws an {@link IllegalArgumentException} naming the null parameter.
     * @param parameterName
     * @throws IllegalArgumentException
     */
    private static void throwIllegalArgument(String parameterName) {
        IllegalArgumentException exception = new IllegalArgumentException(Intrinsics.createParameterMessage(parameterName));
        throw Intrinsics.sanitizeCaller(exception);
    }

    /**
     * Throws a {@link NullPointerException} naming the parameter if {@code value} is null.
     * @param value
     * @param parameterName
     * @throws NullPointerException
     */
    public static void checkParameterNotNull(Object value, String parameterName) {
        if (value == null) {
            Intrinsics.throwParameterNpe(parameterName);
            // Never reached; throwParameterNpe always throws.
            throw null;
        }
    }

    /**
     * Throws a {@link NullPointerException} naming the null parameter.
     * @param parameterName
     * @throws NullPointerException
     */
    private static void throwParameterNpe(String parameterName) {
        NullPointerException exception = new NullPointerException(Intrinsics.createParameterMessage(parameterName));
        throw Intrinsics.sanitizeCaller(exception);
    }

    /**
     * Throws an {@link IllegalArgumentException} naming the parameter if {@code value} is null.
     * @param value
     * @param parameterName
     */
    public static void checkArgumentNotNull(Object value, String parameterName) {
        if (value == null) {
            Intrinsics.throwIllegalArgument(parameterName);
            // Never reached; throwIllegalArgument always throws.
            throw null;
        }
    }
}
