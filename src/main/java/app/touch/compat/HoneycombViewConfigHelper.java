/*
 * Returns the paging touch slop via PagingSlopUtils; ViewConfigurationCompat uses it from API 11.
 */
package app.touch.compat;

import android.view.ViewConfiguration;

class HoneycombViewConfigHelper implements ViewConfigHelper{
    @Override
    public int getSlop(ViewConfiguration config){
        return PagingSlopUtils.getPagingSlop(config);
    }
}
