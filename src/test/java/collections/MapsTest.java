/*
 * Checks mapOf on the pairs b=1, a=2, b=3. The keys come out as [b, a], b holds the later value 3,
 * a holds 2, and a call with no pairs gives an empty map.
 */
package collections;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.Map;

import util.Pair;

public class MapsTest {
    @Test
    public void mapOfKeepsThePairsOrderAndTheLastValueOfARepeatedKey() {
        Map<String, Integer> map = Maps.mapOf(new Pair<>("b", 1), new Pair<>("a", 2), new Pair<>("b", 3));
        assertEquals(Arrays.asList("b", "a"), new ArrayList<>(map.keySet()));
        assertEquals(Integer.valueOf(3), map.get("b"));
        assertEquals(Integer.valueOf(2), map.get("a"));
        assertEquals(0, Maps.mapOf().size());
    }
}
