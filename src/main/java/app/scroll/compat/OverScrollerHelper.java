package app.scroll.compat;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

/**
 * All OverScroller calls live here. Each cast throws ClassCastException if o holds another type.
 */
class OverScrollerHelper{
    public static void abortAnimation3(Object o){
        ((OverScroller)o).abortAnimation();
    }

    public static boolean computeScrollOffset3(Object o){
        return ((OverScroller)o).computeScrollOffset();
    }

    public static Object createScroller(Context context,Interpolator interpolator){
        // Null keeps OverScroller's default interpolator.
        if (interpolator==null) return new OverScroller(context);
        else return new OverScroller(context,interpolator);
    }

    public static int getCurrX3(Object o){
        return ((OverScroller)o).getCurrX();
    }

    public static void startScroll3(Object o,int startX,int startY,int dx,int dy,int duration){
        ((OverScroller)o).startScroll(startX,startY,dx,dy,duration);
    }
}
