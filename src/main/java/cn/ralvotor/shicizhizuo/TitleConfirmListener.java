/*
 * On confirm, reads the title typed into the dialog's EditText and posts it to the activity's
 * handler as a message whose what is 10 and whose obj is the title.
 */
package cn.ralvotor.shicizhizuo;

import android.content.DialogInterface;
import android.os.Message;
import android.widget.EditText;

class TitleConfirmListener implements DialogInterface.OnClickListener {
    private final EditText input;
    final ShoucangListActivity act;

    TitleConfirmListener(ShoucangListActivity activity, EditText et) {
        act = activity;
        input = et;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String title = input.getText().toString();
        // An empty title sends no message, so confirming with nothing typed has no effect.
        if (title != null && !title.isEmpty()) {
            Message msg = new Message();
            msg.what = 10;
            msg.obj = title;
            act.handler.sendMessage(msg);
        }
    }
}
