/*
 * Caches one list row's six TextViews, found once when the row is inflated, plus the position last
 * bound to that row.
 */
package cn.ralvotor.shicizhizuo;

import android.widget.TextView;

class ViewHolder {
  public TextView ticaiNameView;
  public TextView titleView;
  public TextView dynastyView;
  public TextView authorView;
  public TextView summaryView;
  public TextView sameNumView;
  int position;
}
