/*
 * Shows hint words. Each String item is split at ';' into a title and a subtitle, which go into
 * two text views of the given row layout. Rows keep a TitleViewHolder in their tag, so recycled
 * rows skip findViewById and carry their current position.
 */
package cn.ralvotor.shicizhizuo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class TishiciListAdapter extends BaseAdapter {

    /**
     * Reassigned on every getView call, so it only refers to the row bound last.
     */
    private TitleViewHolder holder = null;
    /**
     * Kept only to build the inflater.
     */
    private Context context;
    private List items = null;
    private LayoutInflater inflater;
    private int itemLayoutId = 0;
    
    public TishiciListAdapter(Context context, List items, int id) {
        super();
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
        this.itemLayoutId = id;
    }
    
    /**
     * Returns null only when no list is set. An out-of-range position still throws from List.get.
     */
    public String getItemString(int position) {
        String item = null;
        if(this.items != null) {
            // Items must be Strings; any other element type fails this cast.
            item = (String) this.items.get(position);
        }
        return item;
    }
    
    public void setItems(List items) {
        // Does not call notifyDataSetChanged; the caller must do that.
        this.items = items;
    }

    @Override
    public int getCount() {
        if(this.items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Same value and the same failures as getItemString.
        return getItemString(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With no items, convertView is returned as passed, possibly null.
        if(items != null && items.size() > 0) {
            String item = (String)items.get(position);
            if(convertView == null) {
                // A null parent means the root's layout parameters from the item layout are
                // ignored.
                convertView = this.inflater.inflate(itemLayoutId, null);
                
                holder = new TitleViewHolder();
                holder.titleView = (TextView)convertView.findViewById(R.id.tv_tishici1);
                holder.subtitleView = (TextView)convertView.findViewById(R.id.tv_tishici2);
                convertView.setTag(holder);
            } else {
                holder = (TitleViewHolder)convertView.getTag();
            }

            holder.position=position;
            // A recycled row is cleared first, so it keeps nothing of the item bound before.
            holder.titleView.setText("");
            holder.subtitleView.setText("");
            if(item != null && !item.isEmpty()) {
                // Items are "title;subtitle". "a;b;c" shows a and b. An item without ';' sets only
                // the title.
                String []parts = item.split(";");
                
                // split never returns null, so only the length matters. ";b" gives ["", "b"]: an
                // empty title and subtitle b. "a;" drops its trailing empty part and sets only the
                // title a. ";" alone yields an empty array and leaves both views blank from the
                // clearing above.
                if(parts != null) {
                    if(parts.length > 1) {
                        holder.titleView.setText(parts[0]);
                        holder.subtitleView.setText(parts[1]);
                    } else if(parts.length > 0){
                        holder.titleView.setText(parts[0]);
                    }
                }
            }
        }
        return convertView;
    }
}
