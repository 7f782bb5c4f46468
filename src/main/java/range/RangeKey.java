/*
 * A value key made of two bounds and a level. Any of the three may be null. equals and hashCode
 * compare all three parts in a null-safe way, and hasNoSecond marks a key that is missing its
 * second bound.
 */
package range;

import bound.Bound;
import bound.Level;

/**
 * A key made of two bounds and a level.
 */
public final class RangeKey {
  public final Bound first;
  public final Bound second;
  public final Level level;

  public RangeKey(Bound first, Bound last,
      Level level, boolean ignore) {
    this.first = first;
    this.second = last;
    this.level = level;
  }

  public Level getLevel() {
    return level;
  }

  public Bound getFirst() {
    return first;
  }

  public Bound getSecond() {
    return second;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof RangeKey)) {
      return false;
    }
    RangeKey rhs = (RangeKey) obj;
    // Two keys are equal only when all three parts match, with null equal only to null.
    return equalsNullSafe(first, rhs.first)
        && equalsNullSafe(second, rhs.second)
        && equalsNullSafe(level, rhs.level);
  }

  public static boolean equalsNullSafe(Object lhs, Object rhs) {
    return lhs == null ?
        rhs == null :
        lhs.equals(rhs);
  }

  /**
   * @return true if this key has no second bound, false otherwise
   */
  public boolean hasNoSecond() {
    return second == null;
  }

  @Override
  public int hashCode() {
    // XOR of the three hashes matches equals, since equal keys give equal hashes. Keys with first
    // and second swapped hash alike but are not equal.
    return hashNullSafe(first)
        ^ hashNullSafe(second)
        ^ hashNullSafe(level);
  }

  public static int hashNullSafe(Object o) {
    return o == null ? 0 : o.hashCode();
  }

  @Override
  public String toString() {
    // Prints the literal "null" for a missing level rather than calling getValue on it. A null
    // bound prints as "null" through string concatenation.
    return "[ "
        + first
        + " , "
        + second
        + " : "
        + (level == null ? "null" : level.getValue())
        + " ]";
  }
}
