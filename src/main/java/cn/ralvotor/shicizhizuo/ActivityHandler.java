/*
 * Hands messages posted to this handler to MainActivity methods, so work on other threads can
 * reach the activity on the handler's looper thread. Range codes are decoded before the exact
 * codes are matched.
 */
package cn.ralvotor.shicizhizuo;

import android.os.Handler;
import android.os.Message;

/**
 * MainActivity's messages: 0 resumes editing, 200+i switches to rhyme table i, 300 runs the line
 * search, 310 shows its results, 400 copies or shares (arg1 is the mode), 450 shows the hint words
 * of msg.obj, and 500+position opens the polyphone dialog for msg.obj.
 */
class ActivityHandler extends Handler {
    final MainActivity activity;
    ActivityHandler(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void handleMessage(Message msg) {
        // Tested before everything else, so any what of 500 or more is a polyphone request. For
        // example, 503 opens the dialog with position 503 - 500 = 3, and no exact code at or above
        // 500 can ever reach the switch.
        if (msg.what >= 500) {
            activity.openDuoyinDialog((String)msg.obj, msg.what - 500);
            return;
        }
        // Codes 200 to 299 give the table index what - 200, so 207 selects table 7. Code 300 falls
        // outside this range and reaches the switch.
        if (msg.what >= 200 && msg.what < 300) {
            activity.switchYunbiaoAndRefresh(msg.what - 200);
            return;
        }
        switch (msg.what) {
            case 0:
                activity.resumeEditing();
                break;
            case 300:
                activity.runSearchShici();
                break;
            case 310:
                activity.showSearchResults();
                break;
            case 400:
                activity.copyOrShareShi(msg.arg1);
                break;
            case 450:
                activity.showTishiciList((String)msg.obj);
                break;
            // Unknown codes, including 1 to 199 and 301 to 399 apart from 310, are dropped without
            // effect.
            default:
                break;
        }
    }
}
