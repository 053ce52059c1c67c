/*
 * Below API 11 the ordinary scaled touch slop stands in for the paging slop.
 */
package app.touch.compat;

import android.view.ViewConfiguration;

class LegacyViewConfigHelper implements ViewConfigHelper{
    @Override
    public int getSlop(ViewConfiguration config){
        return config.getScaledTouchSlop();
    }
}
