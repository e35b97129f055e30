package com.altevo.navigator.vehiclesmanager;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks for one vehicle or link parameter. With a unit system (1 metric, 2 and 3 imperial) the value
 * is shown and typed in those units and stored in the active vehicle profile in metric units (km/h,
 * t, m), then OK.onOk() runs; with -1 the text typed is handed to the TruckProfileListener as is.
 */
public class ValuesWithUnitsInputBox
{
	public interface OK
	{
		void onOk();
	}

	public interface TruckProfileListener
	{
		void ok(String parameterValue, VehiclesProfile.TruckParameterType type);
		void cancel();
	}

	public final int unitSystem;
	public final Context context;
	public final OK okListener;
	public final TruckProfileListener truckProfileListener;

	public ValuesWithUnitsInputBox(int unitSystem, Context context, OK listener)
	{
		this.unitSystem = unitSystem;
		this.context = context;
		this.okListener = listener;
		this.truckProfileListener = null;
	}

	public ValuesWithUnitsInputBox(int unitSystem, Context context, TruckProfileListener listener)
	{
		this.unitSystem = unitSystem;
		this.context = context;
		this.okListener = null;
		this.truckProfileListener = listener;
	}

	/** Factor from the shown unit to the stored metric unit. */
	public double toMetric(VehiclesProfile.TruckParameterType type)
	{
		if (unitSystem == 2 || unitSystem == 3)
		{
			if (type == VehiclesProfile.TruckParameterType.SPEED)
				return 1.609344;
			if (type == VehiclesProfile.TruckParameterType.WIDTH || type == VehiclesProfile.TruckParameterType.LENGTH
					|| type == VehiclesProfile.TruckParameterType.HEIGHT)
				return 0.3048;
		}
		return 1;
	}

	public String unitName(VehiclesProfile.TruckParameterType type)
	{
		boolean imperial = unitSystem == 2 || unitSystem == 3;
		switch (type)
		{
			case SPEED:				return imperial ? "mph" : "km/h";
			case GROSS_WEIGHT:
			case WEIGHT_PER_AXLE:	return "t";
			case WIDTH:
			case LENGTH:
			case HEIGHT:			return imperial ? "ft" : "m";
			default:				return "";
		}
	}

	public void showInputDialog(String caption, final VehiclesProfile.TruckParameterType type, double value)
	{
		final EditText input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		final double factor = toMetric(type);
		if (value > 0)
		{
			double shown = Math.round(value / factor * 100) / 100.0;
			input.setText(shown == Math.rint(shown) ? Long.toString((long) shown) : Double.toString(shown));
		}
		input.selectAll();

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(caption);
		if (unitSystem != -1)
			builder.setMessage(unitName(type));
		builder.setView(input);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String text = input.getText().toString().trim();
				if (truckProfileListener != null)
				{
					truckProfileListener.ok(text, type);
					return;
				}
				double v;
				try
				{
					v = Double.parseDouble(text.replace(',', '.')) * factor;
				}
				catch (NumberFormatException e)
				{
					// An empty box clears the value: no limit, or the type's default speed.
					v = type == VehiclesProfile.TruckParameterType.SPEED ? -1 : 0;
				}
				VehiclesProfile.getInstance().setTruckParameter(type, v);
				if (okListener != null)
					okListener.onOk();
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (truckProfileListener != null)
					truckProfileListener.cancel();
			}
		});
		builder.show();
	}
}
