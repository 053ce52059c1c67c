/*
 * Orders SearchHit objects by score from highest to lowest, so a sort over a raw list puts the
 * best hits first; equal scores compare as 0.
 */
package cn.ralvotor.shicizhizuo;

import java.util.Comparator;

class HitScoreComparator implements Comparator {
  final PoemSearch search;

  HitScoreComparator(PoemSearch pSearch) {
    search = pSearch;
  }

  /**
   * Example: scores 5 and 9 give 1, so the hit scored 9 sorts ahead.
   */
  public int compareByScore(SearchHit o1, SearchHit o2) {
    if (o1.score < o2.score) {
      return 1;
    } else if (o1.score > o2.score) {
      return -1;
    } else {
      return 0;
    }
  }

  @Override
  public int compare(Object o1, Object o2) {
    // descending
    return compareByScore((SearchHit) o1, (SearchHit) o2);
  }
}
