/*
 * Swipe start and end callbacks for the list; both are empty, so swiping itself runs no app code.
 */
package cn.ralvotor.shicizhizuo;

class SwipeListener implements com.baoyz.swipemenulistview.SwipeMenuListView.OnSwipeListener
{
	GelvListActivity activity;
	SwipeListener(GelvListActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onSwipeStart(int position)
	{
	}
	@Override
	public void onSwipeEnd(int position)
	{
	}			
}
