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

  public SearchHit(Poem shici_, String text_, int start_, int end_, int b) {
    text = text_;
    shici = shici_;
    start = start_;
    end = end_;
    // The score is the poem's time plus the bonus b. shici_ must not be null.
    score = (int) (shici.time + b);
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
