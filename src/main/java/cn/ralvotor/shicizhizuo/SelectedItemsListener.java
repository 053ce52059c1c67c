/*
 * When the dialog button is clicked, joins the items whose checked flag is set, each followed by
 * "，". It stores the result in AppConstants.columnLabels, then sends message 400 to MainActivity's
 * handler with the construction-time position in arg1.
 */
package cn.ralvotor.shicizhizuo;

import android.content.DialogInterface;
import android.os.Message;

/** Joins the checked items with full-width commas and notifies the handler. */
class SelectedItemsListener implements DialogInterface.OnClickListener {
  final MainActivity activity;
  private final boolean[] checked;
  private final String[] items;
  private final int position;

  SelectedItemsListener(MainActivity ma, boolean[] c, String[] i, int p) {
    activity = ma;
    checked = c;
    items = i;
    position = p;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    String selected = "";
    // The checked array must be no longer than items. With items "a", "b", "c" and only the first
    // and third checked, the result is "a，c，".
    for (int i = 0; i < checked.length; ++i) {
      if (checked[i]) {
        selected += items[i];
        selected += "，";
      }
    }
    AppConstants.columnLabels = selected;
    Message msg = new Message();
    msg.what = 400;
    msg.arg1 = position;
    activity.handler.sendMessage(msg);
  }
}
