package app.scroll.compat;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Backend below API 9. o must be a Scroller from createScroller, or the casts throw
 * ClassCastException.
 */
class BasicScrollerBackend implements ScrollerBackend{

    @Override
    public void abortAnimation2(Object o){
        ((Scroller)o).abortAnimation();
    }

    @Override
    public boolean computeScrollOffset2(Object o){
        return ((Scroller)o).computeScrollOffset();
    }

    @Override
    public Object createScroller(Context context,Interpolator interpolator){
        // Null selects the one-argument constructor and Scroller's default interpolator.
        if (interpolator==null) return new Scroller(context);
        else return new Scroller(context,interpolator);
    }

    @Override
    public int getCurrX2(Object o){
        return ((Scroller)o).getCurrX();
    }

    @Override
    public void startScroll2(Object o,int startX,int startY,int dx,int dy,int duration){
        ((Scroller)o).startScroll(startX,startY,dx,dy,duration);
    }
}
