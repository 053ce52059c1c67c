package cn.ralvotor.shicizhizuo;

import android.text.Editable;
import android.text.TextWatcher;

/** A change of the rhyme field (et_yunbu) relabels the rhyme button. */
class YunbuTextWatcher implements TextWatcher {
  final SearchJuPreferenceActivity activity;

  YunbuTextWatcher(SearchJuPreferenceActivity a) {
    activity = a;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    activity.updateYunbuButton(s.toString());
  }

  @Override
  public void afterTextChanged(Editable s) {
  }
}
