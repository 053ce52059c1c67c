package cn.ralvotor.shicizhizuo;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;

class ListSwipeMenuCreator implements SwipeMenuCreator
{

	GelvListActivity activity;
	ListSwipeMenuCreator(GelvListActivity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * The order of adding sets the index SwipeMenuItemListener receives: 0 复制新建/编辑, 1 说明, 2 格式, 3
	 * 删除. Only view type 1 gets 删除, so index 3 never comes from type 0.
	 */
	@Override
	public void create(SwipeMenu menu)
	{
		SwipeMenuItem item1 = new SwipeMenuItem(
				activity
						.getApplicationContext());
		item1.a(new ColorDrawable(
				Color.rgb(0xC9, 0xC9, 0xCE)));
		item1.d(activity.dp(60));
		if (menu.getViewType() == 0)
			item1.setTitle("复制\n新建");
		else
			item1.setTitle("编辑");
		item1.a(15);
		item1.b(Color.WHITE);
		menu.a(item1);
		SwipeMenuItem item2 = new SwipeMenuItem(
				activity
						.getApplicationContext());
		item2.a(new ColorDrawable(
				Color.rgb(0xA3, 0xA3, 0xCE)));
		item2.d(activity.dp(50));
		item2.setTitle("说明");
		item2.a(15);
		item2.b(Color.WHITE);
		menu.a(item2);
		SwipeMenuItem item4 = new SwipeMenuItem(
				activity
						.getApplicationContext());
		item4.a(new ColorDrawable(
				Color.rgb(0x09, 0x3F, 0x25)));
		item4.d(activity.dp(50));
		item4.setTitle("格式");
		item4.a(15);
		item4.b(Color.WHITE);
		menu.a(item4);
		if (menu.getViewType() == 1)
		{
			SwipeMenuItem item3 = new SwipeMenuItem(
					activity
							.getApplicationContext());
			item3.a(new ColorDrawable(
					Color.rgb(0xFF, 0x00, 0x00)));
			item3.d(activity.dp(50));
			item3.setTitle("删除");
			item3.a(15);
			item3.b(Color.WHITE);
			menu.a(item3);
		}
	}// end of method
	
}
