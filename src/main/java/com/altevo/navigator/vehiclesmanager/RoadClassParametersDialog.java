/*
 * Edits one road class's urban and extra-urban speeds, preference weight and speed-restriction
 * flag, and writes the values back into the same RoadClassParameters object on OK. Callers must
 * set roadClass and profile before showing the dialog, because onCreate reads both. The listener
 * is optional and is told only after the object has been updated. Speeds are shown and picked in
 * the app's display unit and converted when OK is pressed.
 */
package com.altevo.navigator.vehiclesmanager;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.altevo.navigator.Core;
import com.altevo.navigator_pro_truck.R;

public class RoadClassParametersDialog extends AlertDialog
{
	public static final int DEFAULT_VALUE = 0;

	/**
	 * Edited in place: OK overwrites its fields, so the caller's object changes even when no
	 * listener is set.
	 */
	public RoadClassParameters roadClass;

	public VehiclesProfile profile;
	public interface onButtonPressed
	{
		void onParametersChanged(RoadClassParameters parameters);
	}
	public onButtonPressed listener;
	public NumberPicker extraUrbanSpeedPicker;
	public NumberPicker urbanSpeedPicker;
	public String speedUnit;
	public NumberPicker preferenceValuePicker;
	public SwitchCompat speedRestrictionsSwitch;

	/**
	 * Constructor method
	 *
	 * @param context Activity context.
	 */
	public RoadClassParametersDialog(Context context, int themeResId)
	{
		super(context, themeResId);
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setIcon(R.drawable.ic_alert_setup);

		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.dialog_roadclass_details_maximized, null, false);

		extraUrbanSpeedPicker = root.findViewById(R.id.extra_urban_speed);
		// The upper bound is the vehicle type's maximum speed, passed through formatSpeed; element
		// 0 of its result is parsed as the number, and element 1 is the unit label.
		extraUrbanSpeedPicker.setMaxValue(Integer.parseInt(Core.formatSpeed(VehiclesProfile.maxSpeedFor(profile.getVehicleType()), 3, 0)[0]));
		extraUrbanSpeedPicker.setValue(Integer.parseInt(Core.formatSpeed(roadClass.extraUrbanSpeed, 3, 0)[0]));

		urbanSpeedPicker = root.findViewById(R.id.urban_speed);
		urbanSpeedPicker.setMaxValue(Integer.parseInt(Core.formatSpeed(VehiclesProfile.maxSpeedFor(profile.getVehicleType()), 3, 0)[0]));
		urbanSpeedPicker.setValue(Integer.parseInt(Core.formatSpeed(roadClass.urbanSpeed, 3, 0)[0]));

		// Zero is formatted only to learn the unit label, which is shown beside both pickers and
		// checked on OK.
		speedUnit = Core.formatSpeed(0.0, 3, 0)[1];
		TextView units = root.findViewById(R.id.extra_urban_speed_unit);
		units.setText(speedUnit);
		units = root.findViewById(R.id.urban_speed_unit);
		units.setText(speedUnit);

		preferenceValuePicker = root.findViewById(R.id.preference_value);
		// Preference runs from the picker's minimum, 0 by default, up to 100.
		preferenceValuePicker.setMaxValue(100);
		preferenceValuePicker.setValue(roadClass.preference);

		speedRestrictionsSwitch = root.findViewById(R.id.use_speed_restrictions);
		speedRestrictionsSwitch.setChecked(roadClass.useSpeedRestrictions);

		setView(root);

		setButton(DialogInterface.BUTTON_POSITIVE, getContext().getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The pickers show the speed units of the app; the profile keeps km/h.
				double toKmh = speedUnit.equals("mph") ? 1.609344 : 1;
				// For example, 50 on the picker with mph gives 50 × 1.609344 = 80.4672 km/h; any
				// other unit label is taken as km/h and left unchanged.
				roadClass.urbanSpeed = urbanSpeedPicker.getValue() * toKmh;
				roadClass.extraUrbanSpeed = extraUrbanSpeedPicker.getValue() * toKmh;
				roadClass.preference = preferenceValuePicker.getValue();
				roadClass.useSpeedRestrictions = speedRestrictionsSwitch.isChecked();
				dialog.dismiss();
				if (listener != null)
					listener.onParametersChanged(roadClass);
			}
		});

		// The content and button are set first because super.onCreate installs them into the
		// dialog.
		super.onCreate(savedInstanceState);
	}
}
