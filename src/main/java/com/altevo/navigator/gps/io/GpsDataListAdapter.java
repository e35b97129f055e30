/*
 * Draws each recorded file as a row with its name, a type icon and selection styling. Names come
 * from items and the selection from checkedItems, both filled and edited by the fragment and its
 * listeners. setItems notes a single newly added name so that its row shows an animated icon.
 * textView and imageView hold the views of the row bound most recently, and setIcon uses them.
 */
package com.altevo.navigator.gps.io;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;
import java.util.List;

public class GpsDataListAdapter extends ArrayAdapter<String> {

    public TextView textView;
    public ImageView imageView;
    public AnimatedVectorDrawable animatedIcon;
    public boolean allSelected;
    public String newestItem;
    public SparseBooleanArray checkedItems;

    public List items;


    public final void setItems(ArrayList items) {
        // A newest item is picked only while none is set and the new list is exactly one longer
        // than the current one: old [a,b] and new [c,a,b] mark c. Passing the same list object
        // gives a difference of 0.
        if (this.newestItem == null && items.size() - this.items.size() == 1) {
            for (String item : (ArrayList<String>)items) {
                if (!this.items.contains(item)) {
                    this.newestItem = item;
                    break;
                }
            }
        }

        this.items = items;
        this.notifyDataSetChanged();
    }


    public GpsDataListAdapter(Context context, int listToShow, List items) {
        super(context, listToShow, items);
    }

    @Override
    public int getCount() {
        // Counts from items, which setItems can swap, rather than from the list given to the
        // superclass.
        return items.size();
    }

    public final void setIcon(String file, int iconAnimation, int icon, int position) {

        // The newest file's animated drawable is loaded and restarted each time its row is bound.
        if (file.equals(this.newestItem)) {
            animatedIcon = (AnimatedVectorDrawable) getContext().getDrawable(iconAnimation);
            this.imageView.setImageDrawable(this.animatedIcon);

            if (this.animatedIcon != null)
                this.animatedIcon.start();
        }
        else {
            Drawable imageIcon = getContext().getDrawable(icon);

            // Other rows get the static icon, tinted with the accent color when checked.
            if (checkedItems.get(position))
                imageIcon.setColorFilter(MapActivity.instance.resolveThemeAttribute(R.attr.colorAccent), PorterDuff.Mode.SRC_IN);
            else
                imageIcon.mutate().setColorFilter(null);

            this.imageView.setImageDrawable(imageIcon);
        }
    }


    @Override
    @NonNull
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

        final String file = (String) items.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.lv_gps_record, parent, false);
        }

        // Text style and color are set in both branches below, so a recycled row never keeps an
        // earlier row's text look.
        textView = convertView.findViewById(R.id.textView);

        imageView = convertView.findViewById(R.id.imageView);
        final CheckBox checkBox = convertView.findViewById(R.id.checkBox);

        boolean selected = checkedItems.get(position);

        if (selected) {
            this.textView.setTypeface(this.textView.getTypeface(), Typeface.BOLD);
            this.textView.setTextColor(MapActivity.instance.resolveThemeAttribute(R.attr.colorAccent));
        }
        else {
            this.textView.setTypeface(null, Typeface.NORMAL);
            this.textView.setTextColor(MapActivity.instance.resolveThemeAttribute(R.attr.foreground));
        }

        // The type is the text after the last dot, compared case-sensitively, so track1.gpx gives
        // gpx.
        final String type = file.substring(file.lastIndexOf(".")+1);
        if (type.equals("nmea"))
            setIcon(file, R.drawable.ic_nmea_grey_48dp_animated, R.drawable.ic_nmea_grey_48dp, position);
        else if (type.equals("gpx"))
            setIcon(file, R.drawable.ic_gpx_grey_48dp_animated, R.drawable.ic_gpx_grey_48dp, position);

        this.textView.setText(file);

        return convertView;
    }

}
