/*
 * Dialog button handler that writes the trimmed pen name into the static MainActivity.author,
 * which every activity instance shares, and then saves if asked to.
 */
package cn.ralvotor.shicizhizuo;

import android.content.DialogInterface;
import android.widget.EditText;

/** Stores the pen name typed in the dialog; with needToSave the poem is saved next. */
class SaveTitleListener implements DialogInterface.OnClickListener {
  final MainActivity activity;
  private final EditText editText;
  private final boolean needToSave;

  SaveTitleListener(MainActivity ma, EditText et, boolean save) {
    activity = ma;
    editText = et;
    needToSave = save;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Set before the save, so the entry saved next carries this name. A blank field stores an
    // empty name.
    MainActivity.author = editText.getText().toString().trim();
    if (needToSave) {
      activity.saveToDatabase();
    }
  }
}
