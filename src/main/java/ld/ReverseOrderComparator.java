/*
 * The descending counterpart of NaturalOrderComparator, kept as one shared instance.
 */
package ld;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Because reversed always hands back a singleton, calling reversed twice ends on the shared
 * instance and allocates no new comparators.
 */
public final class ReverseOrderComparator implements Comparator<Comparable<Object>> {

    public static final @NotNull ReverseOrderComparator INSTANCE = new ReverseOrderComparator();

    @Override
    public int compare(@NotNull Comparable<Object> a, @NotNull Comparable<Object> b) {
        // Arguments are swapped, giving descending natural order.
        return b.compareTo(a);
    }

    /**
     * Returns NaturalOrderComparator.INSTANCE, so reversing twice gives back the ascending singleton.
     */
    @Override
    public final @NotNull Comparator<Comparable<Object>> reversed() {
        return NaturalOrderComparator.INSTANCE;
    }

}
