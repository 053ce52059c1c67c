package app.scroll.compat;

import android.content.Context;
import android.view.animation.Interpolator;

/**
 * Interface for the full API.
 */
interface ScrollerBackend{
    void abortAnimation(Object scroller);

    boolean computeScrollOffset(Object scroller);

    /**
     * Creates the object that every other method receives as scroller and casts back.
     */
    Object createScroller(Context context,Interpolator interpolator);

    int getCurrX(Object scroller);

    void startScroll(Object scroller,int startX,int startY,int dx,int dy,int duration);
}
