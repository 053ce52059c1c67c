/*
 * Pointer-access contract; MotionEventCompat picks an implementation by API level, and indices run
 * from 0 to getPointerCount minus 1.
 */
package app.touch.compat;

import android.view.MotionEvent;

/**
 * Interface for the full API.
 */
interface MotionHelper{
    int findPointerIndex(MotionEvent event,int pointerId);

    int getPointerCount(MotionEvent event);

    int getPointerId(MotionEvent event,int pointerIndex);

    float getX(MotionEvent event,int pointerIndex);

    float getY(MotionEvent event,int pointerIndex);
}
