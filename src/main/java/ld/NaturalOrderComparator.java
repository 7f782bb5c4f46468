/*
 * An ascending comparator for Comparable values. It pairs with ReverseOrderComparator so that
 * reversing either one returns the other's shared instance.
 */
package ld;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Natural ascending order through compareTo, shared as a singleton.
 */
public final class NaturalOrderComparator implements Comparator<Comparable<Object>> {

    public static final @NotNull NaturalOrderComparator INSTANCE = new NaturalOrderComparator();

    @Override
    public int compare(@NotNull Comparable<Object> a, @NotNull Comparable<Object> b) {
        // Returns compareTo's result unchanged; only its sign matters.
        return a.compareTo(b);
    }

    /**
     * Returns the shared descending ReverseOrderComparator instead of wrapping this comparator.
     */
    @Override
    public final @NotNull Comparator<Comparable<Object>> reversed() {
        return ReverseOrderComparator.INSTANCE;
    }

}
