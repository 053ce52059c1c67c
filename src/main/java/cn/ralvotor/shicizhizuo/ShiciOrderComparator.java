/*
 * Orders Poem objects by their time field from largest to smallest, so sorting a raw list puts the
 * largest time first; equal times compare as 0.
 */
package cn.ralvotor.shicizhizuo;

import java.util.Comparator;

class ShiciOrderComparator implements Comparator {
  final PoemSearch search;

  ShiciOrderComparator(PoemSearch pSearch) {
    search = pSearch;
  }

  public int compareByOrder(Poem o1, Poem o2) {
    if (o1.time < o2.time) {
      return 1;
    } else if (o1.time > o2.time) {
      return -1;
    } else {
      return 0;
    }
  }

  @Override
  public int compare(Object o1, Object o2) {
    // descending
    return compareByOrder((Poem) o1, (Poem) o2);
  }
}
