/*
 * Picks a VelocityHelper once, at class load. From API 11 velocities are read per pointerId; below
 * that, the tracker's overall velocity is returned whatever pointerId is.
 */
package app.touch.compat;

import android.os.Build;
import android.view.VelocityTracker;

public class VelocityTrackerCompat{
    static VelocityHelper impl;

    static {
        if (Build.VERSION.SDK_INT>=11) impl=new HoneycombVelocityHelper();
        else impl=new LegacyVelocityHelper();
    }

    public static float getXVelocity(VelocityTracker tracker,int pointerId){
        return impl.getXVelocity(tracker,pointerId);
    }

    public static float getYVelocity(VelocityTracker tracker,int pointerId){
        return impl.getYVelocity(tracker,pointerId);
    }
}
