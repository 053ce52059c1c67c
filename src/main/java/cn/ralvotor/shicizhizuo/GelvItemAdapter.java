/*
 * Binds GelvRecord titles into rows of the given layout. Each row keeps a TitleViewHolder in its
 * tag, so click handlers on a child view can climb back to it and read the row's position. The
 * list is held by reference: getItems returns that same list and setItems swaps it.
 */
package cn.ralvotor.shicizhizuo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of GelvRecord shown by name. A user entry (title starting with 我的) has view type 1, a
 * built-in one 0, so the swipe menu can offer 删除 only for the user's own entries.
 */
public class GelvItemAdapter extends BaseAdapter {

    /**
     * Untyped. getItemViewType and getView cast every element to GelvRecord, so any other element
     * type throws there.
     */
    private List items = null;
    private LayoutInflater inflater;
    private int itemLayoutId = 0;

    public GelvItemAdapter(Context context, List items, int id) {
        super();
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.itemLayoutId = id;
    }

    public List<GelvRecord> getItems() {
        return items;
    }

    public void setItems(List l) {
        // Does not call notifyDataSetChanged; the caller must do that.
        this.items = l;
    }

    /**
     * Climbs from a row's child view to the row that carries the holder.
     */
    public TitleViewHolder getViewHolder(View v) {
        // Recursion ends at the first ancestor that has a tag. The view must therefore lie inside
        // a row built by getView.
        if (v.getTag() == null) {
            return getViewHolder((View)v.getParent());
        }
        return (TitleViewHolder)v.getTag();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this does not guard against a null list.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types give the list view two recycling pools, so a row built for a type-1 entry is
        // never reused for a type-0 one.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return ((GelvRecord)items.get(position)).isUserEntry() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TitleViewHolder holder;
        // Inflated with a null parent, so the layout parameters of the item layout's root are not
        // applied.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayoutId, null);
            holder = new TitleViewHolder();
            holder.titleView = (TextView)convertView.findViewById(R.id.tv_gelv_name);
            convertView.setTag(holder);
        } else {
            holder = (TitleViewHolder)convertView.getTag();
        }
        // Rewritten on every bind because recycled rows move between positions. getViewHolder
        // callers read this value.
        holder.position = position;
        holder.titleView.setText(((GelvRecord)items.get(position)).title);
        return convertView;
    }
}
