/*
 * Wraps a platform scroller behind one API. Construction reads Build.VERSION.SDK_INT, picks a
 * ScrollerBackend and asks it for the scroller object. Each public method then hands that object
 * back to the same backend, so scroller and impl must stay paired.
 */
package app.scroll.compat;

import android.content.Context;
import android.os.Build;
import android.view.animation.Interpolator;

public class ScrollerCompat{
    /**
     * Opaque object made by impl.createScroller; only impl knows its real type.
     */
    Object scroller;
    ScrollerBackend impl;

    ScrollerCompat(Context context,Interpolator interpolator){
        this(Build.VERSION.SDK_INT,context,interpolator);
    }

    /**
     * Picks the backend for the given API level and creates its scroller.
     */
    private ScrollerCompat(int version,Context context,Interpolator interpolator){
        // Example: level 14 or higher picks IcsScrollerBackend, 9 to 13 picks OverScrollerBackend,
        // and 8 or lower picks BasicScrollerBackend.
        if (version>=14) impl=new IcsScrollerBackend();
        else if (version>=9) impl=new OverScrollerBackend();
        else impl=new BasicScrollerBackend();
        scroller=impl.createScroller(context,interpolator);
    }

    public static ScrollerCompat create(Context context){
        return create(context,null);
    }

    public static ScrollerCompat create(Context context,Interpolator interpolator){
        return new ScrollerCompat(context,interpolator);
    }

    public void abortAnimation(){
        impl.abortAnimation(scroller);
    }

    public boolean computeScrollOffset(){
        return impl.computeScrollOffset(scroller);
    }

    public int getCurrX(){
        return impl.getCurrX(scroller);
    }

    public void startScroll(int startX,int startY,int dx,int dy,int duration){
        impl.startScroll(scroller,startX,startY,dx,dy,duration);
    }
}
