package com.altevo.navigator.vehiclesmanager;

import android.content.Context;

import com.altevo.navigator_pro_truck.R;

/**
 * One row of the vehicle parameters list.
 */
public class VpItem
{
	public enum ItemType { TYPE, NAME, OPTIMIZATION, DIVIDER, CHECKED, NUMBER, OTHER }

	public ItemType type;
	public String caption;
	/** Checkbox rows: 0 u-turn, 1 hazardous material. */
	public int id;
	/** Number rows: the parameter shown. */
	public VehiclesProfile.TruckParameterType parameter = VehiclesProfile.TruckParameterType.NONE;

	/** A number row for a parameter, with its caption. */
	public static VpItem create(Context context, VehiclesProfile.TruckParameterType parameter)
	{
		VpItem it = new VpItem();
		it.type = ItemType.NUMBER;
		it.parameter = parameter;
		int caption;
		switch (parameter)
		{
			case GROSS_WEIGHT:		caption = R.string.link_params_grossWeight; break;
			case WEIGHT_PER_AXLE:	caption = R.string.link_params_weightPerAxle; break;
			case WIDTH:				caption = R.string.link_params_width; break;
			case LENGTH:			caption = R.string.link_params_length; break;
			case HEIGHT:			caption = R.string.link_params_height; break;
			default:				caption = R.string.vehicleproperties_max_speed; break;
		}
		it.caption = context.getString(caption);
		return it;
	}
}
