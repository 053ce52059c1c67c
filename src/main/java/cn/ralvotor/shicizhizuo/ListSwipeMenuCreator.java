/*
 * Builds the swipe buttons of each list row by view type. Type 0 rows get copy-and-new,
 * description and format; every other type gets edit in place of copy-and-new, and type 1 rows
 * also get a red delete button. The order items are added in fixes the index that
 * SwipeMenuItemListener switches on: 0 copy or edit, 1 description, 2 format, 3 delete.
 */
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
	
	@Override
	public void create(SwipeMenu menu)
	{
		SwipeMenuItem item1 = new SwipeMenuItem(
				activity
						.getApplicationContext());
		item1.setBackground(new ColorDrawable(
				Color.rgb(0xC9, 0xC9, 0xCE)));
		// Widths are given in dp and converted with dpToPx, so buttons keep their size across
		// screen densities.
		item1.setWidth(activity.dpToPx(60));
		if (menu.getViewType() == 0)
			item1.setTitle("复制\n新建");
		else
			item1.setTitle("编辑");
		item1.setTitleSize(15);
		item1.setTitleColor(Color.WHITE);
		menu.addMenuItem(item1);
		SwipeMenuItem item2 = new SwipeMenuItem(
				activity
						.getApplicationContext());
		item2.setBackground(new ColorDrawable(
				Color.rgb(0xA3, 0xA3, 0xCE)));
		item2.setWidth(activity.dpToPx(50));
		item2.setTitle("说明");
		item2.setTitleSize(15);
		item2.setTitleColor(Color.WHITE);
		menu.addMenuItem(item2);
		SwipeMenuItem item4 = new SwipeMenuItem(
				activity
						.getApplicationContext());
		item4.setBackground(new ColorDrawable(
				Color.rgb(0x09, 0x3F, 0x25)));
		item4.setWidth(activity.dpToPx(50));
		item4.setTitle("格式");
		item4.setTitleSize(15);
		item4.setTitleColor(Color.WHITE);
		menu.addMenuItem(item4);
		// Only type 1 rows get a fourth button, so delete index 3 can occur only on them.
		if (menu.getViewType() == 1)
		{
			SwipeMenuItem item3 = new SwipeMenuItem(
					activity
							.getApplicationContext());
			item3.setBackground(new ColorDrawable(
					Color.rgb(0xFF, 0x00, 0x00)));
			item3.setWidth(activity.dpToPx(50));
			item3.setTitle("删除");
			item3.setTitleSize(15);
			item3.setTitleColor(Color.WHITE);
			menu.addMenuItem(item3);
		}
	}// end of method
	
}
