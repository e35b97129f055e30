/*
 * Feeds a ListView with the rows of the vehicle parameters page: vehicle type, name and route
 * optimization, a divider, the u-turn checkbox and speed, plus weight, size and hazardous-material
 * rows that appear only for trucks, buses and motorhomes. rebuildItems fills the items vector with
 * plain VpItem descriptors in display order. getView turns each descriptor into a newly inflated
 * row and reads the row's current value from the VehiclesProfile. notifyDataSetChanged rebuilds
 * the vector before notifying, so a change of vehicle type adds or removes the truck rows.
 */
package com.altevo.navigator.vehiclesmanager;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.altevo.navigator.Core;
import com.altevo.navigator_pro_truck.R;

import java.util.Vector;

/**
	Adapter for list of vehicle properties.
 */
public class VehicleParametersAdapter extends BaseAdapter
{
	/** Context to access resources, etc. */
	public final Context context;
	/** Active vehicle profile. */
	public final VehiclesProfile profile;
	/** List of items currently displayed in the list view. */
	public final Vector items = new Vector();
	
	/**
		Constructs new adapter for list of vehicle properties.
	 */
	public VehicleParametersAdapter(@NonNull FragmentActivity a, @NonNull VehiclesProfile p)
	{
		context = a;
		profile = p;
		// Items are built here so that getCount is already valid before the list first asks for
		// rows.
		rebuildItems();
	}
	
	/**
		Create the items to display.
	 */
	public void rebuildItems()
	{
		if (context == null)
			return;
		// Cleared first so that repeated rebuilds replace the rows instead of appending
		// duplicates.
		items.clear();
		
		VpItem it;
		
		// vehicle type
		it = new VpItem();
		it.type =VpItem.ItemType.TYPE;
		items.add(it);
		
		// vehicle name
		it = new VpItem();
		it.type =VpItem.ItemType.NAME;
		items.add(it);
		
		// vehicle route optimization
		it = new VpItem();
		it.type =VpItem.ItemType.OPTIMIZATION;
		items.add(it);
		
		// divider 'Properties'
		String s = context.getResources().getString(R.string.vehicleproperties_properties);
		it = new VpItem();
		it.caption =s;
		it.type =VpItem.ItemType.DIVIDER;
		items.add(it);
		
		// allow u-turn
		s = context.getResources().getString(R.string.pref_allow_uturn);
		it = new VpItem();
		it.caption =s;
		it.type =VpItem.ItemType.CHECKED;
		// The id tells the two CHECKED rows apart: 0 is u-turn here and 1 is hazardous material
		// below. getView and its checkbox listener both branch on this value.
		it.id =0;
		items.add(it);
		
		// speed
		it = VpItem.create(context, VehiclesProfile.TruckParameterType.SPEED);
		items.add(it);
		
		// truck restrictions
		Vehicles.VehicleType vt = profile.getVehicleType();
		// For any other vehicle type the list ends with the speed row.
		if (vt == Vehicles.VehicleType.EVtTruck || vt == Vehicles.VehicleType.EVtBus
				|| vt == Vehicles.VehicleType.EVtMotorhome)
		{
			// gross weight
			it = VpItem.create(context, VehiclesProfile.TruckParameterType.GROSS_WEIGHT);
			items.add(it);
			
			// per axle weight
			it = VpItem.create(context, VehiclesProfile.TruckParameterType.WEIGHT_PER_AXLE);
			items.add(it);
			
			// length
			it = VpItem.create(context, VehiclesProfile.TruckParameterType.LENGTH);
			items.add(it);
			
			// width
			it = VpItem.create(context, VehiclesProfile.TruckParameterType.WIDTH);
			items.add(it);
			
			// height
			it = VpItem.create(context, VehiclesProfile.TruckParameterType.HEIGHT);
			items.add(it);
			
			// hazardous material - checkbox
			s = context.getResources().getString(R.string.vehicleproperties_hazmat);
			it = new VpItem();
			it.caption =s;
			it.type =VpItem.ItemType.CHECKED;
			it.id =1;
			items.add(it);
		}
	}
		
	@Override
	public int getCount()
	{
		return items.size();
	}
	
	@Override
	public Object getItem(int pos)
	{
		return items.get(pos);
	}
	
	@Override
	public long getItemId(int pos)
	{
		return pos;
	}
	
	@Override
	public boolean hasStableIds()
	{
		return true;
	}
	
