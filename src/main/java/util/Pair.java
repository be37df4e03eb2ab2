package util;

import internal.checks.Intrinsics;

import java.io.Serializable;

/**
 * A generic data class containing a pair of values.
 *
 * @param <A> the type of the first value
 * @param <B> the type of the second value
 */
public final class Pair<A, B> implements Serializable {
    private final A first;
    private final B second;

    /**
     * Creates a new instance of Pair.
     *
     * @param first the first value
     * @param second the second value
     */
    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Returns first value.
     *
     * @return the value of the `first` property
     */
    public final A getFirst() {
        return first;
    }

    /**
     * Returns second value.
     *
     * @return the value of the `second` property
     */
    public final B getSecond() {
        return second;
    }


    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // Type arguments are erased at runtime, so any two Pairs with equal components compare
        // equal.
        if (!(other instanceof Pair)) return false;
        Pair<?, ?> pair = (Pair<?, ?>) other;
        return Intrinsics.areEqual(first, pair.first) &&
                Intrinsics.areEqual(second, pair.second);
    }

    @Override
    public int hashCode() {
        // Nulls hash as 0, matching equals. Example: components hashing to 1 and 2 give 1*31 + 2 =
        // 33.
        return (first != null ? first.hashCode() : 0) * 31 + (second != null ? second.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
