package cn.ralvotor.shicizhizuo;

class ShoucangSwipeListener implements com.baoyz.swipemenulistview.i {
    final ShoucangListActivity act;
    ShoucangSwipeListener(ShoucangListActivity activity) {
        act = activity;
    }

    /**
     * Both callbacks ignore the position and do nothing; act is stored but never read.
     */
    @Override
    public void a(int position) {
    }

    @Override
    public void b(int position) {
    }
}
