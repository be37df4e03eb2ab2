/*
 * Public map facade whose mapOf hands its pairs to MapsBase.mapOf.
 */
package collections;

import util.Pair;

import java.util.Map;

public final class Maps extends MapsCommon {
    public static <K, V> Map<K, V> mapOf(Pair<? extends K, ? extends V>... pairs) { return MapsBase.mapOf(pairs);  }
}
