package cn.ralvotor.shicizhizuo;

import android.content.DialogInterface;

/** Handles a click from a dialog with selectable items. */
class MessageClickListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  MessageClickListener(MainActivity ma) {
    activity = ma;
  }

  @Override
  public void onClick(DialogInterface dialog, int selected) {
    // The receiver gets the item index shifted by 200, so item 3 arrives as 203.
    activity.handler.sendEmptyMessage(selected + 200);
  }
}
