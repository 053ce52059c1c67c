/*
 * Static wrappers over android.widget.OverScroller that take the scroller as a plain Object, so
 * OverScrollerBackend never names the OverScroller type itself. createScroller makes the object,
 * and the other methods cast it back and forward the call.
 */
package app.scroll.compat;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

/**
 * All OverScroller calls live here. Each cast throws ClassCastException if scroller holds another
 * type.
 */
class OverScrollerHelper{
    public static void abortAnimation(Object scroller){
        ((OverScroller)scroller).abortAnimation();
    }

    public static boolean computeScrollOffset(Object scroller){
        return ((OverScroller)scroller).computeScrollOffset();
    }

    public static Object createScroller(Context context,Interpolator interpolator){
        // With no interpolator the one-argument constructor is used, giving OverScroller's default
        // interpolation.
        if (interpolator==null) return new OverScroller(context);
        else return new OverScroller(context,interpolator);
    }

    public static int getCurrX(Object scroller){
        return ((OverScroller)scroller).getCurrX();
    }

    public static void startScroll(Object scroller,int startX,int startY,int dx,int dy,int duration){
        ((OverScroller)scroller).startScroll(startX,startY,dx,dy,duration);
    }
}
