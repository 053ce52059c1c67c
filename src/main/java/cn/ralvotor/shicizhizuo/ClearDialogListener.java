/*
 * Dialog button handler that resets the main screen's draft. It empties the title field and
 * refills the body with alignLinesToTicai(""). It also clears selectedShi, empties shiList when it
 * has entries, and resets juSearchParams when present.
 */
package cn.ralvotor.shicizhizuo;

import android.content.DialogInterface;
import android.widget.TextView;

/** 清空标题与正文 */
class ClearDialogListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  ClearDialogListener(MainActivity ma) {
    activity = ma;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    ((TextView) activity.findViewById(R.id.ev_biaoti)).setText("");
    ((TextView) activity.findViewById(R.id.ev_xieshi)).setText(activity.alignLinesToTicai(""));
    activity.selectedShi = null;
    if (activity.shiList != null && !activity.shiList.isEmpty()) {
      activity.shiList.clear();
    }
    if (activity.juSearchParams != null) {
      activity.juSearchParams.reset();
    }
  }
}
