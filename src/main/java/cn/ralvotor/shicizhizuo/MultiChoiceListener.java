/*
 * Writes each checkbox toggle into the boolean array given at construction. The array is held by
 * reference, so whoever created it sees the choices after the dialog closes.
 */
package cn.ralvotor.shicizhizuo;

import android.content.DialogInterface;

/** Records the checked state of each item. */
class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
  final MainActivity activity;
  private final boolean[] checked;

  MultiChoiceListener(MainActivity ma, boolean[] c) {
    activity = ma;
    checked = c;
  }

  @Override
  public void onClick(DialogInterface dialog, int which, boolean isChecked) {
    checked[which] = isChecked;
  }
}
