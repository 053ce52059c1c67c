/*
 * VelocityHelper below API 11; pointerId is ignored and the tracker's single overall X or Y
 * velocity is returned.
 */
package app.touch.compat;

import android.view.VelocityTracker;

class LegacyVelocityHelper implements VelocityHelper{
    @Override
    public float getXVelocity(VelocityTracker tracker,int pointerId){
        return tracker.getXVelocity();
    }

    @Override
    public float getYVelocity(VelocityTracker tracker,int pointerId){
        return tracker.getYVelocity();
    }
}
