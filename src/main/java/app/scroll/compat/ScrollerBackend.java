package app.scroll.compat;

import android.content.Context;
import android.view.animation.Interpolator;

/**
 * Interface for the full API.
 */
interface ScrollerBackend{
    void abortAnimation2(Object o);

    boolean computeScrollOffset2(Object o);

    /**
     * Creates the object that every other method receives as o and casts back.
     */
    Object createScroller(Context context,Interpolator interpolator);

    int getCurrX2(Object o);

    void startScroll2(Object o,int startX,int startY,int dx,int dy,int duration);
}
