/*
 * Implements MotionHelper below API 5 by treating every event as a single pointer with id 0 at
 * index 0. A lookup for any other id gives -1, and any other index throws
 * IndexOutOfBoundsException.
 */
package app.touch.compat;

import android.view.MotionEvent;

class LegacyMotionHelper implements MotionHelper{
    LegacyMotionHelper(){
    }

    @Override
    public int findPointerIndex(MotionEvent event,int pointerId){
        // Only id 0 exists, so for example id 1 gives -1, the not-found index.
        if (pointerId==0) return 0;
        else return -1;
    }

    @Override
    public int getPointerCount(MotionEvent event){
        return 1;
    }

    @Override
    public int getPointerId(MotionEvent event,int pointerIndex){
        if (pointerIndex==0) return 0;
        else throw new IndexOutOfBoundsException("Pre-Eclair does not support multiple pointers");
    }

    @Override
    public float getX(MotionEvent event,int pointerIndex){
        if (pointerIndex==0) return event.getX();
        else throw new IndexOutOfBoundsException("Pre-Eclair does not support multiple pointers");
    }

    @Override
    public float getY(MotionEvent event,int pointerIndex){
        if (pointerIndex==0) return event.getY();
        else throw new IndexOutOfBoundsException("Pre-Eclair does not support multiple pointers");
    }
}
