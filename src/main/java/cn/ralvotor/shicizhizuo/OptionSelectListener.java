/*
 * Turns the tapped dialog option into a single character for yunbuInput. The first option clears
 * the field. Any other option puts its last character there or, when it ends in ")", the character
 * three places before that.
 */
package cn.ralvotor.shicizhizuo;

import android.content.DialogInterface;

/** Applies the selected option to the input field. */
class OptionSelectListener implements DialogInterface.OnClickListener {
  final SearchJuPreferenceActivity activity;
  private final String[] options;

  OptionSelectListener(SearchJuPreferenceActivity activity, String[] options) {
    this.activity = activity;
    this.options = options;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (which == 0) {
      activity.yunbuInput.setText(""); // $NON-NLS-1$
    } else {
      String option = options[which];
      int length = option.length();
      // Example: "一东" yields "东"; "东(一)" has length 4 and ends in ")", so substring(0, 1) yields
      // "东".
      String yunbu = option.substring(length - 1);
      if (")".equals(yunbu) && length >= 4) // $NON-NLS-1$
      {
        // 以")"结尾时取倒数第四个字符
        yunbu = options[which].substring(length - 4, length - 3);
      }
      activity.yunbuInput.setText(yunbu);
    }
  }
}
