/*
 * Passes the full new text of the watched field to updateYunbuButton on every change, whether it
 * comes from a keystroke or a setText, so the button always reflects the current field. The before
 * and after callbacks do nothing.
 */
package cn.ralvotor.shicizhizuo;

import android.text.Editable;
import android.text.TextWatcher;

/** A change of the rhyme field (et_yunbu) relabels the rhyme button. */
class YunbuTextWatcher implements TextWatcher {
  final SearchJuPreferenceActivity activity;

  YunbuTextWatcher(SearchJuPreferenceActivity activity) {
    this.activity = activity;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count) {
    activity.updateYunbuButton(text.toString());
  }

  @Override
  public void afterTextChanged(Editable s) {
  }
}
