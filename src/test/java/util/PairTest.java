/*
 * Checks that Pair compares by value and by order and handles nulls. Its hash is first's hash * 31
 * + second's hash, with null counting as 0, so (1, 2) gives 33.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class PairTest {
    @Test
    public void pairsWithEqualComponentsAreEqualAndHashAlike() {
        assertEquals(new Pair<>("a", 1), new Pair<>("a", 1));
        assertEquals(new Pair<>("a", 1).hashCode(), new Pair<>("a", 1).hashCode());
        assertEquals(new Pair<>(null, null), new Pair<>(null, null));
        assertEquals(0, new Pair<>(null, null).hashCode());
        assertEquals(1 * 31 + 2, new Pair<>(1, 2).hashCode());
        assertNotEquals(new Pair<>("a", 1), new Pair<>("a", 2));
        assertNotEquals(new Pair<>("a", 1), new Pair<>(1, "a"));
        assertNotEquals(new Pair<>("a", null), new Pair<>("a", 1));
        // A Pair never equals its own toString text.
        assertNotEquals(new Pair<>("a", 1), "(a, 1)");
        assertEquals("(a, 1)", new Pair<>("a", 1).toString());
    }
}
