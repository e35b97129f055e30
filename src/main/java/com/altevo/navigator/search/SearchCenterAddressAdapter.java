package com.altevo.navigator.search;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.altevo.navigator.Core;
import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.search.engine.SearchEngineBase;
import com.altevo.navigator_pro_truck.R;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SearchCenterAddressAdapter extends BaseAdapter
{
    /**
     * The list passed to setAddresses is kept and changed in place, with headings inserted and
     * entries replaced, so the caller's list changes too.
     */
    public List addresses = null;
    public final Activity activity;

    // cache of decoded icon bitmaps for engines that store them in address[5]
    // allows re-use of decoded images, key is the image data
    public static final HashMap bitmapCache = new HashMap();

    public SearchCenterAddressAdapter(FragmentActivity a)
    {
        activity = a;
    }

    public final void setResults(List results)
    {
        // A null result list becomes an empty list so setAddresses can iterate it.
        setAddresses(results != null ? results : new java.util.ArrayList());
    }

    public final void setAddresses(List addr)
    {
        addresses = addr;

        // Ensures at most one POI heading is inserted per call.
        boolean made = false;
        String currentCity = "";

        // The size is read again on every pass because headings are inserted; i is advanced past
        // each inserted heading so the original entry is handled at its new position.
        for (int i = 0; i < addresses.size(); i++)
        {
            if (SearchEngineBase.getAddressType((Address)addresses.get(i)) == SearchEngineBase.Type.LOOGLEADR)
            {
                if (((Address)addresses.get(i)).getAddressLine(4).charAt(0) == 's')
                {
                    if (!((Address)addresses.get(i)).getFeatureName().isEmpty())
                    {
                        Address e = (Address)addresses.get(i);
                        int comma = 0;
                        StringBuilder city = new StringBuilder();
                        for (int j = 0; j < e.getAddressLine(1).length(); j++)
                        {
                            if (e.getAddressLine(1).charAt(j) == ',')
                                comma++;
                            if (comma == 2)
                                break;
                            city.append(e.getAddressLine(1).charAt(j));
                        }

                        String cityString = city.toString();
                        String res = ((Address)addresses.get(i)).getAddressLine(1);
                        res = res.replace(cityString + ", ", "");

                        // A heading is inserted whenever the city differs from the previous 's'
                        // entry's city, so consecutive entries from one city share a heading.
                        if (currentCity.compareTo(cityString) != 0)
                        {
                            Address separator = new Address(Locale.getDefault());
                            separator.setAddressLine(0, activity.getString(R.string.separator_surrounding) + " - " + cityString);
                            SearchEngineBase.fillAddressLines(separator, "", "", "", SearchEngineBase.Type.SEPARATOR);
                            addresses.add(i, separator);
                            i++;
                        }

                        Address searchAddress = new Address(new Locale(((Address)addresses.get(i)).getAddressLine(0)));
                        for (int j = 0; j <= 6; j++)
                            searchAddress.setAddressLine(j, ((Address)addresses.get(i)).getAddressLine(j));

                        searchAddress.setFeatureName(((Address)addresses.get(i)).getFeatureName());
                        searchAddress.setAddressLine(1, res);
                        addresses.set(i, searchAddress);
                        currentCity = cityString;
                    }
                }
                else if (!made)
                {
                    if (((Address)addresses.get(i)).getAddressLine(4).charAt(0) == 'p')
                    {
                        Address separator = new Address(Locale.getDefault());
                        separator.setAddressLine(0, activity.getString(R.string.separator_poi));
                        SearchEngineBase.fillAddressLines(separator, "", "", "", SearchEngineBase.Type.SEPARATOR);
                        addresses.add(i, separator);
                        i++;
                        made = true;
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public final int getCount()
    {
        // addresses is null until setAddresses is first called, and the list then counts as empty.
        if (addresses == null)
            return 0;
        else
            return addresses.size();
    }

    @Override
    public final Object getItem(int pos)
    {
        if (addresses == null)
            return null;
        else
            return addresses.get(pos);
    }

    @Override
    public final long getItemId(int pos)
    {
        return pos;
    }

    public static class ViewHolder
    {
        public TextView line1;
        public TextView line2;
        public TextView line3;
        public TextView distance;
        public View divider;
    }

    @Override
    public final View getView(int pos, View convertView, ViewGroup viewGroup)
    {
        activity.setTheme(MpfcActivity.getThemeStyle(activity));

        // convertView is ignored: a new row and holder are created on every call.
        ViewHolder holder = new ViewHolder();

        Address item = (Address)addresses.get(pos);

        View v;
        if (SearchEngineBase.getAddressType(item) == SearchEngineBase.Type.BUTTON)
            v = activity.getLayoutInflater().inflate(R.layout.lv_search_button, null, true);
        else
            v = activity.getLayoutInflater().inflate(R.layout.lv_search_address, null, true);

        holder.line1 = v.findViewById(R.id.l1);
        holder.line2 = v.findViewById(R.id.l2);
        holder.line3 = v.findViewById(R.id.l3);
        holder.divider = v.findViewById(R.id.divider);
        holder.distance = v.findViewById(R.id.distance);
        v.setTag(holder);

        // Separators draw their heading in the accent colour and hide the divider.
        if (SearchEngineBase.getAddressType(item) == SearchEngineBase.Type.SEPARATOR)
        {
            int color = MapActivity.instance.resolveThemeAttribute(R.attr.colorAccent);
            holder.line1.setTextColor(color);
            holder.divider.setVisibility(View.GONE);
        }

        // set an icon
        String url = item.getAddressLine(5);
        if (url!=null && url.length()>0)
        {
            Drawable d = null;

            if (bitmapCache.containsKey(url))
                d = (Drawable)bitmapCache.get(url);
            else
            {
                // decode from passed image data & save it
                byte binary[] = Core.decodeImageData(url);
                ByteArrayInputStream stream = new ByteArrayInputStream(binary);
                Bitmap orig = BitmapFactory.decodeStream(stream);

                // Data that does not decode leaves d null, so the row shows no icon and the data
                // is decoded again on the next call.
                if (orig != null)
                {
                    Resources res = MapActivity.instance.getResources();
                    DisplayMetrics metrics = res.getDisplayMetrics();
                    final float scale = metrics.density;
                    // we like fixed size images, let's scale straight to 32dp
                    int bitmapSize = (int) (32 * scale);
                    Bitmap scaled = Bitmap.createScaledBitmap(orig, bitmapSize, bitmapSize, false);
                    d = new BitmapDrawable(res, scaled);
                    bitmapCache.put(url, d);
                }
            }

            // display icon
            holder.line1.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        }
        else
        {
            // no icon
            holder.line1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // A non-clickable row leaves taps to the ListView's own item click handling.
        v.setClickable(false);

        // the distance field shows the feature name
        if (holder.distance != null)
        {
            holder.distance.setMaxLines(1);
            holder.distance.setText(item.getFeatureName());
        }

        if (holder.line1 != null)
            holder.line1.setText(item.getAddressLine(0));

        if (holder.line2 != null)
        {
            holder.line2.setText(item.getAddressLine(1));
            if (item.getAddressLine(1)!=null && item.getAddressLine(1).length()>0)
                holder.line2.setVisibility(View.VISIBLE);
            else
                holder.line2.setVisibility(View.GONE);
        }

        if (holder.line3 != null)
        {
            holder.line3.setText(item.getAddressLine(2));
            if (item.getAddressLine(2)!=null && item.getAddressLine(2).length()>0)
                holder.line3.setVisibility(View.VISIBLE);
            else
                holder.line3.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public final boolean isEmpty()
    {
        return (addresses == null) || (addresses.size() == 0);
    }
}
