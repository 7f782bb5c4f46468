package ld;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Natural ascending order through compareTo, shared as a singleton.
 */
public final class b_2 implements Comparator<Comparable<Object>> {

    public static final @NotNull b_2 j = new b_2();

    @Override
    public int compare(@NotNull Comparable<Object> a, @NotNull Comparable<Object> b) {
        return a.compareTo(b);
    }

    /**
     * Returns the shared descending c_2 instead of wrapping this comparator.
     */
    @Override
    public final @NotNull Comparator<Comparable<Object>> reversed() {
        return (Comparator<Comparable<Object>>) (Comparator) c_2.j;
    }

}
