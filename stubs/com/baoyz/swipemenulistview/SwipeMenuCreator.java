// Stand-in for the SwipeMenuListView library: fills the menu of one row view type.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
