/*
 * Answers a long press on a list item with a short toast that names its position, such as 3 long
 * click.
 */
package cn.ralvotor.shicizhizuo;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

class ShoucangLongClickListener implements AdapterView.OnItemLongClickListener {
    final ShoucangListActivity act;
    ShoucangLongClickListener(ShoucangListActivity activity) {
        act = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
        int position, long id) {
        String str = position + " long click";
        Toast.makeText(act.getApplicationContext(), str, Toast.LENGTH_SHORT).show();
        // false marks the long press as not consumed, so the list may still act on it.
        return false;
    }
}
