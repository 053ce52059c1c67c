/*
 * Routes messages to the favorites list activity: what 0 reloads the favorites and what 10 exports
 * to a file, each passing msg.obj cast to String; any other code is ignored.
 */
package cn.ralvotor.shicizhizuo;

import android.os.Handler;
import android.os.Message;

class ListHandler extends Handler {
    final ShoucangListActivity activity;
    ListHandler(ShoucangListActivity activity) {
        this.activity = activity;
    }
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                activity.reloadFavorites((String)msg.obj);
                break;
            }
            case 10:
            {
                activity.exportToFile((String)msg.obj);
                break;
            }
            default:
            break;
        }
    }
}
