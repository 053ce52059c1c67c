/*
 * Holds one search's filters and paging values and renders them in two forms: SQL-style fragments
 * per filter column, and a "；"-separated description. Each of the three filter arrays keeps at
 * most three values, with "" marking an empty slot, and every helper skips empty slots. reset sets
 * the defaults and is also run by the constructor, so a new object never holds null slots.
 * hashCode combines keyword with describe(), so conditions that differ only in offset,
 * selectedIndex, strategyName or sourceText hash the same.
 */
package cn.ralvotor.shicizhizuo;

public class SearchCondition {

  // 作者列表
  public String[] zuozheList = new String[3];

  // 体裁列表
  public String[] ticaiList = new String[3];

  // 年代列表
  public String[] niandaiList = new String[3];

  public int matchMode;

  public int typeMode;

  public int scopeMode;

  public int limit;

  public int offset;

  public String keyword;

  public int selectedIndex;

  // 当前策略的名称
  public String strategyName;

  public String sourceText;

  public SearchCondition() {
    reset();
  }

  public void reset() {
    for (int i = 0; i < zuozheList.length; i++) {
      zuozheList[i] = ""; // $NON-NLS-1$
    }
    for (int i = 0; i < ticaiList.length; i++)
    {
      ticaiList[i] = ""; // $NON-NLS-1$
    }
    for (int i = 0; i < niandaiList.length; i++) {
      niandaiList[i] = ""; // $NON-NLS-1$
    }
    matchMode = 2;
    typeMode = 2;
    scopeMode = 2;
    limit = 1000;
    offset = 0;
    keyword = ""; // $NON-NLS-1$
    selectedIndex = -1;
    sourceText = ""; // $NON-NLS-1$
    strategyName = "策略一";
  }

  /**
   * Clears all three slots first, so a null or empty argument leaves no ticai filter. ASCII commas
   * and spaces become "，" before splitting. Empty pieces are skipped and only the first three
   * pieces are kept. Example: "五律, 七绝" becomes "五律，，七绝", splits into "五律", "" and "七绝", and fills
   * the slots with "五律", "七绝" and "".
   */
  public void setTicai(String ticai) {
    // 每次都要重置
    for (int i = 0; i < ticaiList.length; i++)
    {
      ticaiList[i] = ""; // $NON-NLS-1$
    }

    if (ticai == null || ticai.isEmpty()) {
      return;
    }
    ticai = ticai.replaceAll(",", "，"); // $NON-NLS-1$ $NON-NLS-2$
    ticai = ticai.replaceAll(" ", "，"); // $NON-NLS-1$ $NON-NLS-2$
    String[] ticaiListStr = ticai.split("，"); //$NON-NLS-1$
    int n = 0;
    for (int i = 0; i < ticaiListStr.length; i++) {
      String str = ticaiListStr[i];
      if (!str.isEmpty() && n < ticaiList.length) {
        ticaiList[n] = str;
        n++;
      }
    }
  }

  /**
   * Each non-empty author is followed by "，", including the last one. So authors A and B give
   * "A，B，", and no authors give "".
   */
  public String joinZuozhe() {
    String zuozhe = ""; // $NON-NLS-1$
    for (String value : zuozheList) {
      if (!value.isEmpty()) {
        zuozhe += value;
        zuozhe += "，"; // $NON-NLS-1$
      }
    }
    return zuozhe;
  }

  public String getKeyword() {
    return keyword;
  }

  public String joinTicai() {
    String ticai = ""; // $NON-NLS-1$
    for (String value : ticaiList) {
      if (!value.isEmpty()) {
        ticai += value;
        ticai += "，"; // $NON-NLS-1$
      }
    }
    return ticai;
  }

  public String joinNiandai() {
    String niandai = ""; // $NON-NLS-1$
    for (String value : niandaiList) {
      if (!value.isEmpty()) {
        niandai += value;
        niandai += "，"; // $NON-NLS-1$
      }
    }
    return niandai;
  }

  /**
   * Builds a parenthesized OR group such as (zuozhe='A' or zuozhe='B'). Single quotes inside a
   * value are doubled, so a value containing ' stays one string literal. With no authors it
   * returns an empty string rather than "()".
   */
  public String zuozheClause() {
    String clause = ""; // $NON-NLS-1$
    int n = 0;
    for (String s : zuozheList) {
      if (!s.isEmpty()) {
        if (n == 0) {
          clause += "("; // $NON-NLS-1$
        } else {
          clause += " or "; // $NON-NLS-1$
        }
        clause += "zuozhe='"; // $NON-NLS-1$
        clause += s.replace("'", "''");
        clause += "'"; // $NON-NLS-1$
        n++;
      }
    }
    if (n > 0) {
      clause += ")"; // $NON-NLS-1$
    }
    return clause;
  }

  /**
   * Same construction as zuozheClause, over ticaiList and the ticai column.
   */
  public String ticaiClause() {
    String clause = ""; // $NON-NLS-1$
    int n = 0;
    for (String s : ticaiList) {
      if (!s.isEmpty()) {
        if (n == 0) {
          clause += "("; // $NON-NLS-1$
        } else {
          clause += " or "; // $NON-NLS-1$
        }
        clause += "ticai='"; // $NON-NLS-1$
        clause += s.replace("'", "''");
        clause += "'"; // $NON-NLS-1$
        n++;
      }
    }
    if (n > 0) {
      clause += ")"; // $NON-NLS-1$
    }
    return clause;
  }

  /**
   * Same construction as zuozheClause, over niandaiList and the niandai column.
   */
  public String niandaiClause() {
    String clause = ""; // $NON-NLS-1$
    int n = 0;
    for (String s : niandaiList) {
      if (!s.isEmpty()) {
        if (n == 0) {
          clause += "("; // $NON-NLS-1$
        } else {
          clause += " or "; // $NON-NLS-1$
        }
        clause += "niandai='"; // $NON-NLS-1$
        clause += s.replace("'", "''");
        clause += "'"; // $NON-NLS-1$
        n++;
      }
    }
    if (n > 0) {
      clause += ")"; // $NON-NLS-1$
    }
    return clause;
  }

  @Override
  public int hashCode() {
    return (keyword + describe()).hashCode();
  }

  /**
   * Fields appear in the order typeMode, scopeMode, matchMode, limit, authors, ticai, niandai,
   * each followed by "；", with "--" for an empty list. After reset the result is
   * "2；2；2；1000；--；--；--；".
   */
  public String describe() {
    String condi = String.valueOf(typeMode);
    condi += "；"; // $NON-NLS-1$
    condi += String.valueOf(scopeMode);
    condi += "；"; // $NON-NLS-1$
    condi += String.valueOf(matchMode);
    condi += "；"; // $NON-NLS-1$
    condi += String.valueOf(limit);
    condi += "；"; // $NON-NLS-1$
    if (joinZuozhe().isEmpty()) {
      condi += "--"; // $NON-NLS-1$
    } else {
      condi += joinZuozhe();
    }
    condi += "；"; // $NON-NLS-1$
    if (joinTicai().isEmpty()) {
      condi += "--"; // $NON-NLS-1$
    } else {
      condi += joinTicai();
    }
    condi += "；"; // $NON-NLS-1$
    if (joinNiandai().isEmpty()) {
      condi += "--"; // $NON-NLS-1$
    } else {
      condi += joinNiandai();
    }
    condi += "；"; // $NON-NLS-1$
    return condi;
  }
}
