/*
 * Watches the search box and, on every text change, posts its whole current text to the activity's
 * handler as message 10, which SearchHandler turns into a filterGelvs call.
 */
package cn.ralvotor.shicizhizuo;

import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher
{
	GelvListActivity activity;
	SearchTextWatcher(GelvListActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		String content = activity.searchEditText.getText().toString();
		Message msg = new Message();
		msg.what = 10;
		msg.obj = content;
		// Posting through the handler runs the filter later on the handler's thread, not inside
		// this callback.
		activity.handler.sendMessage(msg);
	}
	@Override
	public void afterTextChanged(Editable s)
	{
	}
}
