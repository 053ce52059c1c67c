// Stand-in for the SwipeMenuListView library: the items shown beside one swiped row.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
	final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();
	private final int viewType;

	SwipeMenu(int viewType) {
		this.viewType = viewType;
	}

	public int getViewType() {
		return viewType;
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	int width() {
		int w = 0;
		for (SwipeMenuItem item : items)
			w += item.width;
		return w;
	}
}
