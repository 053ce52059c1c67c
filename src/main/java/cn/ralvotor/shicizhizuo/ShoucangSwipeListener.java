/*
 * Receives swipe start and end events from a swipe-menu list but does nothing with either one.
 */
package cn.ralvotor.shicizhizuo;

class ShoucangSwipeListener implements com.baoyz.swipemenulistview.SwipeMenuListView.OnSwipeListener {
    final ShoucangListActivity act;
    ShoucangSwipeListener(ShoucangListActivity activity) {
        act = activity;
    }

    @Override
    public void onSwipeStart(int position) {
    }

    @Override
    public void onSwipeEnd(int position) {
    }
}
