// Stand-in for the SlidingMenu library's activity base: a support FragmentActivity whose
// content view lies above a behind (menu) view inside one SlidingMenu.
package com.jeremyfeinstein.slidingmenu.lib.a;

import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class c extends FragmentActivity {
	private SlidingMenu slidingMenu;

	@Override
	public void setContentView(int layoutResID) {
		t().setContent(getLayoutInflater().inflate(layoutResID, t(), false));
		attach();
	}

	/** Sets the behind (menu) view. */
	public void h(int layoutResID) {
		t().setMenu(getLayoutInflater().inflate(layoutResID, t(), false));
		attach();
	}

	/** Returns the SlidingMenu. */
	public SlidingMenu t() {
		if (slidingMenu == null)
			slidingMenu = new SlidingMenu(this);
		return slidingMenu;
	}

	private void attach() {
		if (slidingMenu.getParent() == null)
			super.setContentView(slidingMenu);
	}

	// Back with the menu open closes it.
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && slidingMenu != null
				&& slidingMenu.isOpen()) {
			if (event.getAction() == KeyEvent.ACTION_UP)
				slidingMenu.close();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
