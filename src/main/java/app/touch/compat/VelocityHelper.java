/*
 * Per-pointer velocity reads; the legacy implementation ignores pointerId.
 */
package app.touch.compat;

import android.view.VelocityTracker;

interface VelocityHelper{
    float getXVelocity(VelocityTracker tracker,int pointerId);

    float getYVelocity(VelocityTracker tracker,int pointerId);
}
