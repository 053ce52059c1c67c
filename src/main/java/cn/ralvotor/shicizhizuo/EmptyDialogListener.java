/*
 * Click handler for a list-activity dialog button; its onClick is empty, so pressing it runs no
 * app code.
 */
package cn.ralvotor.shicizhizuo;

import android.content.DialogInterface;

class EmptyDialogListener implements DialogInterface.OnClickListener
{
	GelvListActivity activity;
	EmptyDialogListener(GelvListActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// nothing happens
	}				
}
