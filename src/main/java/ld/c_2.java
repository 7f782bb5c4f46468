package ld;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public final class c_2 implements Comparator<Comparable<Object>> {

    public static final @NotNull c_2 j = new c_2();

    @Override
    public int compare(@NotNull Comparable<Object> a, @NotNull Comparable<Object> b) {
        // Arguments are swapped, giving descending natural order.
        return b.compareTo(a);
    }

    /**
     * Returns b_2.j, so reversing twice gives back the ascending singleton.
     */
    @Override
    public final @NotNull Comparator<Comparable<Object>> reversed() {
        return (Comparator<Comparable<Object>>) (Comparator) b_2.j;
    }

}
