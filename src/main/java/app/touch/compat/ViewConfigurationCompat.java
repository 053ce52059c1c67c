/*
 * Returns a paging touch slop. The helper picked at class load reads the real paging slop from API
 * 11 and the plain touch slop below that.
 */
package app.touch.compat;

import android.os.Build;
import android.view.ViewConfiguration;

public class ViewConfigurationCompat{
    static ViewConfigHelper impl;

    static {
        if (Build.VERSION.SDK_INT>=11) impl=new HoneycombViewConfigHelper();
        else impl=new LegacyViewConfigHelper();
    }

    public static int getScaledPagingTouchSlop(ViewConfiguration config){
        return impl.getSlop(config);
    }
}
