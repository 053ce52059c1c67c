/*
 * Dialog button handler that, when pressed, makes the owning edit activity save and exit through
 * saveAndExit.
 */
package cn.ralvotor.shicizhizuo;

import android.content.DialogInterface;

class ApplyListener implements DialogInterface.OnClickListener
{
	GelvEditActivity activity;
	ApplyListener(GelvEditActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.saveAndExit();
	}				
}
