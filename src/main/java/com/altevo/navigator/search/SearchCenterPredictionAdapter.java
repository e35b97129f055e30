/*
 * Adapts a list of autocomplete predictions to rows that show a title, an optional subtitle and a
 * highlighted range within the title. Callers assign activity and suggestions directly, and a null
 * suggestions list shows as empty. Each row is inflated fresh rather than reusing the recycled
 * view.
 */
package com.altevo.navigator.search;

import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator_pro_truck.R;

import java.util.List;

class SearchCenterPredictionAdapter extends BaseAdapter
{

    public FragmentActivity activity;
    /**
     * Holds AutocompleteItem objects. Other code replaces the whole list and then calls
     * notifyDataSetChanged.
     */
    public List suggestions;

    public SearchCenterPredictionAdapter()
    {
    }

    public int getCount()
    {
        if(suggestions == null)
            return 0;
        else
            return suggestions.size();
    }

    public Object getItem(int position)
    {
        if(suggestions == null)
            return null;
        else
            return suggestions.get(position);
    }

    public long getItemId(int position)
    {
        return (long)position;
    }

    public View getView(int position, View v, ViewGroup root)
    {
        ViewHolder vh;
        AutocompleteItem i;
        vh = new ViewHolder();
        i = (AutocompleteItem)suggestions.get(position);
        // The passed view v is ignored and a new row is inflated on every call, so activity must
        // be set before the list draws.
        View vi = activity.getLayoutInflater().inflate(R.layout.lv_search_address, null, true);
        vh.title = (TextView) vi.findViewById(R.id.l1);
        vh.subtitle = (TextView) vi.findViewById(R.id.l2);
        vi.findViewById(R.id.divider);
        vi.setTag(vh);
        // The third line and the distance are never shown for predictions.
        vi.findViewById(R.id.l3).setVisibility(View.GONE);
        vi.findViewById(R.id.distance).setVisibility(View.GONE);

        // Clears any compound drawables from the title.
        vh.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        // set title
        if (vh.title != null) {
            // The SPANNABLE buffer type makes getText return a Spannable, which the highlight step
            // below casts and modifies in place.
            vh.title.setText(i.title, TextView.BufferType.SPANNABLE);
        }

        // set subtitle
        if (vh.subtitle != null) {
            // An empty subtitle is hidden so the row collapses to the title alone; a null subtitle
            // would throw at the length check.
            vh.subtitle.setText(i.subtitle);

            // hide subtitle if empty
            if (i.subtitle.length() > 0)
                vh.subtitle.setVisibility(View.VISIBLE);
            else
                vh.subtitle.setVisibility(View.GONE);
        }

        // highlight the marked part of the title
        if (vh.title != null) {
            // The span is applied only for a valid, non-empty range inside the title; e.g. start 2
            // and end 5 on "Berlin" colour "rli", while end 0 or an end past the title length skip
            // the span. The colour is the theme's correct attribute from MapActivity.instance.
            if (i.highlightStart >= 0 && i.highlightEnd > i.highlightStart && i.highlightEnd <= i.title.length()) {
                Spannable strSpan = (Spannable) vh.title.getText();
                strSpan.setSpan(new ForegroundColorSpan(MapActivity.instance.
                                resolveThemeAttribute(R.attr.correct)), i.highlightStart, i.highlightEnd,
                        0);
            }
        }

        return vi;
    }

    public static class ViewHolder
    {
        public TextView title;
        public TextView subtitle;
    }
}
