/*
 * Forwards to the VelocityTracker getters that take a pointer id; HoneycombVelocityHelper calls it
 * from API 11.
 */
package app.touch.compat;

import android.view.VelocityTracker;

class VelocityUtils{
    public static float getXVelocity(VelocityTracker tracker,int pointerId){
        return tracker.getXVelocity(pointerId);
    }

    public static float getYVelocity(VelocityTracker tracker,int pointerId){
        return tracker.getYVelocity(pointerId);
    }
}
