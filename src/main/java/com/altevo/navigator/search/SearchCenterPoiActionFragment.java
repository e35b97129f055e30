/*
 * Shows a grid of ways to pick where a point-of-interest search is centred, built in onCreateView
 * from fixed entries plus entries that depend on navigation state. Each entry pairs a caption with
 * a Search.PositionSource, and the inner ScpAdapter draws it with a tinted icon chosen by that
 * source. A ListItemClickListener handles taps. When an activity started from here returns
 * RESULT_OK, the result is passed on to the hosting activity, which is then finished. The fragment
 * is retained across configuration changes.
 */
package com.altevo.navigator.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.altevo.navigator.Core;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator_pro_truck.R;

import java.util.Vector;

import unnamed.ListItemClickListener;

public class SearchCenterPoiActionFragment extends Fragment {

    /**
     * Navigation singleton, fetched once when the fragment object is constructed.
     */
    public final RtgNav rtgNav = RtgNav.getInstance();

    public GridView gridView;
    /**
     * Shared search state, assigned in onCreate from SearchCommon's singleton.
     */
    public SearchCommon searchCommon;

    /**
     * Grid adapter over caption/source entries, whose item ids are simply the positions.
     */
    public class ScpAdapter extends BaseAdapter {

        public class Item {
            public String text;
            public Search.PositionSource positionSource;
        }

        public final Activity activity;
        /**
         * Raw Vector of Item objects in insertion order; getItem returns them uncast, so callers
         * cast to Item.
         */
        public final Vector items = new Vector();

        public ScpAdapter(FragmentActivity a) {
            this.activity = a;
        }

        public final void addItem(String text, Search.PositionSource positionSource){
            Item i = new Item();
            i.text = text;
            i.positionSource = positionSource;
            this.items.add(i);
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Item i = (Item) getItem(position);

            // Text and icon colour come from the theme of MapActivity.instance, so that activity
            // must exist whenever rows are drawn.
            int color = MapActivity.instance.resolveThemeAttribute(R.attr.main_menu_btn_text);
            Drawable pic = null;

            LayoutInflater inflater = this.activity.getLayoutInflater();

            // Recycled row views are reused as they are, and only their caption and icon are set
            // again below.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.lv_icon_one_row, null, true);
            TextView txt = (TextView) convertView.findViewById(R.id.caption);
            ImageView img = (ImageView) convertView.findViewById(R.id.image);

            if (txt != null) {
                txt.setText(i.text);
                txt.setTextColor(color);
                // Two entries share ENoSource, so position decides their icon: position 0 (by
                // address) gets the city icon, and any other ENoSource row (imports, at position
                // 1) gets the upload icon.
                switch (i.positionSource) {
                    case ENoSource:
                        if (position == 0)
                            pic = this.activity.getResources().getDrawable(R.drawable.ic_location_city_black_48dp);
                        else
                            pic = this.activity.getResources().getDrawable(R.drawable.ic_file_upload_black_48dp);
                        break;
                    case EMapCenter:
                        pic = this.activity.getResources().getDrawable(R.drawable.ic_center_focus_strong_black_48dp);
                        break;
                    case EGpsPosition:
                        pic = this.activity.getResources().getDrawable(R.drawable.ic_near_me_black_48dp);
                        break;
                    case EDestination:
                        pic = this.activity.getResources().getDrawable(R.drawable.ic_flag_checkered_black_48dp);
                        break;
                    case EAlongRoute:
                        pic = this.activity.getResources().getDrawable(R.drawable.ic_timeline_black_48dp);
                        break;
                }
                // A source without a case leaves pic null, so a recycled view keeps whatever icon
                // it showed before.
                if (pic != null) {
                    // SRC_IN tints the drawable's shape with the theme colour, the same colour the
                    // caption uses.
                    pic.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
                    img.setImageDrawable(pic);
                }
            }
            return convertView;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success the chosen result is forwarded unchanged to whoever started the hosting
        // activity, and the search screen closes. Any other result goes to the default handling.
        if (resultCode==Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.searchCommon = SearchCommon.getInstance();
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_searchcenter_poi, container, false);
        this.gridView = (GridView) v.findViewById(R.id.gridView);
        ScpAdapter a = new ScpAdapter(getActivity());
        this.gridView.setAdapter(a);
        // Order matters here: getView picks the ENoSource icon by position, so the by-address
        // entry must stay at index 0 and the imports entry at index 1.
        a.addItem(getResources().getString(R.string.poi_byaddress), Search.PositionSource.ENoSource);
        a.addItem(getResources().getString(R.string.poi_imports), Search.PositionSource.ENoSource);

        a.addItem(getResources().getString(R.string.poi_near_mapcenter), Search.PositionSource.EMapCenter);

        a.addItem(getResources().getString(R.string.poi_near_gps), Search.PositionSource.EGpsPosition);

        // The destination entry appears only when the core is ready and a destination is set, and
        // the nesting ensures hasDestination is called only after Core.isReady() returns true.
        if (Core.isReady())
            if (RtgNav.getInstance().hasDestination())
                a.addItem(getResources().getString(R.string.poi_near_destination), Search.PositionSource.EDestination);

        // The along-route entry needs at least one computed route; e.g. routeCount 0 hides it.
        // Entries are fixed when the view is created, so later state changes show only after the
        // view is rebuilt.
        if (NavigationStatus.routeCount > 0)
            a.addItem(getResources().getString(R.string.poi_near_route), Search.PositionSource.EAlongRoute);

        this.gridView.setOnItemClickListener(new ListItemClickListener(1, this, a));
        return v;
    }
}
