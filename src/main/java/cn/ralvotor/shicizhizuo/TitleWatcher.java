/*
 * Calls MainActivity.refreshHistoryRecord after every change to the watched text. This covers
 * setText calls as well as typing, so one setText counts as one change. The other two callbacks do
 * nothing.
 */
package cn.ralvotor.shicizhizuo;

import android.text.Editable;
import android.text.TextWatcher;

/** A change of the title is recorded in the edit history. */
class TitleWatcher implements TextWatcher {
    final MainActivity activity;
    TitleWatcher(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.refreshHistoryRecord();
    }
    @Override
    public void afterTextChanged(Editable s) {
    }
}
