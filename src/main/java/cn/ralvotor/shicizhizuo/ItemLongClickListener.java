/*
 * Long-press handler for the list that only shows a short toast with the pressed position, such as
 * "3 long click".
 */
package cn.ralvotor.shicizhizuo;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	GelvListActivity activity;
	ItemLongClickListener(GelvListActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public boolean onItemLongClick(AdapterView parent, View view,
			int position, long id)
	{
		Toast.makeText(activity
				.getApplicationContext()
				, position + " long click"
				, Toast.LENGTH_SHORT)
				.show();
		// Returning false reports the long press as not consumed.
		return false;
	}		
}
