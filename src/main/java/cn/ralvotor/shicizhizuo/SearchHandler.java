/*
 * Handler on the list activity that passes the search text carried by message code 10 to
 * filterGelvs and ignores other codes.
 */
package cn.ralvotor.shicizhizuo;

import android.os.Handler;
import android.os.Message;

class SearchHandler extends Handler
{
	GelvListActivity activity;
	SearchHandler(GelvListActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 10:
			activity.filterGelvs((String)msg.obj);
			break;
		default:
			break;
		}
	}
}
