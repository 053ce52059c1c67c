/*
 * Shared by GelvItemAdapter, which fills only titleView, and TishiciListAdapter, which fills both
 * text views.
 */
package cn.ralvotor.shicizhizuo;

import android.widget.TextView;

/**
 * Caches a row's two text views and the position last bound to it, stored as the view's tag.
 */
class TitleViewHolder {
    public TextView titleView;
    public TextView subtitleView;
    int position;
}
