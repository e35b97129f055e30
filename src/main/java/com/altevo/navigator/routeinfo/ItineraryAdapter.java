/*
 * Renders the route itinerary list from a Vector of ItineraryData, supplied by the caller along
 * with the hosting activity. getView turns each item's manoeuvre codes in info[0], info[1] and
 * info[2] into a drawable and picks a background from the item's allowed state and kind. It then
 * fills the description, continue text and distance from ItineraryData. Item access goes through
 * the synchronized getItems. Rows with info[0] of -1 get a fixed "Unknown manoeuvre" text, and
 * codes that match no icon give a blank row.
 */
package com.altevo.navigator.routeinfo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.altevo.navigator.Core;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator_pro_truck.R;

import java.util.Vector;

class ItineraryAdapter extends BaseAdapter 
{
	 // data supplied to this adapter
	public Vector items;
	
	// the activity containing the list view, used to get context etc
	public FragmentActivity activity;
	
	// view holder design pattern
	public class ViewHolder 
	{ 
		public TextView description, continueText;
		public TextView distance;
		public ImageView icon;
	}

	public ItineraryAdapter() {}
	
	/**
	 * Get items of this adapter = list of itinerary items. Synchronized.
	 */
	public synchronized Vector getItems() 
	{
        return items;
    }

	public int getCount() 
    {
        return getItems().size();
    }

    public Object getItem(int position) 
    {
        return getItems().get(position);
    }

