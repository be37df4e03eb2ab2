/*
 * Builds a map from a varargs list of pairs by putting each pair, in order, into a LinkedHashMap;
 * a call with no pairs gives an empty map.
 */
package collections;

import util.Pair;

import java.util.LinkedHashMap;
import java.util.Map;

class MapsBase {
    /**
     * Keeps the pairs' order. A later pair with the same key replaces the earlier value but keeps
     * its place.
     */
    @SafeVarargs
    static <K, V> Map<K, V> mapOf(Pair<? extends K, ? extends V>... pairs) {
        Map<K, V> map = new LinkedHashMap<>();
        for (Pair<? extends K, ? extends V> pair : pairs) {
            map.put(pair.getFirst(), pair.getSecond());
        }
        return map;
    }
}
