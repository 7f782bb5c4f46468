/*
 * Ordering helpers: a nulls-first comparison of two values, and the shared NaturalOrderComparator
 * cast to a typed Comparator.
 */
@file:JvmName("NullableOrderKt")

package util

import ld.NaturalOrderComparator

fun <T : Comparable<*>> compareNullsFirst(first: T?, second: T?): Int {
    // The same reference, including both null, counts as equal.
    if (first === second) return 0
    if (first == null) return -1
    if (second == null) return 1
    @Suppress("UNCHECKED_CAST")
    return (first as Comparable<Any>).compareTo(second)
}

@Suppress("UNCHECKED_CAST")
fun <T : Comparable<T>> naturalOrderComparator(): Comparator<T> {
    return NaturalOrderComparator.INSTANCE as Comparator<T>
}
