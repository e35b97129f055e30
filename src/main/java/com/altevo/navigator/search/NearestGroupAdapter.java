/*
 * Supplies the group and type rows of the nearby-place browser from a Vector of NearestGroup. The
 * caller assigns that Vector to items and then announces it with notifyDataSetChanged. A null
 * items counts as an empty list, and the position doubles as the item id.
 */
package com.altevo.navigator.search;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.altevo.navigator.scheme_editor.Util;
import com.altevo.navigator_pro_truck.R;

import java.util.Vector;

public class NearestGroupAdapter extends BaseAdapter {

    public Vector items = null;
    public final Activity activity;

    public NearestGroupAdapter(FragmentActivity activity) {
        this.activity = activity;
    }
    @Override
    public final int getCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }
    @Override
    public final Object getItem(int pos) {
        if (items == null) {
            return null;
        } else {
            return items.get(pos);
        }
    }
    @Override
    public final long getItemId(int pos) {
        return (items == null) ? 0 : pos;
    }
    @Override
    public final View getView(int pos, View view, ViewGroup list) {
        ViewHolder holder;
        NearestGroup ng = (NearestGroup) items.get(pos);

        if (view == null) {
            // Row views are recycled through the ViewHolder tag, so the view lookups and the
            // hiding of the all entry happen only on first inflation.
            view = activity.getLayoutInflater().inflate(R.layout.lv_nearest_group_item, null, true);

            holder = new ViewHolder();
            holder.caption = (TextView) view.findViewById(R.id.caption);
            holder.icon = view.findViewById(R.id.icon);
            view.setTag(holder);
            // hide the "all" entry of the row
            view.findViewById(R.id.all).setVisibility(View.GONE);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // group icon, if any
        if (ng.icon.length() > 0) {
            // An empty icon string hides the icon. Visibility is set on both branches so a
            // recycled row never keeps a previous row's icon.
            holder.icon.setVisibility(View.VISIBLE);

            Drawable d = Util.loadIcon(activity, ng.icon);
            holder.icon.setImageDrawable(d);
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        holder.caption.setText(ng.name);

        return view;
    }
    @Override
    public final boolean isEmpty() {
        if (items == null) {
            return true;
        } else {
            return (items.size() == 0);
        }
    }

    /**
     * Caches the caption and icon views of one row; it is stored as the row's tag.
     */
    public static class ViewHolder {
        public TextView caption;
        public ImageView icon;
    }
}
