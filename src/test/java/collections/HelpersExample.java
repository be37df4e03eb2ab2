/*
 * Prints a map built from three pairs, in which the repeated outlet key keeps its first place but
 * takes the later value, as MapsTest checks. Then prints the message of the NullPointerException
 * raised for a null photoPath.
 */
package collections;

import internal.checks.Intrinsics;

import org.junit.Test;

import util.Pair;

/** The helpers' example: Maps.mapOf and an Intrinsics check. Run it with mvn -q test -Dtest=HelpersExample. */
public class HelpersExample {
    @Test
    public void example() {
        System.out.println(Maps.mapOf(new Pair<>("outlet", "Outlet 5"), new Pair<>("employee", "Ivanov"),
                new Pair<>("outlet", "Outlet 6")));
        try {
            Intrinsics.checkParameterNotNull(null, "photoPath");
        } catch (NullPointerException e) {
            System.out.println(e.getMessage());
        }
    }
}
