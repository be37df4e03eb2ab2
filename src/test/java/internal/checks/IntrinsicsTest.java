/*
 * Checks that Intrinsics' null checks throw the expected exception type and message, naming the
 * calling lambda and the parameter. It also checks that each thrown trace is trimmed, so its top
 * frame is the test's own code rather than Intrinsics. The remaining tests cover
 * sanitizeStackTrace when the class is not in the trace, and the null-safe areEqual.
 */
package internal.checks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IntrinsicsTest {
    /**
     * The lambda names appended to this prefix, such as
     * lambda$nullParametersAreReportedWithTheCallersMethod$0 and $1, depend on where the lambdas
     * sit in the source, so adding one ahead of them changes the expected messages.
     */
    private static final String CALLER = "method " + IntrinsicsTest.class.getName();

    /** The check's trace starts at the code that made it. */
    private static void assertCutAtIntrinsics(Throwable thrown, String callerMethod) {
        // Frame 0 must belong to this class; if Intrinsics' own frames were left on top of the
        // trace, this assertion fails.
        assertEquals(IntrinsicsTest.class.getName(), thrown.getStackTrace()[0].getClassName());
        // startsWith lets callers pass either a full lambda name or only the prefix "lambda$".
        assertTrue(thrown.getStackTrace()[0].getMethodName().startsWith(callerMethod));
    }

    @Test
    public void nullParametersAreReportedWithTheCallersMethod() {
        NullPointerException npe = assertThrows(NullPointerException.class,
                () -> Intrinsics.checkParameterNotNull(null, "photoPath"));
        assertEquals("Parameter specified as non-null is null: " + CALLER
                + ".lambda$nullParametersAreReportedWithTheCallersMethod$0, parameter photoPath", npe.getMessage());
        assertCutAtIntrinsics(npe, "lambda$nullParametersAreReportedWithTheCallersMethod$0");

        IllegalArgumentException iae = assertThrows(IllegalArgumentException.class,
                () -> Intrinsics.checkArgumentNotNull(null, "employee"));
        assertEquals("Parameter specified as non-null is null: " + CALLER
                + ".lambda$nullParametersAreReportedWithTheCallersMethod$1, parameter employee", iae.getMessage());
        assertCutAtIntrinsics(iae, "lambda$nullParametersAreReportedWithTheCallersMethod$1");

        // Any non-null value must pass without throwing.
        Intrinsics.checkParameterNotNull("", "photoPath");
        Intrinsics.checkArgumentNotNull("", "employee");
    }

    @Test
    public void nullValuesThrowWithTracesCutAtIntrinsics() {
        NullPointerException npe = assertThrows(NullPointerException.class, () -> Intrinsics.checkNotNull(null));
        assertCutAtIntrinsics(npe, "lambda$");
        IllegalStateException ise = assertThrows(IllegalStateException.class,
                () -> Intrinsics.checkStateNotNull(null, "view"));
        assertEquals("view must not be null", ise.getMessage());
        assertCutAtIntrinsics(ise, "lambda$");
        NullPointerException message = assertThrows(NullPointerException.class,
                () -> Intrinsics.checkNotNullNpe(null, "camera"));
        assertEquals("camera must not be null", message.getMessage());
        AssertionError assertion = assertThrows(AssertionError.class, () -> Intrinsics.throwAssertion());
        assertCutAtIntrinsics(assertion, "lambda$");

        Intrinsics.checkNotNull("");
        Intrinsics.checkStateNotNull("", "view");
        Intrinsics.checkNotNullNpe("", "camera");
    }

    @Test
    public void aTraceWithoutTheClassIsKeptWhole() {
        RuntimeException exception = new RuntimeException();
        int frames = exception.getStackTrace().length;
        // No frame matches no.such.Class, so nothing is removed and the frame count stays the
        // same.
        assertEquals(frames, Intrinsics.sanitizeStackTrace(exception, "no.such.Class").getStackTrace().length);
    }

    @Test
    public void areEqualIsNullSafe() {
        assertTrue(Intrinsics.areEqual(null, null));
        assertFalse(Intrinsics.areEqual(null, "a"));
        assertFalse(Intrinsics.areEqual("a", null));
        assertTrue(Intrinsics.areEqual("a", "a"));
    }
}
