/*
 * Feeds the traffic-situation list. While showPlaceholder is set it reports a single row holding
 * one status message; otherwise it reports one row per entry of results.items. The owner switches
 * modes through the public showPlaceholder and results fields, and the change shows once the list
 * redraws. getView picks the placeholder message from license, connectivity and data checks on
 * Otis and the application. Real rows reuse views tagged with a ViewHolder, and a row without a
 * street gets its address resolved through Otis on first display and cached in the item itself.
 */
package com.altevo.navigator.otis;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator.scheme_editor.Util;
import com.altevo.navigator.search.NearestResult;
import com.altevo.navigator.search.NearestResults;
import com.altevo.navigator_pro_truck.R;

class OtisAdapter extends BaseAdapter {

    /**
     * Caches the five child views of lv_otis_situation_item and is stored as the row's tag, so a
     * recycled row skips the findViewById lookups.
     */
    public static class ViewHolder {
        public TextView street;
        public TextView description;
        public TextView distance;
        public TextView distanceType;
        public ImageView icon;
    }

    /**
     * Starts true, so a new adapter shows the status row until its owner clears the flag.
     */
    public       boolean          showPlaceholder;
    public final MpfcActivity     activity;
    /**
     * May be null; with the placeholder off, null means zero rows.
     */
    public       NearestResults   results;


    public OtisAdapter(OtisActivity activity)
    {
        this.activity = activity;
        this.showPlaceholder = true;
    }


    @Override
    public final int getCount()
    {
        // The placeholder wins even when results is non-null, so exactly one row is reported.
        if(this.showPlaceholder) {
            return 1;
        } else {
            return (this.results == null) ? 0 : this.results.items.size();
        }
    }


    @Override
    public final Object getItem(int position)
    {
        // Returns null for the placeholder row; with it off, results must be non-null and position
        // must lie within results.items.
        return (this.showPlaceholder) ? null : this.results.items.get(position);
    }


    @Override
    public final long getItemId(int position)
    {
        return position;
    }


    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;

