/*
 * Static one-line forwards to the per-pointer MotionEvent methods. EclairMotionHelper is the
 * caller shown, and MotionEventCompat picks it only from API 5. Indices and ids are passed through
 * unchecked.
 */
package app.touch.compat;

import android.view.MotionEvent;

class MotionEventUtils{
    public static int findPointerIndex(MotionEvent event,int pointerId){
        return event.findPointerIndex(pointerId);
    }

    public static int getPointerCount(MotionEvent event){
        return event.getPointerCount();
    }

    public static int getPointerId(MotionEvent event,int pointerIndex){
        return event.getPointerId(pointerIndex);
    }

    public static float getX(MotionEvent event,int pointerIndex){
        return event.getX(pointerIndex);
    }

    public static float getY(MotionEvent event,int pointerIndex){
        return event.getY(pointerIndex);
    }
}
