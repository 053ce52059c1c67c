/*
 * Handles a menu item in the edit activity by opening a delete confirmation alert instead of
 * deleting at once.
 */
package cn.ralvotor.shicizhizuo;

import android.app.AlertDialog;
import android.view.MenuItem;

class DeleteMenuListener implements
	MenuItem.OnMenuItemClickListener
{
	GelvEditActivity activity;
	DeleteMenuListener(GelvEditActivity activity)
	{
		this.activity = activity;
	}
	/**
	 * Only item id 0 asks for confirmation. The delete itself runs in DeleteEntryConfirmListener.
	 * Always returns false.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		switch (item.getItemId()) {
		case 0:
			AlertDialog.Builder d = new AlertDialog.Builder(activity);
			d
					.setTitle("删除");
			d.setIcon(R.drawable.delete_light);
			d.setMessage("您确定删除此格律吗？");
			d.setPositiveButton("确定"
					, new DeleteEntryConfirmListener(this));
			// A null negative listener means 取消 only dismisses the alert, with nothing else run.
			d.setNegativeButton("取消", null);
			AlertDialog dlg = d.create();
			dlg.show();
			
			break;
		default:
			break;
		}
		return false;
	}	
}
