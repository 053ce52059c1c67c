/*
 * Shows a right-swipe hint that closes on any touch; on destroy it stores the checkbox in
 * AppConstants.defaultMode, 0 when checked and 1 otherwise.
 */
package cn.ralvotor.shicizhizuo;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.CheckBox;

/**
 * <p>右滑操作提示界面，触摸任意处关闭
 * </p>
 */
public class TishiRightSildeActivity extends Activity {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tishi_rightslide);
	}

	/**
	 * <p>退出时按复选框保存设置</p>
	 */
	@Override
	protected void onDestroy() {
		// Read in onDestroy, so the choice is saved however the screen closes.
		CheckBox checkBox =(CheckBox)this.findViewById(R.id.checkbox_tishi);
		if( checkBox.isChecked()) {
			AppConstants.defaultMode= 0;
		}else {
			AppConstants.defaultMode= 1;
		}
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		finish();
		return true;
	}



}
