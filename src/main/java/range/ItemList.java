package range;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of range keys with an index and a reversed flag.
 */
public final class ItemList {

  /**
   * The keys.
   */
  public final List<RangeKey> items;

  /**
   * The index of this list.
   */
  public final int pageIndex;

  // Whether the list is reversed or not
  public final boolean reverse;

  /**
   * Create an ItemList with a copy of the given keys.
   *
   * @param bosList The keys
   * @param pageIndex   The index of this list
   */
  public ItemList(List<RangeKey> bosList, int pageIndex, boolean reverse) {
    // The keys are copied, so later changes to the caller's list do not reach this one.
    this.items = new ArrayList<>(bosList);
    this.pageIndex = pageIndex;
    this.reverse = reverse;
  }

  public List<RangeKey> getItems() {
    return items;
  }

  public int getPageIndex() {
    return pageIndex;
  }

  /**
   * Whether this list holds the given keys.
   *
   * @param bosList The keys
   * @return true if the keys are equal, false otherwise
   */
  public boolean hasItems(List<RangeKey> bosList) {
    // This compares the keys in order only. Reverse and the page index are ignored.
    return items.equals(bosList);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof ItemList)) {
      return false;
    }
    ItemList another = (ItemList) obj;
    // The page index is not part of equality, so the same keys and direction on different pages
    // are equal.
    return items.equals(another.getItems()) && reverse == another.reverse;
  }

  @Override
  public int hashCode() {
    // This agrees with equals by leaving out the page index.
    return items.hashCode() ^ Boolean.valueOf(reverse).hashCode();
  }

  @Override
  public String toString() {
    return "{ " + items + " }";
  }
}
