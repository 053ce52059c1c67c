/*
 * Builds the three swipe actions of each favorites row, each with a solid colour background, a
 * white title and a drawable icon, with widths converted through the activity.
 */
package cn.ralvotor.shicizhizuo;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;

/**
 * The order of the addMenuItem calls fixes the index SwipeMenuListener gets: 0 open/edit, 1 share,
 * 2 delete. Reordering here means changing that switch as well. Widths are 80, 60 and 50 dp,
 * converted by activity.dpToPx.
 */
class ShoucangMenuCreator implements SwipeMenuCreator {
    final ShoucangListActivity activity;
    ShoucangMenuCreator(ShoucangListActivity activity) {
        this.activity = activity;
    }
        @Override
        public void create(SwipeMenu menu) {
            // Items take the application context; the activity itself is used only for dpToPx.
            SwipeMenuItem openItem = new SwipeMenuItem(
                    activity.getApplicationContext());
            SwipeMenuItem shareItem = new SwipeMenuItem(
                    activity.getApplicationContext());

                        // 操作：编辑修改
            openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
                    0xCE)));
            openItem.setWidth(activity.dpToPx(80));
            // The embedded newline shows the title on two lines, and its size of 18 is larger than
            // the 15 used by the other two items.
            openItem.setTitle("打开\n修改");
            openItem.setTitleSize(18);
            openItem.setIcon(R.drawable.ic_action_about);
            openItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(openItem);

            // 操作：分享
            shareItem.setBackground(new ColorDrawable(Color.rgb(0xA3, 0xA3, 0xCE)));
            shareItem.setWidth(activity.dpToPx(60));
            shareItem.setTitle("分享");
            shareItem.setIcon(R.drawable.ic_action_share);
            shareItem.setTitleSize(15);
            shareItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(shareItem);

            // 操作：删除
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    activity.getApplicationContext());
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                    0x3F, 0x25)));
            deleteItem.setWidth(activity.dpToPx(50));
            deleteItem.setTitle("删除");
            deleteItem.setTitleSize(15);
            deleteItem.setTitleColor(Color.WHITE);
            deleteItem.setIcon(R.drawable.ic_delete);
            menu.addMenuItem(deleteItem);
        }
}
