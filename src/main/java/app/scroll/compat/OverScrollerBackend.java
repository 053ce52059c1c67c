/*
 * Implements ScrollerBackend by forwarding each call, with the same arguments, to the static
 * methods of OverScrollerHelper, which hold every OverScroller cast. ScrollerCompat picks it for
 * API levels 9 to 13 and passes back the object that createScroller returned.
 */
package app.scroll.compat;

import android.content.Context;
import android.view.animation.Interpolator;

/**
 * Backend for API 9 to 13. All work goes to OverScrollerHelper, so scroller must be an OverScroller
 * from this backend's createScroller.
 */
class OverScrollerBackend implements ScrollerBackend{

    @Override
    public void abortAnimation(Object scroller){
        OverScrollerHelper.abortAnimation(scroller);
    }

    @Override
    public boolean computeScrollOffset(Object scroller){
        return OverScrollerHelper.computeScrollOffset(scroller);
    }

    @Override
    public Object createScroller(Context context,Interpolator interpolator){
        // A null interpolator is handled inside the helper, which then uses OverScroller's default
        // interpolation.
        return OverScrollerHelper.createScroller(context,interpolator);
    }

    @Override
    public int getCurrX(Object scroller){
        return OverScrollerHelper.getCurrX(scroller);
    }

    @Override
    public void startScroll(Object scroller,int startX,int startY,int dx,int dy,int duration){
        OverScrollerHelper.startScroll(scroller,startX,startY,dx,dy,duration);
    }
}
