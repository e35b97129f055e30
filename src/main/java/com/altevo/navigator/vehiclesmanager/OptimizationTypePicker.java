/*
 * Shows a single-choice list of route optimization options as soon as it is constructed, with the
 * current mode preselected, and reports the picked mode through a callback. Four list positions
 * are used: 0 BALANCED, 1 SPEED, 2 RANDOM and 3 PRIORITY_AVOID_FREEWAYS. Several modes map onto
 * one position, so a pick reports that position's mode, not necessarily the mode that was passed
 * in.
 */
package com.altevo.navigator.vehiclesmanager;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator_pro_truck.R;

public class OptimizationTypePicker
{
	public interface onButtonPressed
	{
		void onOptimizationChosen(VehiclesProfile.OptimizationMode mode);
	}
	public final onButtonPressed listener;

	public OptimizationTypePicker(Context context, VehiclesProfile.OptimizationMode mode, onButtonPressed listener)
	{
		this.listener = listener;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		CharSequence title = context.getResources().getText(R.string.vehicleproperties_optimization_mode);
		builder.setTitle(title);

		// Enum ordinals 2 and 5 select item 1, ordinals 3 and 6 select item 2, PRIORITY_AVOID_FREEWAYS
		// selects item 3, and everything else selects item 0.
		int selectedOption = 0;

		switch(mode.ordinal())
		{
			case 2:
			case 5:
				selectedOption = 1;
				break;

			case 3:
			case 6:
				selectedOption = 2;
				break;
		}

		// Checked after the switch, so it overrides whatever position the ordinal produced.
		if (mode == VehiclesProfile.OptimizationMode.PRIORITY_AVOID_FREEWAYS)
			selectedOption = 3;

		DialogInterface.OnClickListener optionListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dlg, int which)
			{
				// Tapping any item, even the preselected one, closes the list and reports a mode;
				// closing without a pick reports nothing.
				dlg.dismiss();

				// Map the chosen item back to an optimization mode
				VehiclesProfile.OptimizationMode optimizationMode = VehiclesProfile.OptimizationMode.BALANCED;
				switch (which)
				{
					case 1:
						optimizationMode = VehiclesProfile.OptimizationMode.SPEED;
						break;

					case 2:
						optimizationMode = VehiclesProfile.OptimizationMode.RANDOM;
						break;

					case 3:
						optimizationMode = VehiclesProfile.OptimizationMode.PRIORITY_AVOID_FREEWAYS;
						break;
				}

				OptimizationTypePicker.this.listener.onOptimizationChosen(optimizationMode);
			}
		};
		// The item texts come from a resource array whose order must match the positions used
		// above.
		builder.setSingleChoiceItems(context.getResources().getTextArray(R.array.vehicleproperties_optimizations), selectedOption, optionListener);
		builder.show();
	}

}
