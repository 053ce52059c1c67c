/*
 * Click handler for an edit-activity dialog button; its onClick is empty, so pressing it runs no
 * app code.
 */
package cn.ralvotor.shicizhizuo;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener
{
	GelvEditActivity activity;
	CancelDialogListener(GelvEditActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// nothing happens
	}		
}
