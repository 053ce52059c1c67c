package cn.ralvotor.shicizhizuo;

import android.content.DialogInterface;

/** Applies the selected option to the input field. */
class OptionSelectListener implements DialogInterface.OnClickListener {
  final SearchJuPreferenceActivity activity;
  private final String[] anArray;

  OptionSelectListener(SearchJuPreferenceActivity _a, String[] _anarray) {
    activity = _a;
    anArray = _anarray;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Entry 0 clears the field.
    if (which == 0) {
      activity.yunbuInput.setText(""); // $NON-NLS-1$
    } else {
      // Otherwise the last character is used, so entries must not be empty. For an entry ending in
      // ")" the fourth character from the end is used instead: "abcdef)" gives "d".
      String s = anArray[which];
      int v1 = s.length();
      String v = s.substring(v1 - 1);
      if (")".equals(v) && v1 >= 4) // $NON-NLS-1$
      {
        // 以")"结尾时取倒数第四个字符
        v = anArray[which].substring(v1 - 4, v1 - 3);
      }
      activity.yunbuInput.setText(v);
    }
  }
}