	@Override
	public int getItemViewType(int pos)
	{
		// Each value returned here must stay below getViewTypeCount (3). Because getView always
		// inflates a new row, this grouping never makes the list reuse a row of the wrong layout.
		VpItem it = (VpItem)items.get(pos);
		switch(it.type)
		{
		case TYPE:
		case OPTIMIZATION:
		case NAME:
		case OTHER:
			// type, name, route optimization
			return 0;
		case DIVIDER:
			// divider "Properties"
			return 1;
		case NUMBER:
			// speed and various items of truck restrictions
			return 2;
		case CHECKED:
			// checkbox "Allow u-turn" etc.
			return 0;
		}
		
		// Reached only for an item type that matches none of the cases above.
		return super.getItemViewType(pos);
	}
	
	@Override
	public int getViewTypeCount()
	{
		return 3;
	}

	@Override
    public boolean isEnabled(int pos)
    {
		VpItem it = (VpItem)items.get(pos);
        // Divider rows cannot be clicked, which is why areAllItemsEnabled reports false.
        return it.type != VpItem.ItemType.DIVIDER;
    }

	@Override
	public boolean areAllItemsEnabled() 
	{
		return false;
	}

	@Override
	public void notifyDataSetChanged()
	{
		// Rebuilding comes first so that the count the ListView reads after the notification
		// already matches the new rows.
		rebuildItems();
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent)
	{
		// Every branch below inflates a new row instead of reusing convertView, so no checkbox
		// listener or value carries over from another position. convertView is returned as is only
		// for a null item.
		View v = convertView;
		Context c = context;
		
		LayoutInflater li = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		VpItem it = (VpItem)items.get(pos);
		if (it == null)
			return v;
		
		switch(it.type)
		{
		case TYPE:
		{
			v = li.inflate(R.layout.lv_simple_text, null, true);
			TextView tv_caption = (TextView)v.findViewById(R.id.caption);
			TextView tv_type = (TextView)v.findViewById(R.id.type);
			ImageView img = (ImageView)v.findViewById(R.id.image);
			
			// vehicle type
			final VehiclesProfile vp = profile;
			// The vehicle_types array is indexed by ordinal minus one, so ordinal 3 shows entry 2.
			// The type's ordinal must therefore be at least 1.
			Vehicles.VehicleType vt = vp.getVehicleType();
			
			// name
			tv_caption.setText(c.getResources().getStringArray(R.array.vehicle_types)[vt.ordinal()-1]);

			// vehicle type
			tv_type.setText(c.getResources().getString(R.string.vehicleproperties_type));

			// vehicle icon
			int icon = Vehicles.getVehicleIconRes(vp.getVehicleType());
			// -1 means the type has no icon, and the image keeps whatever the layout gives it.
			if(icon != -1)
			{
				Drawable d = c.getResources().getDrawable(icon);

				// colorize the drawable
				TypedValue tv = new TypedValue();
				// This resolves the theme's foreground colour. SRC_IN keeps the icon's alpha shape
				// but replaces its colour, so black icons follow the theme.
				c.getTheme().resolveAttribute(R.attr.foreground, tv, true);
				d.setColorFilter(tv.data, PorterDuff.Mode.SRC_IN);

				img.setImageDrawable(d);
			}
		} break;
		case NAME:
		{
			v = li.inflate(R.layout.lv_simple_text, null, true);
			TextView tv_caption = (TextView)v.findViewById(R.id.caption);
			TextView tv_type = (TextView)v.findViewById(R.id.type);
			ImageView img = (ImageView)v.findViewById(R.id.image);
			
			// name
			tv_caption.setText(profile.getActiveProfileName());
			
			// vehicle name
			tv_type.setText(c.getResources().getString(R.string.vehicleproperties_name));
			
			// vehicle icon
			Drawable d = c.getResources().getDrawable(R.drawable.ic_format_letter_case_black_48dp);
			
			// colorize the drawable
			TypedValue tv = new TypedValue();
			c.getTheme().resolveAttribute(R.attr.foreground, tv, true);
			d.setColorFilter(tv.data, PorterDuff.Mode.SRC_IN);
			
			img.setImageDrawable(d);
		} break;
		case OPTIMIZATION:
		{
			v = li.inflate(R.layout.lv_simple_text, null, true);
			TextView tv_caption = (TextView)v.findViewById(R.id.caption);
			TextView tv_type = (TextView)v.findViewById(R.id.type);
			ImageView img = (ImageView)v.findViewById(R.id.image);
			
			// optimization mode
			tv_caption.setText(profile.getOptimizationModeName(c));
			
			// route optimization
			tv_type.setText(c.getResources().getString(R.string.vehicleproperties_optimization_mode));
			
			// icon chosen by the ordinal of the optimization mode
			int icon;
			// Ordinals pair up: 1 and 4 share the shortest icon, 2 and 5 the clock, and 3 and 6
			// the toll icon. Ordinal 0 or any other value gets the empty drawable.
			switch(profile.getOptimizationMode().ordinal())
			{
			case 1:
			case 4:
				icon = R.drawable.ic_shortest_black_48dp;
				break;
			case 2:
			case 5:
				icon = R.drawable.ic_clock_fast_black_48dp;
				break;
			case 3:
			case 6:
				icon = R.drawable.ic_toll_black_48dp;
				break;
			default:
				icon = R.drawable.empty;
				break;
			}
			Drawable d = c.getResources().getDrawable(icon);
			
			// colorize the drawable
			TypedValue tv = new TypedValue();
			c.getTheme().resolveAttribute(R.attr.foreground, tv, true);
			d.setColorFilter(tv.data, PorterDuff.Mode.SRC_IN);
			
			img.setImageDrawable(d);
		} break;
		case DIVIDER:
		{
			v = li.inflate(R.layout.lv_divider, null, true);
			TextView tv_caption = v.findViewById(R.id.caption);
			
			tv_caption.setText(it.caption);
		} break;
		case CHECKED:
		{
			v = li.inflate(R.layout.lv_checked_item, null, true);
			TextView tv_caption = v.findViewById(R.id.caption);
			tv_caption.setText(it.caption);

			CheckBox cb_widget = v.findViewById(R.id.check);
			cb_widget.setVisibility(View.VISIBLE);
			// The initial state is set before the listener is attached, so this setChecked does
			// not write back into the profile.
			if (it.id == 0)
				cb_widget.setChecked(profile.isUTurnAllowed());
			else if (it.id == 1)
				cb_widget.setChecked(profile.isHazardousMaterial());
			cb_widget.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// The change goes to the VehiclesProfile singleton rather than the profile
					// field. A CHECKED row with an id other than 0 or 1 saves nothing.
					if (it.id == 0)
					{
						// allow u turn
						VehiclesProfile.getInstance().setUTurnAllowed(isChecked);
					}
					else if (it.id == 1)
					{
						// hazardous material
						VehiclesProfile.getInstance().setHazardousMaterial(isChecked);
					}
				}
		        });
			tv_caption.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Tapping the caption toggles the checkbox, which passes through the change
					// listener above and so saves the new state.
					cb_widget.setChecked(!cb_widget.isChecked());
				}
			});
		}
		break;
		case NUMBER:
		{
			v = li.inflate(R.layout.lv_checked_number, null, true);
			SwitchCompat cb_widget = v.findViewById(R.id.check);
			// The switch is hidden because numeric rows only display a value; editing happens in
			// the fragment's input dialog.
			cb_widget.setVisibility(View.GONE);
			
			// caption
			TextView tv_caption = (TextView)v.findViewById(R.id.caption);
			tv_caption.setText(it.caption);
			
			// value
			TextView tv_value = (TextView)v.findViewById(R.id.value);
			// The row starts with the "not set" text. Weight and size rows keep it whenever the
			// stored value is exactly 0.0.
			String val = c.getString(R.string.link_params_not_set);
			double dVal = profile.getTruckParameter(it.parameter);
			switch(it.parameter)
			{
			// A max speed of -1 means no custom speed, so the default is shown instead. For that
			// reason the speed row never shows the "not set" text.
			case SPEED:
				// custom speed, or the default one when not set
				val = Core.formatValue(profile.getMaxSpeed() == -1 ? profile.getDefaultMaxSpeed() : profile.getMaxSpeed(), 3, 1, 1);
				break;
			case GROSS_WEIGHT:
				// This plain double concatenation gives 7.5 as "7.5t" and a whole 40 as "40.0t".
				if (dVal != 0.0)
					val = dVal + "t";
				break;
			case WEIGHT_PER_AXLE:
				if (dVal != 0.0)
					val = dVal + "t";
				break;
			case LENGTH:
			case WIDTH:
			case HEIGHT:
				// Sizes go through Core.formatValue with a second argument of 9, where speed uses
				// 3.
				if(dVal != 0.0)
					val = Core.formatValue(dVal, 9, 1, 1);
				break;
				
			default:
				break;
			}
			
			tv_value.setText(val);
		}
		break;
		default:
			break;
		}
		
		return v;
	}

}
