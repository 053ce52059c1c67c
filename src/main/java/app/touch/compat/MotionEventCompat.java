/*
 * Static entry point for pointer access. A static initializer picks EclairMotionHelper from API 5,
 * or LegacyMotionHelper below that, and the pointer methods delegate to it. The action index and
 * the masked action are computed directly from the bits of getAction.
 */
package app.touch.compat;

import android.os.Build;
import android.view.MotionEvent;

public class MotionEventCompat{
    static MotionHelper impl;

    static {
        if (Build.VERSION.SDK_INT>=5) impl=new EclairMotionHelper();
        else impl=new LegacyMotionHelper();
    }

    public static int findPointerIndex(MotionEvent event,int pointerId){
        return impl.findPointerIndex(event,pointerId);
    }

    public static int getActionIndex(MotionEvent event){
        // Example: action 0x0105 gives (0x0105 & 0xff00) >> 8 = 1, the index of the pointer that
        // went down, and 0x05 as the masked action.
        return (event.getAction()&MotionEvent.ACTION_POINTER_INDEX_MASK)>>MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }

    public static int getActionMasked(MotionEvent event){
        return event.getAction()&MotionEvent.ACTION_MASK;
    }

    public static int getPointerCount(MotionEvent event){
        return impl.getPointerCount(event);
    }

    public static int getPointerId(MotionEvent event,int pointerIndex){
        return impl.getPointerId(event,pointerIndex);
    }

    public static float getX(MotionEvent event,int pointerIndex){
        return impl.getX(event,pointerIndex);
    }

    public static float getY(MotionEvent event,int pointerIndex){
        return impl.getY(event,pointerIndex);
    }
}
