/*
 * Filled by SearchHitListAdapter.getView. Its position is rewritten on each bind, so getHolder
 * callers can map a clicked row back to its hit.
 */
package cn.ralvotor.shicizhizuo;

import android.widget.TextView;

/**
 * Cached child views of one list row, kept as the row's tag, plus that row's position.
 */
class SearchHitViewHolder {
    int position;
    public TextView sameCountView;
    public TextView authorView;
    public TextView genreView;
    public TextView contentView;
    public TextView lastLineView;
    public TextView nextLineView;
}
