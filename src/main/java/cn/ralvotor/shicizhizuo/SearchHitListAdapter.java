/*
 * Renders search hits. Each row shows the genre, author and score of the hit's poem, the hit's
 * text with its matched range coloured, and an optional note line and hint line. Row views are
 * recycled, each carrying its holder in its tag, and getHolder walks back from a clicked child
 * view to that holder to learn the row's position. The list is held by reference and replaced
 * through setPoems, after which the caller must notify the list view.
 */
package cn.ralvotor.shicizhizuo;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows SearchHit rows. The list is untyped, so every element must be a SearchHit or the casts in
 * getPoem and getView throw.
 */
public class SearchHitListAdapter extends BaseAdapter {
    /**
     * Used only to build the inflater.
     */
    private Context context = null;
    private LayoutInflater inflater = null;
    private List poems = null;
    /**
     * A field rather than a local, so every getView call overwrites it and it only describes the
     * row bound last. Use getHolder to reach the holder of a particular row.
     */
    private SearchHitViewHolder holder = null;
    private int layoutId = 0;

    /**
     * Returns null only when no list is set. An out-of-range position still throws from List.get.
     */
    public SearchHit getPoem(int position) {
        if (this.poems != null) {
            return (SearchHit)this.poems.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        if (this.poems != null) {
            return this.poems.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the same SearchHit as getPoem, typed as Object, and throws the same way.
        return getPoem(position);
    }

    public SearchHitListAdapter(Context context, List poems, int layoutId) {
        this.context = context;
        this.poems = poems;
        this.inflater = LayoutInflater.from(this.context);
        this.layoutId = layoutId;
    }

    /**
     * Climbs the parent chain to the first view that has a tag. The view must sit inside a row
     * built by getView, whose root holds the SearchHitViewHolder.
     */
    public SearchHitViewHolder getHolder(View v) {
        if (v.getTag() == null) {
            return getHolder((View)v.getParent());
        }
        return (SearchHitViewHolder)v.getTag();
    }
    
    public List getPoems() {
        return this.poems;
    }

    /**
     * Nothing here notifies the list view. The caller must call notifyDataSetChanged, or the view
     * keeps showing the old rows.
     */
    public void setPoems(List poems) {
        this.poems = poems;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With a null or empty list, convertView is returned as it was, which may be null.
        if (this.poems != null && this.poems.size() > 0) {
            SearchHit poem = (SearchHit)this.poems.get(position);
            // Only newly inflated rows look up their child views. Recycled rows reuse the holder
            // kept in their tag.
            if (convertView == null) {
                convertView = inflater.inflate(layoutId, null);
                holder = new SearchHitViewHolder();
                holder.sameCountView = (TextView)convertView.findViewById(R.id.tv_samenum);
                holder.authorView    = (TextView)convertView.findViewById(R.id.tv_zuozhename);
                holder.genreView     = (TextView)convertView.findViewById(R.id.tv_ticainame);
                holder.contentView   = (TextView)convertView.findViewById(R.id.tv_shici_zhaiyao);
                holder.lastLineView  = (TextView)convertView.findViewById(R.id.tv_shici_zhaiyao_last);
                holder.nextLineView  = (TextView)convertView.findViewById(R.id.tv_shici_zhaiyao_next);
                convertView.setTag(holder);
            }
            else
            {
                holder = (SearchHitViewHolder)convertView.getTag();
            }
            // Lets callers of getHolder map a row view back to its list index.
            holder.position = position;

            holder.genreView.setText(poem.shici.getGenre());
            holder.authorView.setText(poem.shici.getAuthor());
            // String.valueOf passes the number as text. An int handed straight to setText would be
            // read as a string resource id.
            holder.sameCountView.setText(String.valueOf(poem.score));
                        
            // toString drops any spans the text already had, so the colour span below is the only
            // one shown.
            SpannableString sp = new SpannableString(poem.text.toString());
            // Colours the matched range [start, end) of the text. Both bounds must lie within the
            // text length or setSpan throws.
            sp.setSpan(new ForegroundColorSpan(0xFF9A00FF), poem.start, poem.end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentView.setText(sp);
            
            // Visibility is set on both branches because rows are recycled. A GONE left from one
            // hit would otherwise carry over to the next.
            if (poem.note != null && !poem.note.isEmpty()) {
                holder.lastLineView.setVisibility(View.VISIBLE);
                holder.lastLineView.setText(poem.note);
            } else {
                holder.lastLineView.setVisibility(View.GONE);
            }
            if (poem.hint != null && !poem.hint.isEmpty()) {
                holder.nextLineView.setVisibility(View.VISIBLE);
                holder.nextLineView.setText(poem.hint);
            } else {
                holder.nextLineView.setVisibility(View.GONE);
            }
        }
        
        return convertView;
    }
}
