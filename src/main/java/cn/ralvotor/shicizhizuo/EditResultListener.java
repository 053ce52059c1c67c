/*
 * Dialog button handler that finishes the edit activity with result code 1 when savedCount is
 * above zero, else 0.
 */
package cn.ralvotor.shicizhizuo;

import android.content.DialogInterface;

class EditResultListener implements DialogInterface.OnClickListener
{
	GelvEditActivity activity;
	EditResultListener(GelvEditActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (activity.savedCount > 0)
			activity.setResult(1);
		else
			activity.setResult(0);
		activity.finish();
	}
}
