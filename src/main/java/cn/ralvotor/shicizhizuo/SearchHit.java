package cn.ralvotor.shicizhizuo;

public class SearchHit {
  public SearchHit() {
    shici = null;
    text = ""; // $NON-NLS-1$
    start = 0;
    end = 0;
    score = 0;
    note = ""; // $NON-NLS-1$
    hint = ""; // $NON-NLS-1$
  }

  public SearchHit(Poem poem, String text, int start, int end, int bonus) {
    this.text = text;
    shici = poem;
    this.start = start;
    this.end = end;
    // The score is the poem's time plus the bonus. poem must not be null.
    score = (int) (shici.time + bonus);
    note = ""; // $NON-NLS-1$
    hint = ""; // $NON-NLS-1$
  }

  String text;
  Poem shici;
  int start;
  int end;
  int score; // 评价
  String note;
  String hint;
}
