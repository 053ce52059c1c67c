/*
 * VelocityHelper for API 11 and up; it passes pointerId through VelocityUtils, so velocity is read
 * for that one pointer.
 */
package app.touch.compat;

import android.view.VelocityTracker;

class HoneycombVelocityHelper implements VelocityHelper{
    @Override
    public float getXVelocity(VelocityTracker tracker,int pointerId){
        return VelocityUtils.getXVelocity(tracker,pointerId);
    }

    @Override
    public float getYVelocity(final VelocityTracker tracker,int pointerId){
        return VelocityUtils.getYVelocity(tracker,pointerId);
    }
}
