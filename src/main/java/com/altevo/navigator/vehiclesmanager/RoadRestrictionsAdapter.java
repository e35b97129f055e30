/*
 * Builds and drives the settings list for one vehicle profile, with optional rows for the active
 * profile and routing mode, one switch row per road class and ferry type, and switch rows for
 * toll, charge and congestion-charge roads. The constructor fixes the row order once in the items
 * vector, and getView binds each row to a layout chosen by its item type. Row switches and dialogs
 * write straight into the shared profile, usually followed by saveProfiles, and then call
 * notifyDataSetChanged so every visible row is rebound from the updated profile. onItemClick opens
 * the editor dialog or picker that matches the tapped row.
 */
package com.altevo.navigator.vehiclesmanager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;

import com.altevo.navigator.Core;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator.utils.SingleChoiceIcoDlg;
import com.altevo.navigator_pro_truck.R;

import java.util.Vector;

/**
 * List adapter that is also the list's item-click listener, so taps and row rendering share the
 * same items and profile.
 */
public class RoadRestrictionsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
	/**
	 * Holds RrItem objects in display order. Positions passed to getView, getItem and onItemClick
	 * index straight into this vector.
	 */
	public final Vector items = new Vector(); ///< Adapter object items: divider, road class, road surface or routing mode.

	public final Context context;

	/**
	 * Read by every bind and click. Replaced with the singleton again after a different vehicle is
	 * chosen in the profile picker.
	 */
	public VehiclesProfile profile = null; ///< Current vehicle profile.

	/**
	 * Set when a road class row is tapped. The parameter dialog's callback reads it again when the
	 * user confirms.
	 */
	public VehiclesProfile.FunctionalRoadClass selectedRoadClass; ///< Selected road class (only one at the moment).

	@Override
	public final boolean areAllItemsEnabled () { return true; }

	@Override
	public final long getItemId (int position) { return position; }

	@Override
	public final boolean hasStableIds () { return true; }
	
	/** Returns view type of the item which uniquely identifies the type of its layout, based on the item type
	 * (see <code>ItemType</code>). */
	@Override
	public final int getItemViewType (int position)
	{
		// Maps item type ordinals to the five layout slots 0 to 4. Types that share a layout share
		// a slot, so a recycled view always has the holder tag its layout expects.
		RrItem currentItem = (RrItem)items.get (position);
		// item type ordinals
		switch (currentItem.type.ordinal())
		{
		case 1: // road class
			return 0;

		case 2:
		case 3:
		case 4: // toll and charges
			return 1;

		case 5: // divider
			return 3;

		case 6:
		case 7: // profile and routing mode
			return 2;

		case 8: // road surface
			return 4;

		default:
			return super.getItemViewType (position);
		}
	}

	/**
	 * Must match the number of distinct values getItemViewType returns (0 to 4). Otherwise the
	 * list could hand back a convertView inflated from a different layout.
	 */
	@Override
	public final int getViewTypeCount () { return 5; }

	/**
	 * Sets the text "bold style" or "normal style" to the given TextView.
	 * @param tv Target TextView.
	 * @param bold If <code>true</code> setup "bold style", otherwise "normal style".
	 */
	public static void setBoldText (TextView tv, boolean bold)
	{
		// The normal branch builds a non-bold typeface from the current one instead of passing the
		// style flag, because the current typeface may already be the bold one set earlier on a
		// reused view.
		if (bold)
			tv.setTypeface (tv.getTypeface(), Typeface.BOLD);
		else
			tv.setTypeface (Typeface.create(tv.getTypeface(), Typeface.NORMAL));
	}

	/** Tints the image with the theme accent color. */
	public final void tintAccent (ImageView v)
	{
		TypedValue tv = new TypedValue ();
		// Resolves the theme's accent color at call time. SRC_IN then repaints the image's opaque
		// pixels in that color and keeps its alpha.
		context.getTheme().resolveAttribute(R.attr.colorAccent, tv, true);
		v.setColorFilter (tv.data, PorterDuff.Mode.SRC_IN);
	}

	/** Highlights or unhighlights item view (background color). */
	public final void setHighlight (View v, boolean highlight)
	{
		// Enabled rows get the accent color at alpha 50 of 255. Other rows get black at alpha 15,
		// so every row has a defined background after reuse.
		if (highlight)
		{
			TypedValue tv = new TypedValue ();
			context.getTheme().resolveAttribute(R.attr.colorAccent, tv, true);
			v.setBackgroundColor(ColorUtils.setAlphaComponent(tv.data, 50));
		}
		else
		{
			// not highlighted (translucent black)
			v.setBackgroundColor(ColorUtils.setAlphaComponent(0xff000000, 15));
		}
	}

	/**
	 * Constructor.
	 * @param context Parent context.
	 * @param showProfileHeader If true the adapter fills items for vehicle profile and optimization mode.
	 */
	public RoadRestrictionsAdapter (FragmentActivity context, boolean showProfileHeader)
	{
		super();
		this.context = context;
		
		// Both the header rows and the switch rows read and write this shared singleton profile.
		profile = VehiclesProfile.getInstance();

		String[] headings;

		//Check if the the profile is not set to the active profile in the Vehicle profile list.
		if (showProfileHeader && !profile.getActiveProfileName().equals(VehiclesProfile.getInstance().getActiveProfileName()))
			profile.selectProfile(VehiclesProfile.getInstance().getActiveProfileName());
		
		// With the header, positions 0 and 1 are the profile and routing-mode rows, and the road
		// classes start at 2. Without it, the road classes start at 0.
		if (showProfileHeader)
		{
			// Profile title item.
			String str = context.getResources().getString(R.string.active_car_profile);
			RrItem item = new RrItem ();
			item.caption = str;
			item.type = RrItem.ItemType.PROFILE;
            items.add(item);

            // Optimization mode
            str = context.getResources().getString(R.string.vehicleproperties_optimization_mode);
            item = new RrItem ();
            item.caption = str;
            item.type = RrItem.ItemType.ROUTING_MODE;
            items.add(item);
		}

        Resources res = context.getResources();
		// Road class items.
        headings = res.getStringArray(R.array.roadrestrictions_roadtypes);

        // Entry i is paired with a fixed class. For example, i = 3 gives the SecondaryRoad row
        // with caption headings[3].
        int i = 0, size = 8;
        VehiclesProfile.FunctionalRoadClass roadClass;
        String caption;
		while (i < size)
		{
            caption = headings[i];

            // Maps the resource index to the functional road class.
            if (i == 0)
                roadClass = VehiclesProfile.FunctionalRoadClass.Motorway;
            else if (i == 1)
                roadClass = VehiclesProfile.FunctionalRoadClass.MajorRoad;
            else if (i == 2)
                roadClass = VehiclesProfile.FunctionalRoadClass.OtherMajorRoad;
            else if (i == 3)
                roadClass = VehiclesProfile.FunctionalRoadClass.SecondaryRoad;
            else if (i == 4)
                roadClass = VehiclesProfile.FunctionalRoadClass.LocalConnectingRoad;
            else if (i == 5)
                roadClass = VehiclesProfile.FunctionalRoadClass.LocalRoadOfHighImportance;
            else if (i == 6)
                roadClass = VehiclesProfile.FunctionalRoadClass.LocalRoad;
            else if (i == 7)
                roadClass = VehiclesProfile.FunctionalRoadClass.LocalRoadOfMinorImportance;
            else
                roadClass = VehiclesProfile.FunctionalRoadClass.OtherRoad;

            // Road class rows keep both the caption and the class, so the bind and the click can
            // look up that class's parameters in the profile.
            items.add(RrItem.createRoadClassItem(caption, roadClass));

			i++;
		}

        // Other
        items.add(RrItem.createRoadClassItem(headings[size+2], VehiclesProfile.FunctionalRoadClass.OtherRoad));
        // Boat ferry
        items.add(RrItem.createRoadClassItem(headings[size], VehiclesProfile.FunctionalRoadClass.BoatFerry));
        // Train ferry
        items.add(RrItem.createRoadClassItem(headings[size+1], VehiclesProfile.FunctionalRoadClass.TrainFerry));

		// toll
		String str = context.getResources().getString(R.string.roadrestrictions_tollroad);
        // Toll, charge and congestion-charge rows carry only a caption and a type. Their state is
        // read from the profile's avoid flags when they are bound.
        RrItem item;
        item = new RrItem ();
        item.caption = str;
        item.type = RrItem.ItemType.TOLL;
        items.add(item);
		
		// charge
		str = context.getResources().getString(R.string.roadrestrictions_chargeroad);
        item = new RrItem ();
        item.caption = str;
        item.type = RrItem.ItemType.CHARGE;
        items.add(item);

		// congestion charge
		str = context.getResources().getString(R.string.roadrestrictions_congesdtioncharge);
        item = new RrItem ();
        item.caption = str;
        item.type = RrItem.ItemType.CONGESTIONCHARGE;
        items.add(item);
	
		// Tells an already attached list to redraw after the items are filled.
		notifyDataSetChanged();
	}

    @Override
	public final int getCount ()
	{
		return items.size ();
    }

	
	@Override
	public final Object getItem (int position)
	{
		return items.get (position);
	}
	
	@Override
	public final View getView (int position, View convertView, ViewGroup parent)
    {
        final Context context = this.context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);

        // Chooses the layout from the item type ordinal, using the same grouping as
        // getItemViewType.
        final RrItem currentItem = (RrItem)items.get (position);
        if (currentItem != null)
		{
			switch (currentItem.type.ordinal())
			{
			case 5: // divider
			{
				View v;
                DividerViewHolder dividerHolder;
				// Each layout stores its holder under its own tag id. A recycled view is reused as
				// is and only rebound with the current item's data.
				if (convertView == null)
				{
					v = inflater.inflate (R.layout.lv_divider, null, true);

					dividerHolder = new DividerViewHolder ();
					dividerHolder.caption = v.findViewById (R.id.caption);

					v.setTag (R.id.rra_divider, dividerHolder);
				}
				else
				{
					v = convertView;
					dividerHolder = (DividerViewHolder)v.getTag (R.id.rra_divider);
				}

				dividerHolder.caption.setText (currentItem.caption);

				return v;
			}

			case 6:
			case 7: // profile and routing mode
			{
				View v;
				SimpleViewHolder simpleHolder;
				if (convertView == null)
				{
					v = inflater.inflate (R.layout.lv_simple_text, null, true);

					simpleHolder = new SimpleViewHolder ();
					simpleHolder.caption = v.findViewById (R.id.caption);
					simpleHolder.type = v.findViewById (R.id.type);
					simpleHolder.image = v.findViewById (R.id.image);

					v.setTag (R.id.rra_simple, simpleHolder);
				}
				else
				{
					v = convertView;
					simpleHolder = (SimpleViewHolder)v.getTag (R.id.rra_simple);
				}

				// The big caption shows the live value, either the active profile name or the mode
				// name. The small type line shows the row's fixed label.
				simpleHolder.caption.setText(currentItem.type == RrItem.ItemType.PROFILE ? profile.getActiveProfileName() : profile.getOptimizationModeName(context));

				simpleHolder.type.setText(currentItem.caption);

				Drawable image;
				if (currentItem.type == RrItem.ItemType.PROFILE)
				{
					// The profile row's icon follows the vehicle type of the active profile.
					image = context.getResources().getDrawable(Vehicles.getVehicleIconRes(profile.getVehicleType()));
				}
				else
				{
					Resources res = context.getResources();
					int val;
					// optimization mode ordinals
					switch (profile.getOptimizationMode().ordinal())
					{
						// Optimization mode ordinals are grouped in pairs onto three icons. For
						// example, ordinals 2 and 5 both show the fast-clock icon, and any other
						// ordinal shows the empty drawable.
						case 1:
						case 4:
							val = R.drawable.ic_shortest_black_48dp;
							break;
						case 2:
						case 5:
							val = R.drawable.ic_clock_fast_black_48dp;
							break;
						case 3:
						case 6:
							val = R.drawable.ic_toll_black_48dp;
							break;
						default:
							val = R.drawable.empty;
							break;
					}
					image = res.getDrawable(val);
				}
				// The icon is tinted with the foreground attribute resolved from the map
				// activity's theme, not from this adapter's context.
				TypedValue tv = new TypedValue ();
				MapActivity.instance.getTheme().resolveAttribute (R.attr.foreground, tv, true);
				image.setColorFilter (tv.data, PorterDuff.Mode.SRC_IN);
				simpleHolder.image.setImageDrawable(image);

				return v;
			}

			case 2:
			case 3:
			case 4: // toll and charges
			{
				final View v;
                final CheckedItemViewHolder cViewHolder;
				if (convertView == null)
				{
					v = inflater.inflate (R.layout.lv_checked_item_right, null, true);

					cViewHolder = new CheckedItemViewHolder ();
					cViewHolder.caption = v.findViewById (R.id.caption);
					cViewHolder.check = v.findViewById (R.id.check);

					v.setTag (R.id.rra_checked, cViewHolder);
				}
				else
				{
					v = convertView;
					cViewHolder = (CheckedItemViewHolder)v.getTag (R.id.rra_checked);
				}

				cViewHolder.caption.setText (currentItem.caption);
				// Clears the listener left over from the view's previous item before calling
				// setChecked. Otherwise binding a reused view would fire the old callback and
				// write into another row's setting.
				cViewHolder.check.setOnCheckedChangeListener (null);

				switch (currentItem.type.ordinal())
				{
				// The switch shows "allowed", which is the inverse of the avoid flag. If
				// avoidTollRoads is true, the switch is off, the row is not highlighted and the
				// caption is normal weight.
				case 2:
					cViewHolder.check.setChecked (!profile.avoidTollRoads());
					setHighlight (v, !profile.avoidTollRoads());
					setBoldText (cViewHolder.caption, !profile.avoidTollRoads());
					cViewHolder.check.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener () {
						@Override
						public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
							// Stores the inverted switch state, persists it, and updates this
							// row's look directly without redrawing the whole list.
							profile.setAvoidTollRoads(!isChecked);
							profile.saveProfiles();
							setHighlight (v, isChecked);
							setBoldText (cViewHolder.caption, isChecked);
						}
					});
					break;

				case 3:
					cViewHolder.check.setChecked (!profile.avoidChargeRoads());
					setHighlight (v, !profile.avoidChargeRoads());
					setBoldText (cViewHolder.caption, !profile.avoidChargeRoads());
					cViewHolder.check.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener ()
					{
						@Override
						public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
						{
							profile.setAvoidChargeRoads(!isChecked);
							profile.saveProfiles();
							setHighlight (v, isChecked);
							setBoldText (cViewHolder.caption, isChecked);
						}
					});
					break;

				case 4:
					cViewHolder.check.setChecked (!profile.avoidCongestionCharge());
					setHighlight (v, !profile.avoidCongestionCharge());
					setBoldText (cViewHolder.caption, !profile.avoidCongestionCharge());
					cViewHolder.check.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener () {
						@Override
						public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
							profile.setAvoidCongestionCharge(!isChecked);
							profile.saveProfiles();
							setHighlight (v, isChecked);
							setBoldText (cViewHolder.caption, isChecked);
						}
					});
					break;
				}

				return v;
			}

			case 8: // road surface
			{
				View v;
				if (convertView == null)
				{
					// The surface row only opens a dialog when tapped. Its switch is hidden, and
					// its caption is set when the view is inflated.
					v = inflater.inflate (R.layout.lv_checked_item_right, null, true);

                    CheckedItemViewHolder crrHolder = new CheckedItemViewHolder();
					crrHolder.caption = v.findViewById (R.id.caption);
					crrHolder.caption.setText(currentItem.caption);

					crrHolder.check = v.findViewById (R.id.check);
					crrHolder.check.setVisibility (View.INVISIBLE);

					v.setTag (R.id.rra_surface, crrHolder);
				}
				else
				{
					v = convertView;

					CheckedItemViewHolder crrHolder = (CheckedItemViewHolder)v.getTag (R.id.rra_surface);
				}
				return v;
			}

			case 1: // road class
			{
				View v;
                RoadClassViewHolder roadClassHolder;
				if (convertView == null)
				{
					v = inflater.inflate (R.layout.lv_roadclass_item, null, true);

					roadClassHolder = new RoadClassViewHolder ();
					roadClassHolder.caption = v.findViewById (R.id.caption);
					roadClassHolder.check = v.findViewById (R.id.check);
					
					// Converts 4 dp to pixels, rounding to nearest, and adds it to the switch's
					// left padding. At density 2.0 that is (int)(8 + 0.5) = 8 px. This runs only
					// on inflate, so reuse does not add it again.
					final float d = context.getResources().getDisplayMetrics().density;
					roadClassHolder.check.setPadding((int)(d * 4 + 0.5f) + roadClassHolder.check.getPaddingLeft(), roadClassHolder.check.getPaddingTop(), roadClassHolder.check.getPaddingRight(), roadClassHolder.check.getPaddingBottom());
					roadClassHolder.warning = v.findViewById (R.id.warning);
					
					roadClassHolder.details = v.findViewById (R.id.details);
					roadClassHolder.urban = v.findViewById (R.id.urban);
					roadClassHolder.extraurban = v.findViewById (R.id.extraurban);
					roadClassHolder.preference = v.findViewById (R.id.preference);

					roadClassHolder.extraurbanIcon = v.findViewById (R.id.exurbIv);
					roadClassHolder.urbanIcon = v.findViewById (R.id.urbIv);
					roadClassHolder.preferenceIcon = v.findViewById (R.id.prefIv);

					v.setTag (R.id.rra_roadclass, roadClassHolder);
				}
				else
				{
					v = convertView;					
					roadClassHolder = (RoadClassViewHolder)v.getTag (R.id.rra_roadclass);
				}

                // The sign of preference is the enabled flag. A value of zero or more means the
                // class is allowed, and the details strip shows its urban and extra-urban speeds
                // and the preference.
                final RoadClassParameters rc = profile.getRoadClassParameters(currentItem.roadClass);
                final VehiclesProfile.FunctionalRoadClass roadClass = currentItem.roadClass;

				roadClassHolder.caption.setText(currentItem.caption);
				roadClassHolder.warning.setVisibility(View.GONE);

				if (rc.preference >= 0)
				{
					roadClassHolder.check.setChecked (true);
					roadClassHolder.details.setVisibility(View.VISIBLE);

					setBoldText(roadClassHolder.caption, true);

					roadClassHolder.urban.setText (Core.formatSpeed(rc.urbanSpeed, 3, 0)[0]);
					roadClassHolder.extraurban.setText(Core.formatSpeed(rc.extraUrbanSpeed, 3, 0)[0]);
					roadClassHolder.preference.setText(String.valueOf(rc.preference));

					setHighlight(v, true);
					tintAccent(roadClassHolder.extraurbanIcon);
					tintAccent(roadClassHolder.urbanIcon);
					tintAccent(roadClassHolder.preferenceIcon);

					// The other-road class shows an extra warning line, but only while it is
					// enabled.
					if (currentItem.roadClass.equals(VehiclesProfile.FunctionalRoadClass.OtherRoad))
                        roadClassHolder.warning.setVisibility(View.VISIBLE);
				}
				else
				{
					roadClassHolder.details.setVisibility(View.GONE);

					setBoldText(roadClassHolder.caption, false);

					roadClassHolder.check.setChecked(false);
					setHighlight(v, false);
				}

				// Uses a click listener instead of a checked-change listener, so only user taps
				// reach this code, not the setChecked calls made during binding.
				roadClassHolder.check.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick (View v)
					{
						SwitchCompat sc = (SwitchCompat)v;
						boolean checked = sc.isChecked();
						// Enabling restores the magnitude and disabling negates it, so the
						// preference survives a round trip. For example, 3 becomes -3 when
						// switched off and 3 again when switched back on.
						if (checked)
						{
							if (roadClass.equals(VehiclesProfile.FunctionalRoadClass.OtherRoad))
							{
								// The switch is turned back off before the confirm dialog opens.
								// Only a "yes" enables the class. The refresh then rebinds the row
								// as checked, and dismissing the dialog leaves the class disabled.
								sc.setChecked(false);
								CommonDlgs.createYesNoDialogByRes(context,
										R.string.warning_caption,
										R.string.other_roads_warning,
										new DialogInterface.OnClickListener ()
								{
									@Override
									public void onClick (DialogInterface dialog, int which)
									{
										// Same re-enable, save and refresh steps as the plain
										// branch below, run only after the user confirms.
										if (rc.preference < 0)
											rc.preference = -rc.preference;
										profile.setRoadClassParameters(roadClass, rc);
										profile.saveProfiles();
										notifyDataSetChanged();
									}
								}).show();
							}
							else
							{
								if (rc.preference < 0)
									rc.preference = -rc.preference;
								profile.setRoadClassParameters(roadClass, rc);
								profile.saveProfiles();
								notifyDataSetChanged();
							}
						}
						else
						{
							if (rc.preference > 0)
								rc.preference = -rc.preference;
							profile.setRoadClassParameters(roadClass, rc);
							profile.saveProfiles();
							notifyDataSetChanged();
						}
					}
				});

				return v;
			}
			}
		}

		// Reached for a null item or an unhandled type ordinal, and returns the recycled view
		// unchanged.
		return convertView;
	}

	
	@Override
	public final void onItemClick (AdapterView parent, View view, int position, long id)
	{
		RrItem item = (RrItem)items.get (position);
		final Context context = this.context;
		VehiclesProfile p = profile;

		switch (item.type.ordinal())
		{
		case 1: // road class
			selectedRoadClass = item.roadClass;
			final RoadClassParameters rc = p.getRoadClassParameters(selectedRoadClass);
			// A negative preference marks a disabled class. Its parameters are not editable until
			// the row's switch is turned on, so only a toast is shown.
			if (rc.preference < 0)
			{
				Toast.makeText(context, context.getResources().getText(R.string.roadrestrictions_disabled_warning), Toast.LENGTH_SHORT).show();
				return;
			}

			RoadClassParametersDialog d = new RoadClassParametersDialog(context, 0);
			d.profile = p;
			d.roadClass = rc;
			// The dialog returns new parameters, which are stored under the currently selected
			// class, saved, and then redrawn through the list refresh.
			d.listener = new RoadClassParametersDialog.onButtonPressed()
			{
				@Override
				public void onParametersChanged (RoadClassParameters parameters)
				{
					profile.setRoadClassParameters(selectedRoadClass, parameters);
					profile.saveProfiles();
					notifyDataSetChanged();
				}
			};
			d.setTitle(item.caption);
			d.show ();
			break;
			
		case 7: // routing mode
			VehiclesProfile.OptimizationMode mode = p.getOptimizationMode();
			// The picker opens with the current mode preselected. Choosing a mode writes it to the
			// profile and refreshes so the mode row shows its new name and icon.
			new OptimizationTypePicker(context, mode, new OptimizationTypePicker.onButtonPressed()
			{
				@Override
				public void onOptimizationChosen (VehiclesProfile.OptimizationMode selectedMode)
				{
					profile.setOptimizationMode(selectedMode);
					// The list is refreshed so the mode row shows the new name and icon.
					notifyDataSetChanged();
				}
			});
			break;
		
		case 6: // profile
			// Builds the picker entries in vehicle index order, so a chosen position maps back to
			// the same index in vehiclesTmp.
			final String profilename = VehiclesProfile.getInstance().getActiveProfileName();
			final Vehicles vehiclesTmp = VehiclesProfile.getInstance().getVehicles(context);

			final Vector<SingleChoiceIcoDlg.TextAndIcon> vehiclesss = new Vector<>();
			// Stays at -1 when no vehicle title matches the active profile name. If titles repeat,
			// the last match wins, because names are compared without regard to case.
			int selectedIndex = -1;
			Vehicles.VehicleParams params;
			int iconres;
			for (int i = 0; i < vehiclesTmp.getVehicleCount(); i++)
			{
				params = vehiclesTmp.getVehicleParams(i);
				if (params.title.equalsIgnoreCase(profilename))
					selectedIndex = i;
				iconres = Vehicles.getVehicleIconRes(params.type);
				vehiclesss.add(new SingleChoiceIcoDlg.TextAndIcon(params.title, iconres));
			}

			String str = context.getResources().getString(R.string.active_car_profile);
			SingleChoiceIcoDlg dlg = new SingleChoiceIcoDlg(context, str, vehiclesss, selectedIndex, new SingleChoiceIcoDlg.onButtonPressed()
			{
				@Override
				public void onItemChosen (int which)
				{
					// Ignores positions outside the built list before selecting the vehicle with
					// that index's title and refreshing every row.
					if ((which >= 0) && (which < vehiclesss.size()) && (vehiclesss.get(which) != null))
					{
						VehiclesProfile.getInstance().selectProfile(vehiclesTmp.getVehicleParams(which).title);
						profile = VehiclesProfile.getInstance();
						notifyDataSetChanged();
					}
				}
			});
			dlg.show();
			break;
			
		case 8: // road surface
			final String[] surfaces = context.getResources().getStringArray(R.array.roadrestrictions_roadsurface);
			final String[] surfaceAlias = context.getResources().getStringArray(R.array.roadrestrictions_roadsurface_value);
			// The display names and the stored aliases are parallel arrays. Each index pairs a
			// surface name with the alias the profile checks, and the initial ticks come from the
			// alias array.
			final boolean[] c = new boolean[surfaceAlias.length];
			for (int i = 0; i < surfaceAlias.length; i++)
				c[i] = p.isSurfaceEnabled(surfaceAlias[i]);

			AlertDialog.Builder adb = new AlertDialog.Builder(context);
			adb.setTitle(context.getString(R.string.roadrestrictions_surface));
			// Each tick is written to the profile as soon as it is toggled. The OK button has no
			// listener and only closes the dialog.
			adb.setMultiChoiceItems(surfaces, c, new DialogInterface.OnMultiChoiceClickListener()
			{
				public void onClick (DialogInterface dialog, int whichButton, boolean isChecked)
				{
					profile.setSurfaceEnabled(surfaceAlias[whichButton], isChecked);
				}
			});
			adb.setPositiveButton (context.getString(android.R.string.ok), null);
	        adb.show();
			break;

		default:
			return;
		}
	}

    /** Holds views for a list view item. */
	public static class CheckedItemViewHolder
	{
		/**
		 * Views for the toll, charge, congestion-charge and surface rows, which share the
		 * right-aligned switch layout.
		 */
		public TextView caption;
		public SwitchCompat check;
	}

    /** Holds views for a list view item. */
	public static class RoadClassViewHolder
	{
		/**
		 * The warning line is shown only for the other-road class. The three value fields are
		 * filled only while the class is enabled.
		 */
		public TextView warning, 
				caption, 
				urban, 
				extraurban, 
				preference;
		public ImageView extraurbanIcon,
				urbanIcon,
				preferenceIcon;
		public SwitchCompat check;
		/**
		 * Container for the speed and preference values. It is hidden while the class is disabled.
		 */
		public RelativeLayout details;
	}

	/** Holds views for a list view item. */
	public static class DividerViewHolder
	{
		/**
		 * Caption of a divider row.
		 */
		public TextView caption;
	}

    /** Holds views for a list view item. */
	public static class SimpleViewHolder
	{
		/**
		 * The caption shows the live profile name or mode name, and type shows the row's fixed
		 * label.
		 */
		public TextView caption;
		public TextView type;
		public ImageView image;
	}
}
