/*
 * Implements MotionHelper for API 5 and up, where MotionEvent has per-pointer accessors. Each
 * method forwards to MotionEventUtils, which calls the matching MotionEvent method.
 * MotionEventCompat selects this class in its static initializer.
 */
package app.touch.compat;

import android.view.MotionEvent;

class EclairMotionHelper implements MotionHelper{
    EclairMotionHelper(){
    }

    @Override
    public int findPointerIndex(MotionEvent event,int pointerId){
        return MotionEventUtils.findPointerIndex(event,pointerId);
    }

    @Override
    public int getPointerCount(MotionEvent event){
        return MotionEventUtils.getPointerCount(event);
    }

    @Override
    public int getPointerId(MotionEvent event,int pointerIndex){
        return MotionEventUtils.getPointerId(event,pointerIndex);
    }

    @Override
    public float getX(MotionEvent event,int pointerIndex){
        return MotionEventUtils.getX(event,pointerIndex);
    }

    @Override
    public float getY(MotionEvent event,int pointerIndex){
        return MotionEventUtils.getY(event,pointerIndex);
    }
}
