// Stand-in for the SwipeMenuListView library: one item (background, icon, title) of a SwipeMenu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
	private final Context context;
	Drawable background, icon;
	String title;
	int width, titleSize = 15, titleColor = Color.BLACK;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	/** In pixels. */
	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** In sp. */
	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public void setIcon(int resId) {
		icon = context.getResources().getDrawable(resId);
	}
}
