/*
 * Handles taps on the favorites list's swipe items: index 0 hands a copy of the tapped poem back
 * and closes the list, 1 shares it and 2 asks before deleting.
 */
package cn.ralvotor.shicizhizuo;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;

class SwipeMenuListener implements SwipeMenuListView.OnMenuItemClickListener {
    final ShoucangListActivity activity;
    SwipeMenuListener(ShoucangListActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        switch (index) {
            case 0: { // 打开
                // A negative position does nothing and the activity stays open.
                if (position >= 0) {
                    activity.setResult(1);
                    // copy() gives a separate Poem, so later changes to Global.dataStore's public
                    // fields do not reach the adapter's item.
                    Global.dataStore = ((Poem) activity.adapter.
                            getItems().get(position)).copy();
                    activity.finish();
                }
                break;
            }
            case 1: { // 分享
                activity.sharePoem(position);
                break;
            }
            case 2: { // 删除
                activity.confirmDelete(position);
                break;
            }
            default:
                break;
        }
        return false;
    }

}
