/*
 * Dialog button handler that creates a new GelvRecord and hands it to the owning edit activity
 * through loadEntry.
 */
package cn.ralvotor.shicizhizuo;

import android.content.DialogInterface;

class AddPoemListener implements DialogInterface.OnClickListener
{
	GelvEditActivity activity;
	AddPoemListener(GelvEditActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		GelvRecord g = new GelvRecord();
		activity.loadEntry(g);
	}		
}
