/*
 * Single-method contract for the slop that ViewConfigurationCompat returns, chosen by API level.
 */
package app.touch.compat;

import android.view.ViewConfiguration;

interface ViewConfigHelper{
    int getSlop(ViewConfiguration config);
}
