package app.scroll.compat;

import android.content.Context;
import android.view.animation.Interpolator;

/**
 * Backend for API 9 to 13. All work goes to OverScrollerHelper, so o must be an OverScroller from
 * this backend's createScroller.
 */
class OverScrollerBackend implements ScrollerBackend{

    @Override
    public void abortAnimation2(Object o){
        OverScrollerHelper.abortAnimation3(o);
    }

    @Override
    public boolean computeScrollOffset2(Object o){
        return OverScrollerHelper.computeScrollOffset3(o);
    }

    @Override
    public Object createScroller(Context context,Interpolator interpolator){
        return OverScrollerHelper.createScroller(context,interpolator);
    }

    @Override
    public int getCurrX2(Object o){
        return OverScrollerHelper.getCurrX3(o);
    }

    @Override
    public void startScroll2(Object o,int startX,int startY,int dx,int dy,int duration){
        OverScrollerHelper.startScroll3(o,startX,startY,dx,dy,duration);
    }
}