        if(this.showPlaceholder) {
            // determine what kind of message do we need to give here:
            // 1) No license - buy license
            // 2) We are not connected - try later
            // 3) Traffic data disabled - enable it in settings
            // 4) Waiting for data

            final NavigatorApplication app  = (NavigatorApplication)this.activity.getApplication();
            final boolean              isNC = app.isOnline();

            LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Without an Otis instance the status is UNKNOWN, which matches neither license branch
            // and falls through to the connectivity check.
            final Otis.LicenseStatus licenseStatus = (Otis.instance != null) ? Otis.getLicenseStatus() : Otis.LicenseStatus.UNKNOWN;

            // The placeholder view is inflated anew on every call and ignores convertView; it
            // carries no ViewHolder tag.
            view = inflater.inflate(android.R.layout.simple_list_item_1, null);

            // The first matching check wins, in this order: not licensed, checking license,
            // offline, the two isDataAllowed calls, and finally data disabled. For example, an
            // unlicensed device that is also offline shows the no-license text.
            if (licenseStatus == Otis.LicenseStatus.NOT_LICENSED) {
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                textView.setText(this.activity.getResources().getString(R.string.otis_no_licenses));
                return view;
            }
            else if (licenseStatus == Otis.LicenseStatus.CHECKING_LICENSE)
            {
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                textView.setText(this.activity.getResources().getString(R.string.otis_checking_license));
                return view;
            }
            else if (!isNC) {
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                textView.setText(this.activity.getResources().getString(R.string.otis_no_internet_connection));
                return view;
            } else if (Otis.instance != null && Otis.isDataAllowed(true)) {
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                textView.setText(this.activity.getResources().getString(R.string.otis_waiting_for_data));
                return view;
            } else if (Otis.instance != null && Otis.isDataAllowed(false)) {
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                textView.setText(this.activity.getResources().getString(R.string.otis_roaming_data_disabled));
                return view;
            } else {
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                textView.setText(this.activity.getResources().getString(R.string.otis_data_disabled));
                return view;
            }

        } else if(this.results == null) {

            if(null == view) {
                LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.lv_otis_situation_item, null);

                ViewHolder holder = new ViewHolder();
                holder.street = view.findViewById(R.id.situation_street);
                holder.distance = view.findViewById(R.id.situation_distance);
                holder.distanceType = view.findViewById(R.id.situation_distance_type);
                holder.description = view.findViewById(R.id.situation_description);
                holder.icon = view.findViewById(R.id.situation_icon);

                view.setTag(holder);
            }

        } else if(view != null) {

            // A placeholder view recycled into this position comes from simple_list_item_1 and has
            // no tag, so holder is null here.
            ViewHolder holder = (ViewHolder) view.getTag();

            // create new view if old one was recycled for another purpose
            if(holder == null) {
                LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.lv_otis_situation_item, null);

                holder = new ViewHolder();
                holder.street = view.findViewById(R.id.situation_street);
                holder.distance = view.findViewById(R.id.situation_distance);
                holder.distanceType = view.findViewById(R.id.situation_distance_type);
                holder.description = view.findViewById(R.id.situation_description);
                holder.icon = view.findViewById(R.id.situation_icon);

                view.setTag(holder);
            }
        } else {
            LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.lv_otis_situation_item, null);

            ViewHolder holder = new ViewHolder();
            holder.street = view.findViewById(R.id.situation_street);
            holder.distance = view.findViewById(R.id.situation_distance);
            holder.distanceType = view.findViewById(R.id.situation_distance_type);
            holder.description = view.findViewById(R.id.situation_description);
            holder.icon = view.findViewById(R.id.situation_icon);

            view.setTag(holder);
        }

        // get item exactly matching this line
        final NearestResult item = (NearestResult)this.getItem(position);

        if(item != null) {

            // resolve the address once if the item has none yet
            if(item.street == null || item.street.isEmpty()) {
                // The result is read as street, city and an exactness flag; null or any length
                // other than 3 falls back to the unknown text.
                final String[] address = (Otis.instance != null) ? Otis.getAddress(item.location) : null;

                if(address != null && address.length == 3) {
                    item.street = address[0];
                    item.city = address[1];
                    // Only the literal "yes" marks the address exact.
                    item.exact = address[2].equals("yes");
                } else {
                    // The fallback is stored in the item too, so a failed lookup is not retried on
                    // later redraws.
                    item.street = this.activity.getResources().getString(R.string.text_unknown);
                    item.city = this.activity.getResources().getString(R.string.text_unknown);
                    item.exact = false;
                }
            }

            // A routeIndex of zero or below counts as off route.
            final boolean onRoute = (item.routeIndex > 0);

            final ViewHolder holder = (ViewHolder)view.getTag();

            holder.icon.setImageDrawable(Util.loadIcon(
                    this.activity,
                    item.icon
                )
            );

            holder.description.setText(item.description);
            holder.street.setText(item.street + ", " + item.city);

            holder.distance.setText(item.distance);

            // Two tests give four labels: on route while navigating uses the ahead text, on route
            // otherwise the route-start text, off route while navigating the current-position
            // text, and off route otherwise the map-center text.
            if(onRoute) {
                if(NavigationStatus.isNavigating(false)) {
                    holder.distanceType.setText(this.activity.getResources().getString(R.string.otis_situation_distance_ahead));
                } else {
                    holder.distanceType.setText(this.activity.getResources().getString(R.string.otis_situation_distance_from_route_start));
                }
            } else {
                if(NavigationStatus.isNavigating(false)) {
                    holder.distanceType.setText(this.activity.getResources().getString(R.string.otis_situation_distance_from_current_position));
                } else {
                    holder.distanceType.setText(this.activity.getResources().getString(R.string.otis_situation_distance_from_map_center));
                }
            }

            // item.color must be a string Color.parseColor accepts, such as "#RRGGBB"; any other
            // string makes it throw IllegalArgumentException.
            view.setBackgroundColor(Color.parseColor(item.color));
        }

        return view;
    }

}
