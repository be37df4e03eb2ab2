package e;

/** The assertion error that Intrinsics.throwAssertion throws. */
public class a_2 extends AssertionError {
}
