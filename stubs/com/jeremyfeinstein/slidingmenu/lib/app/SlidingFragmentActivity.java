// Stand-in for the SlidingMenu library's activity base: a support FragmentActivity whose
// content view lies above a behind (menu) view inside one SlidingMenu.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu slidingMenu;

	@Override
	public void setContentView(int layoutResID) {
		getSlidingMenu().setContent(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
		attach();
	}

	/** Sets the behind (menu) view. */
	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
		attach();
	}

	/** Returns the SlidingMenu. */
	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null)
			slidingMenu = new SlidingMenu(this);
		return slidingMenu;
	}

	/**
	 * Attaches the menu as soon as either view is set; the SlidingMenu library instead throws
	 * IllegalStateException after onCreate unless both content and behind views were set.
	 */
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
