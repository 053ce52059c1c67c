/*
 * Confirm button of a delete dialog: it removes the activity's current entry through UserGelvDao
 * and then closes that activity.
 */
package cn.ralvotor.shicizhizuo;

import android.content.DialogInterface;
import android.widget.Toast;

class DeleteEntryConfirmListener implements DialogInterface.OnClickListener
{
	/**
	 * Used only for its activity field, whose entry is deleted and which is finished afterwards.
	 */
	DeleteMenuListener menuItemClickListener;
	DeleteEntryConfirmListener(DeleteMenuListener listener)
	{
		menuItemClickListener = listener;
	}
	/**
	 * Deletes the activity's current entry, then shows the toast before finish so the activity is
	 * still a valid context.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// A new DAO on each click, with the activity as its context.
		UserGelvDao dao = new UserGelvDao(menuItemClickListener.activity);
		dao.delete(menuItemClickListener.activity.entry);
		dialog.dismiss();
		Toast.makeText(menuItemClickListener.activity
				, "已删除", Toast.LENGTH_LONG).show();
		menuItemClickListener.activity.finish();
	}				
}
