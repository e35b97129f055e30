/*
 * Builds the rows of the SearchActivity result list. Each row shows a SearchResult's optional
 * icon, its name with the matched range coloured, an arrow for the selected item, and details
 * joined with extra text. Rows are recycled through ViewHolder tags, and disabled items cannot be
 * clicked and are drawn in the disabled colour. SearchActivity replaces items wholesale before
 * calling notifyDataSetChanged.
 */
package com.altevo.navigator.search;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.scheme_editor.Util;
import com.altevo.navigator_pro_truck.R;

import java.util.Vector;

import unnamed.StringUtils;

/**
 * Search items view adapter
 */
public class SearchAdapter extends BaseAdapter
{
    /**
     * Search items
     */
    public Vector items = new Vector();

    public final SearchActivity activity;

    public SearchAdapter(SearchActivity a)
    {
        activity = a;
    }

    @Override
    public final int getCount()
    {
        return items.size();
    }

    @Override
    public final Object getItem(int pos)
    {
        return items.get(pos);
    }

    @Override
    public final long getItemId(int pos)
    {
        return pos;
    }
    
    @Override
    public final boolean isEmpty()
    {
        return items.size() == 0;
    }
    
    /**
     * ListView does not deliver clicks for disabled positions, so onItemClick only sees enabled
     * results.
     */
    @Override
    public final boolean isEnabled(int pos)
    {
        return ((SearchResult)items.get(pos)).enabled;
    }

    public static class ViewHolder
    {
        public ImageView icon;
        public TextView caption;
        public TextView details;
    }

    /**
     * A name containing "ID=" is shown as the nearest-noname text followed by the name in
     * parentheses; other names are returned as they are.
     */
    public final String formatName(String name)
    {
        if (name.contains("ID="))
            return activity.getString(R.string.nearest_noname) + " (" + name + ")";

        return name;
    }

    @Override
    public final View getView(int pos, View convertView, ViewGroup viewGroup)
    {
        SearchResult item = (SearchResult)items.get(pos);

        ViewHolder holder;

        View v = convertView;

        // A row is inflated only when no recycled view is given; the distance and checkbox views
        // are hidden once here and stay hidden when the row is reused.
        if (v == null)
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            v = inflater.inflate(R.layout.lv_search_item, null, true);
            holder = new ViewHolder();
            holder.caption = v.findViewById(R.id.caption);
            holder.details = v.findViewById(R.id.details);
            holder.icon = v.findViewById(R.id.icon);
            // for search list allow up to three lines of details text
            holder.details.setMaxLines(3);
            v.setTag(holder);

            // we don't use the distance field & checkbox field for search view
            View distance = v.findViewById(R.id.distance);
            distance.setVisibility(View.GONE);
            View checkbox = v.findViewById(R.id.checkBox);
            checkbox.setVisibility(View.GONE);
        }
        else
            holder = (ViewHolder)v.getTag();

        String iconPath = item.icon;
        boolean enabled = item.enabled;
        // firstMatch is read from matchEnd and lastMatch from matchStart, so firstMatch is the end
        // of the match and lastMatch its start.
        int firstMatch = item.matchEnd;
        int lastMatch = item.matchStart;
        if (iconPath.length() > 0)
        {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageDrawable(Util.loadIcon(activity, item.icon));
        }
        else
            holder.icon.setVisibility(View.GONE);

        Drawable drawable = null;
        // Only the selected item gets a trailing arrow; others pass null, which removes any arrow
        // left on a recycled row.
        if (item.selected)
        {
            drawable = activity.getResources().getDrawable(R.drawable.ic_arrow_left_bold);

            // tint the arrow with colorAccent from theme
            int color = MapActivity.instance.resolveThemeAttribute(R.attr.colorAccent);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        TextView l1 = holder.caption;
        l1.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

        // The match is coloured only for enabled items with a non-empty range that ends within the
        // name. The span is shifted by the name's position inside the formatted caption: for a
        // name containing "ID=" the offset is the nearest-noname text length plus 2, and a match
        // of 0 to 2 colours the first two characters of the name.
        if (lastMatch >= 0 && firstMatch > lastMatch && enabled && firstMatch <= item.name.length())
        {
            String caption = formatName(item.name);
            int offset = caption.lastIndexOf(item.name);
            holder.caption.setTextAppearance(activity, R.style.lv_text_bold);
            holder.caption.setText(caption, TextView.BufferType.SPANNABLE);
            Spannable s = (Spannable)holder.caption.getText();
            s.setSpan(new ForegroundColorSpan(MapActivity.instance.resolveThemeAttribute(R.attr.correct)), offset + lastMatch, offset + firstMatch, 0);
        }
        else
        {
            holder.caption.setText(formatName(item.name));
            // Disabled rows get the disabled colour; enabled rows get the bold text style.
            if (!enabled)
                holder.caption.setTextColor(MapActivity.instance.resolveThemeAttribute(R.attr.disabled));
            else
                holder.caption.setTextAppearance(activity, R.style.lv_text_bold);
        }

        String details = "";
        if (item.details.length() != 0)
            details = item.details;

        // Extra text is appended when extraIndex is not -1, with a comma separator only if details
        // already has text.
        if (item.extraIndex != -1)
        {
            StringBuilder sb = StringUtils.builderOf(details);

            sb.append(details.length() != 0 ? ", " : "");

            details = sb.append(item.extraText).toString();
        }
        holder.details.setText(details);

        // An empty details string hides the line.
        holder.details.setVisibility(details.length() != 0 ? View.VISIBLE : View.GONE);

        return v;
    }
}
