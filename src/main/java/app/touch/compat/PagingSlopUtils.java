/*
 * Reads the paging touch slop; its caller is HoneycombViewConfigHelper, chosen from API 11.
 */
package app.touch.compat;

import android.view.ViewConfiguration;

class PagingSlopUtils{
    public static int getPagingSlop(ViewConfiguration config){
        return config.getScaledPagingTouchSlop();
    }
}
