/*
 * Handles taps on a row's swipe buttons by their index from ListSwipeMenuCreator: 0 opens the
 * record for editing, 1 shows its description, 2 its alternate name and pieces, 3 asks to delete
 * it. The record comes from the adapter by position; with a negative position nothing happens.
 */
package cn.ralvotor.shicizhizuo;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;

class SwipeMenuItemListener implements
	SwipeMenuListView.OnMenuItemClickListener
{
	GelvListActivity activity;
	SwipeMenuItemListener(GelvListActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public boolean onMenuItemClick(int position,
					 SwipeMenu menu,
					 int index)
	{
		GelvRecord g = null;
		if (position >= 0)
			g = activity.adapter.getItems()
					.get(position);
		String referencedName = "";
		switch (index)
		{
		case 0:
			if (g != null)
				activity.openEditGelv(g);
			break;
		case 1:
			if (g != null)
			{
				String text = "";
				if (g.altName != null && !g.altName.isEmpty())
					text += "别名：" + g.altName + "\n\n";
				// A description starting with 参看【 refers to another entry: dropping those three
				// chars and the final one gives its name, e.g. 参看【X】 gives X, and that entry's
				// description is shown.
				if (g.description != null && g.description.indexOf("参看【") == 0)
				{
					referencedName = g.description.substring(3, g.description.length() - 1);
					GelvRecord tmp = activity.findGelvByName(referencedName);
					if (tmp != null)
						text += tmp.description;
				}
				else if (g.description != null)
					text += g.description;
				activity.showMessageDialog(g.title, text);
			}
			break;
		case 2:
			if (g != null)
			{
				String detail = "";
				if (g.altName != null && !g.altName.isEmpty())
					detail += "别名：" + g.altName + "\n\n";
				for (int i = 0; i < g.pieces.length; i++)
					detail += g.pieces[i] + "\n";
				activity.showMessageDialog(g.title, detail);
			}
			break;
		case 3:
			if (g != null)
			{
				activity.showDeleteDialog(position);
			}
			break;
		default:
			break;
		}
		return false;
	}				
}
