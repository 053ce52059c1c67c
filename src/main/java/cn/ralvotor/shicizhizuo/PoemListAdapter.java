/*
 * Feeds a list of Poem objects to a list widget, inflating the given row layout and reusing
 * recycled rows through a ViewHolder stored in each row's tag. getView fills the six text fields
 * of each row, reformats the poem's time value and trims long content to at most 18 lines. getItem
 * and getShiciAt return the Poem at a position, and getItemId uses its contentHash. setItems
 * replaces the list without calling notifyDataSetChanged.
 */
package cn.ralvotor.shicizhizuo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class PoemListAdapter extends BaseAdapter {
  private Context context;
  private LayoutInflater inflater = null;
  private List items = null;
  private ViewHolder holder = null;
  private int layoutRes = 0;

  public PoemListAdapter(Context c, List it, int resource) {
    context = c;
    items = it;
    inflater = LayoutInflater.from(context);
    layoutRes = resource;
  }

  /**
   * Walks up the parent chain until it finds a view carrying a tag, so a click on a child view
   * inside a row still yields that row's ViewHolder.
   */
  public ViewHolder findHolder(View v) {
    if (v.getTag() == null) {
      return findHolder((View) v.getParent());
    }
    return (ViewHolder) v.getTag();
  }

  /**
   * Returns null when there is no list, the list is empty or the position is negative; otherwise
   * casts the element to Poem.
   */
  public Poem getShiciAt(int position)
  {
    if (items == null
        || items.size() <= 0
        || position < 0
        ) {
      return null;
    }
    return (Poem) items.get(position);
  }

  public List getItems() {
    return items;
  }

  public void setItems(List it) {
    items = it;
  }

  @Override
  public int getCount() {
    return (items != null) ? items.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return getShiciAt(position);
  }

  @Override
  public long getItemId(int position) {
    // With no usable list, the position itself serves as the id.
    if (items == null
        || items.size() <= 0
        || position < 0
        ) {
      return position;
    }
    return ((Poem) items.get(position)).contentHash;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      // Inflates with a null parent, then looks up each field once, so recycled rows skip
      // findViewById.
      convertView = inflater.inflate(layoutRes, null);
      holder = new ViewHolder();
      holder.sameNumView = (TextView) convertView.findViewById(R.id.tv_samenum);
      holder.authorView = (TextView) convertView.findViewById(R.id.tv_zuozhename); // 作者
      holder.ticaiNameView = (TextView) convertView.findViewById(R.id.tv_ticainame); // 分类
      holder.summaryView = (TextView) convertView.findViewById(R.id.tv_shici_zhaiyao); // 诗词内容
      holder.titleView = (TextView) convertView.findViewById(R.id.tv_biaoti); // 标题
      holder.dynastyView = (TextView) convertView.findViewById(R.id.tv_niandai); // 时代
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    // Each bind records the position on the holder, where findHolder callers can read it back.
    if (items != null && items.size() > 0 && position >= 0) {
      Poem poem = (Poem) items.get(position);
      holder.position = position;
      holder.ticaiNameView.setText(poem.getGenre());
      holder.titleView.setText(poem.getTitle());
      holder.dynastyView.setText(poem.getDynasty());
      holder.authorView.setText(poem.getAuthor());
      // A time value of ten or more digits is split into two groups: 1234567890 becomes "123456
      // 78:90", and digits after the tenth are dropped. Shorter values are shown unchanged.
      String timeStr = String.valueOf(poem.time);
      if (timeStr != null && timeStr.length() >= 10) {
        String formatted = timeStr.substring(0, 6) + " ";
        formatted = formatted + timeStr.substring(6, 8) + ":";
        formatted = formatted + timeStr.substring(8, 10);
        holder.sameNumView.setText(formatted);
      } else {
        holder.sameNumView.setText(timeStr);
      }
      String shici = poem.getContent();
      int len = shici.length();
      // Content longer than 35 characters is cut to its first 18 lines, each ending in a newline,
      // with "……" appended when more lines exist. Shorter content uses getFormattedContent
      // instead.
      if (len > 35) {
        // 较长的诗词最多显示前18行
        String[] lines = shici.split("\n");
        if (lines != null) {
          shici = "";
          for (int i = 0; i < Math.min(18, lines.length); i++) {
            shici += lines[i];
            shici += "\n";
          }
          if (lines.length > 18) {
            shici += "……";
          }
        }
      } else {
        shici = poem.getFormattedContent();
      }
      holder.summaryView.setText(shici);
    }
    return convertView;
  }
}
