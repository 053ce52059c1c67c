package cn.ralvotor.shicizhizuo;

/**
 * Both callbacks have empty bodies.
 */
class SwipeListener implements com.baoyz.swipemenulistview.i
{
	GelvListActivity activity;
	SwipeListener(GelvListActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void a(int position)
	{
	}
	@Override
	public void b(int position)
	{
	}			
}
