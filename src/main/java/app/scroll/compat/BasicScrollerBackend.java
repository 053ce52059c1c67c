/*
 * Implements ScrollerBackend on plain android.widget.Scroller: createScroller builds the object,
 * and each other method casts it back to Scroller and forwards the call unchanged. ScrollerCompat
 * picks this backend below API 9 and passes the returned object into every later call.
 */
package app.scroll.compat;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Backend below API 9. scroller must be a Scroller from createScroller, or the casts throw
 * ClassCastException.
 */
class BasicScrollerBackend implements ScrollerBackend{

    @Override
    public void abortAnimation(Object scroller){
        ((Scroller)scroller).abortAnimation();
    }

    @Override
    public boolean computeScrollOffset(Object scroller){
        return ((Scroller)scroller).computeScrollOffset();
    }

    @Override
    public Object createScroller(Context context,Interpolator interpolator){
        // A null interpolator selects the one-argument constructor, so the Scroller keeps its
        // default interpolation.
        if (interpolator==null) return new Scroller(context);
        else return new Scroller(context,interpolator);
    }

    @Override
    public int getCurrX(Object scroller){
        return ((Scroller)scroller).getCurrX();
    }

    @Override
    public void startScroll(Object scroller,int startX,int startY,int dx,int dy,int duration){
        ((Scroller)scroller).startScroll(startX,startY,dx,dy,duration);
    }
}