    public long getItemId(int position) 
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) 
	{ 	    	
    	// The value -1 means no icon matched. Such rows are shown with no icon, texts or
    	// background colour.
    	int icon = -1;
		
    	View v = convertView;
		ViewHolder holder;
		
		final Context context = activity;
		context.getResources();
		
		// One layout serves all rows (getViewTypeCount is 1), so any recycled view can be reused
		// after reading its holder from the tag.
		if (v == null) 
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.lv_itinerary_item, null);
			holder = new ViewHolder();
			holder.continueText = (TextView)v.findViewById(R.id.continue_text);
			holder.distance = (TextView)v.findViewById(R.id.rtext);
			holder.icon = (ImageView)v.findViewById(R.id.manoeuvre);
			holder.description = (TextView)v.findViewById(R.id.manoeuvre_description);
			
			v.setTag(holder);
		}
		else
			holder = (ViewHolder)v.getTag();
		
		ItineraryData itd = (ItineraryData)getItems().get(position);
		// Every field is reset here because a recycled row may still show an earlier manoeuvre.
		if (itd.info[0] == -1)
		{
			holder.description.setText("Unknown manoeuvre");
			holder.distance.setText("");
	    	holder.continueText.setText("");
	    	holder.icon.setImageDrawable(null);
	    	v.setBackgroundColor(Color.TRANSPARENT);
	    	return v;
		}

		// Type 1 maps subtype 2 to home icons and subtype 3 to waypoint icons, with detail 0, 1
		// and 2 choosing plain, left and right, and maps subtype 4 to the borders icon. Types 2, 3
		// and 4 pick turn, bear and exit icons from the subtype alone. Any code not listed leaves
		// icon at -1.
		switch (itd.info[0])
		{
			case 1:
				switch (itd.info[1])
				{
					case 2:
						switch (itd.info[2])
						{
							case 0: icon = R.drawable.ic_lv_manoeuvre_home; break;
							case 1: icon = R.drawable.ic_lv_manoeuvre_home_left; break;
							case 2: icon = R.drawable.ic_lv_manoeuvre_home_right; break;
						}
						break;
					case 3:
						switch (itd.info[2])
						{
							case 0: icon = R.drawable.ic_lv_manoeuvre_waypoint; break;
							case 1: icon = R.drawable.ic_lv_manoeuvre_waypoint_left; break;
							case 2: icon = R.drawable.ic_lv_manoeuvre_waypoint_right; break;
						}
						break;
					case 4: icon = R.drawable.ic_lv_manoeuvre_borders; break;
				}
				break;

			case 2:
				switch (itd.info[1])
				{
					case 1: icon = R.drawable.ic_lv_manoeuvre_sharp_right; break;
					case 2: icon = R.drawable.ic_lv_manoeuvre_right; break;
					case 3: icon = R.drawable.ic_lv_manoeuvre_bear_right; break;
					case 4: icon = R.drawable.ic_lv_manoeuvre_ahead; break;
					case 5: icon = R.drawable.ic_lv_manoeuvre_bear_left; break;
					case 6: icon = R.drawable.ic_lv_manoeuvre_left; break;
					case 7: icon = R.drawable.ic_lv_manoeuvre_sharp_left; break;
					case 8: icon = R.drawable.ic_lv_manoeuvre_u_turn; break;
				}
				break;

			case 3:
				switch (itd.info[1])
				{
					case 0: icon = R.drawable.ic_lv_manoeuvre_bear_left; break;
					case 1: icon = R.drawable.ic_lv_manoeuvre_bear_right; break;
				}
				break;
				
			case 4:
				switch (itd.info[1])
				{
					case 0: icon = R.drawable.ic_lv_manoeuvre_exit_left; break;
					case 1: icon = R.drawable.ic_lv_manoeuvre_exit_right; break;
				}
				break;
				
			case 5:
				switch (itd.info[1])
				{
					case 1:
						// The detail is bucketed in steps of 51: 0 to 50 gives 1, 51 to 101 gives
						// 2, and so on up to 357 to 407, which gives 8; 408 or more gives 9 and no
						// icon.
						switch ((itd.info[2] / 51) + 1)
						{
							case 1: icon = R.drawable.ic_lv_manoeuvre_round1l; break;
							case 2: icon = R.drawable.ic_lv_manoeuvre_round2l; break;
							case 3: icon = R.drawable.ic_lv_manoeuvre_round3l; break;
							case 4: icon = R.drawable.ic_lv_manoeuvre_round4l; break;
							case 5: icon = R.drawable.ic_lv_manoeuvre_round5l; break;
							case 6: icon = R.drawable.ic_lv_manoeuvre_round6l; break;
							case 7: icon = R.drawable.ic_lv_manoeuvre_round7l; break;
							case 8: icon = R.drawable.ic_lv_manoeuvre_round8l; break;
						}
						break;
					// Subtype 0 uses the right-hand roundabout icons, while subtype 1 above uses
					// the left-hand ones.
					case 0:
						switch ((itd.info[2] / 51) + 1)
						{
							case 1: icon = R.drawable.ic_lv_manoeuvre_round1r; break;
							case 2: icon = R.drawable.ic_lv_manoeuvre_round2r; break;
							case 3: icon = R.drawable.ic_lv_manoeuvre_round3r; break;
							case 4: icon = R.drawable.ic_lv_manoeuvre_round4r; break;
							case 5: icon = R.drawable.ic_lv_manoeuvre_round5r; break;
							case 6: icon = R.drawable.ic_lv_manoeuvre_round6r; break;
							case 7: icon = R.drawable.ic_lv_manoeuvre_round7r; break;
							case 8: icon = R.drawable.ic_lv_manoeuvre_round8r; break;
						}
						break;
				}
		}

		// Set background by the item's state.
		boolean isBear = itd.info[0] == 1 && (itd.info[1] == 2 || itd.info[1] == 3);
		// The background is set in every branch since views are recycled. A disallowed item gets
		// the incorrect attribute colour, a type 1 home or waypoint row (isBear) gets the disabled
		// colour, and all others stay transparent.
		if (icon != -1)
		{
			if (!itd.isAllowed)
				v.setBackgroundColor(MapActivity.instance.resolveThemeAttribute(R.attr.incorrect));
			else
				if (isBear)
					v.setBackgroundColor(MapActivity.instance.resolveThemeAttribute(R.attr.disabled));
				else
					v.setBackgroundColor(Color.TRANSPARENT);
			
			holder.icon.setImageResource(icon);
			// SRC_IN keeps the icon's shape but paints it in the orange_800 colour.
			holder.icon.setColorFilter(context.getColor(R.color.orange_800), PorterDuff.Mode.SRC_IN);
			// The description is parsed as HTML so the road name, which getDescription wraps in
			// bold, renders bold.
			holder.description.setText(Html.fromHtml(itd.getDescription(context, true)));
	    	// The position is passed on because getContinueText reads the next route item from
	    	// RtgNav at position + 1, so list order must match the route's item order.
	    	holder.continueText.setText(itd.getContinueText(context, position));
	    	holder.distance.setText(Core.formatDistance(itd.info[6], 1, 0, 3));
		}
		else
		{
			v.setBackgroundColor(Color.TRANSPARENT);
			holder.icon.setImageDrawable(null);
			holder.description.setText("");
			holder.continueText.setText("");
			holder.distance.setText("");
		}

		return v;
    }

    public boolean isEmpty() 
    {
        return (getCount() == 0);
    }

    public boolean hasStableIds() 
    {
        // Ids are positions, which shift when the list changes, so they are reported as unstable.
        return false;
    }

    public boolean areAllItemsEnabled() 
    {
        return true;
    }

    public int getViewTypeCount() 
    {
        return 1;
    }

}
