/*
 * Shows search results as list rows, some of which can be hidden or ticked. hiddenPositions holds
 * indices into results: getCount subtracts them, and getView maps each visible row back to a
 * result index. getItem and getItemId take the result index directly. Tick state lives on each
 * NearestResult; CheckChangeListener writes it, and getView and getSelectedPositions read it back.
 */
package com.altevo.navigator.search;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.altevo.navigator.scheme_editor.Util;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.Vector;

public class NearestResAdapter extends BaseAdapter {

    public static class ViewHolder {
        public TextView title;
        public TextView details;
        public ImageView icon;
        public TextView distance;
        public CheckBox checkBox;
    }

    public Vector results = null;
    /**
     * Holds indices into results, not visible rows; each entry removes one row from getCount.
     */
    public final ArrayList<Integer> hiddenPositions = new ArrayList<>();
    public String searchText = "";
    public boolean checkable;
    public final boolean showLinks;            // linkify the details text
    public final boolean allowLongClick;       // install a long-click listener on rows
    public final Activity activity;
    public boolean compactLines;

    public static final int DEFAULT_TYPE = 0;

    public NearestResAdapter(Activity act, boolean linksEnabled, boolean longClickEnabled) {
        activity = act;
        showLinks = linksEnabled;
        allowLongClick = longClickEnabled;
        compactLines = false;
    }

    /**
     * Collects the result indices of ticked items in result order, trimmed to their count: ticks
     * on results 1 and 4 of six give {1, 4}. No ticks give an empty array, and null results give
     * null.
     */
    public final int[] getSelectedPositions() {
        if (results != null) {
            int[] positions = new int[results.size()];

            int cb = 0, count = 0;
            for (Enumeration<NearestResult> e = results.elements(); e.hasMoreElements() && (cb < results.size()); cb++) {
                NearestResult nr = e.nextElement();

                if (nr.checked) {
                    // DEFAULT_TYPE is zero, so here it acts only as offset 0, and below as length
                    // 0 for the empty array.
                    positions[NearestResAdapter.DEFAULT_TYPE + count] = cb;
                    count += 1;
                }
            }
            if (count > 0) {
                int[] positionsTrimmed = new int[count];
                System.arraycopy(positions, NearestResAdapter.DEFAULT_TYPE, positionsTrimmed, NearestResAdapter.DEFAULT_TYPE, count);
                return positionsTrimmed;
            }
            return new int[NearestResAdapter.DEFAULT_TYPE];
        }
        return null;
    }

    @Override
    public final int getCount() {
        if (results == null) return 0;
        return (results.size() - hiddenPositions.size());
    }

    @Override
    public final Object getItem(int pos) {
        return (results == null) ? null : results.get(pos);
    }

    @Override
    public final long getItemId(int pos) {
        return (results == null) ? 0 : pos;
    }

    /**
     * Bound to a result index, not a visible row, so the tick goes to the right result even with
     * hidden rows in between; the result keeps the state when the row view is recycled.
     */
    public class CheckChangeListener implements View.OnClickListener {
        public final int position;
        public CheckChangeListener(int position) {
            this.position = position;
        }

        @Override
        public final void onClick(View v) {
            NearestResult nr = (NearestResult) getItem(position);
            nr.checked = ((CheckBox) v).isChecked();
        }
    }

    @Override
    public final View getView(int pos, View view, ViewGroup list) {
        int position = pos;
        // Uses the same mapping as NearestFragment.onListItemClick: each hidden index, taken in
        // ascending order, pushes the visible position up once reached, so with hidden {0} row 0
        // shows result 1.
        for (int p : new TreeSet<>(hiddenPositions)) {
            if (p <= position) {
                position++;
            }
        }
        ViewHolder holder;

        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.lv_search_item, null, true);

            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.caption);
            holder.details = (TextView) view.findViewById(R.id.details);
            // compactLines, showLinks and allowLongClick are applied only when a row is inflated;
            // a recycled row keeps the settings it was created with.
            if (!compactLines) {
                holder.details.setMaxLines(3);
            }
            if (showLinks) {
                holder.details.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
            }
            holder.icon = view.findViewById(R.id.icon);
            holder.distance = (TextView) view.findViewById(R.id.distance);
            holder.checkBox = view.findViewById(R.id.checkBox);

            view.setTag(holder);
            if (allowLongClick) {
                view.setOnLongClickListener(new NearestResLongClickListener(this));
            }
        } else {
            holder = (ViewHolder) view.getTag();
        }

        NearestResult nr = (NearestResult) results.get(position);

        {
            String title = nr.title;
            String distance = nr.distance;

            // unnamed results show their ID in brackets
            if (title.contains("ID=")) {
                holder.title.setText(activity.getString(R.string.nearest_noname) + " (" + title + ")");
            } else {
                holder.title.setText(title);
            }
            holder.details.setText(nr.details);

            // result icon, if any
            if (nr.icon.length() > 0) {
                Drawable d = Util.loadIcon(activity, nr.icon);
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(d);

            } else {
                holder.icon.setVisibility(View.GONE);
            }
            if (distance.length() > 0) {

                holder.distance.setVisibility(View.VISIBLE);
                // Rows reachable by car get a drawable at the end of the distance text; for other
                // rows it is cleared, which matters when a row is recycled.
                Drawable car = nr.reachableByCar ? activity.getResources().getDrawable(R.drawable.ic_lv_nearest_reachable_by_car) : null;
                holder.distance.setCompoundDrawablesWithIntrinsicBounds(null, null, car, null);
                holder.distance.setText(distance);

            } else {
                holder.distance.setVisibility(View.GONE);
            }

            if (checkable) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // Checked state and listener are reset on every bind, so a recycled checkbox shows
                // this result's tick, not the previous one.
                holder.checkBox.setChecked(nr.checked);
                holder.checkBox.setOnClickListener(new CheckChangeListener(position));
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Uses getCount, so a list whose results are all hidden counts as empty and shows the empty
     * view.
     */
    @Override
    public final boolean isEmpty() {
        if (results == null) {
            return true;
        } else {
            return (getCount() == 0);
        }
    }
}
