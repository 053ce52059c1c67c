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
    ((TextView) activity.findViewById(R.id.ev_xieshi)).setText(activity.formatText(""));
    // The opened item is forgotten and the list is emptied in place, so every holder of the same
    // list sees it empty.
    activity.openedItem = null;
    if (activity.itemList != null && !activity.itemList.isEmpty()) {
      activity.itemList.clear();
    }
    if (activity.editState != null) {
      activity.editState.reset();
    }
  }
}
