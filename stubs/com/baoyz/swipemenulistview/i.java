// Stand-in for the SwipeMenuListView library's swipe listener.
package com.baoyz.swipemenulistview;

public interface i {
	/** A row starts to swipe. */
	void a(int position);

	/** The finger leaves a swiped row. */
	void b(int position);
}
