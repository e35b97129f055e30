/*
 * Builds the speed warning threshold dialog from stored preferences: a spinner picks the threshold
 * type and a group of three radio buttons picks the value. prefs and kmph must be assigned before
 * the dialog is shown, because onCreate reads both. The spinner listener relabels the radio
 * buttons for the chosen type and unit, or hides the group for the first type. The positive button
 * hands the dialog to DialogClickHandler with code 10.
 */
package com.altevo.navigator.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator_pro_truck.R;

import unnamed.DialogClickHandler;

public class SpeedWarningDlg extends AlertDialog
{
	public static final int ZERO_VALUE = 0;

	public SharedPreferences prefs;
	public boolean kmph;

	public SpeedWarningDlg(Context context, int theme)
	{
		super(context, theme);

	} // of constructor

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		int defaultThreshold = 10;

		// Despite its name, drivingSide holds the threshold type string; the threshold itself is
		// stored as a String, so a non-numeric value makes Integer.valueOf throw.
		final String drivingSide = this.prefs.getString(getContext().getString(R.string.cfg_scout_threshold_type), "percentual");
		final int threshold = Integer.valueOf(this.prefs.getString(getContext().getString(R.string.cfg_scout_threshold), Integer.toString(defaultThreshold)));

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_speed_warning, null);

		final RadioGroup group = (RadioGroup)view.findViewById(R.id.speed_threshold_values_group);

		final Spinner spinner = (Spinner) view.findViewById(R.id.speed_threshold_type_spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
				R.array.speed_threshold_type_names, R.layout.lv_spinner);
		adapter.setDropDownViewResource(R.layout.lv_spinner_dropdown);
		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id)
			{
				String[] items;

				// Positions 1 and 3 use the same labels in both units; only the absolute types,
				// positions 2 and 4, switch between km/h and mph arrays. Each array needs at least
				// three entries, one per button.
				if (kmph)
				{
					if (position == 1)
						items = getContext().getResources().getStringArray(R.array.scout_speed_treshold_percentual_names);
					else
					if (position == 2)
						items = getContext().getResources().getStringArray(R.array.scout_speed_treshold_absolute_kmph_names);
					else
					if (position == 3)
						items = getContext().getResources().getStringArray(R.array.scout_speed_treshold_percentual_below_names);
					else
					if (position == 4)
						items = getContext().getResources().getStringArray(R.array.scout_speed_treshold_absolute_kmph_below_names);
					else
					{
						// Position 0 hides the group; any position above 4 returns without
						// changing anything.
						if (position == 0)
							group.setVisibility(View.GONE);
						return;
					}
				}
				else
				{
					if (position == 1)
						items = getContext().getResources().getStringArray(R.array.scout_speed_treshold_percentual_names);
					else
					if (position == 2)
						items = getContext().getResources().getStringArray(R.array.scout_speed_treshold_absolute_mph_names);
					else
					if (position == 3)
						items = getContext().getResources().getStringArray(R.array.scout_speed_treshold_percentual_below_names);
					else
					if (position == 4)
						items = getContext().getResources().getStringArray(R.array.scout_speed_treshold_absolute_mph_below_names);
					else
					{
						if (position == 0)
							group.setVisibility(View.GONE);
						return;
					}
				}

				RadioButton rv = (RadioButton)view.findViewById(R.id.speed_treshold_5_radiobutton);
				rv.setText(items[0]);

				rv = (RadioButton)view.findViewById(R.id.speed_treshold_10_radiobutton);
				rv.setText(items[1]);

				rv = (RadioButton)view.findViewById(R.id.speed_treshold_20_radiobutton);
				rv.setText(items[2]);

				group.setVisibility(View.VISIBLE);
			}

			@Override public void onNothingSelected(AdapterView<?> parent) { }
		});

		// Type to spinner position: exact 0, percentual 1, absolute 2, percentual_below 3,
		// absolute_below 4; any unknown string also selects 1.
		if (drivingSide.equals("exact"))
		{
			spinner.setSelection(0);
		}
		else
		if (drivingSide.equals("absolute"))
		{
			spinner.setSelection(2);
		}
		else
		if (drivingSide.equals("percentual_below"))
		{
			spinner.setSelection(3);
		}
		else
		if (drivingSide.equals("absolute_below"))
		{
			spinner.setSelection(4);
		}
		else
			spinner.setSelection(1);

		int currentThreshold = threshold;

		// For an absolute type shown in mph, the stored value is divided by 1.6093 and snapped to
		// the nearest of 5, 10 or 20, ties going to the larger. Example: stored 30 gives 18.64,
		// rounded 19, distances 14, 9 and 1, so 20; stored 16 gives 9.94, rounded 10, so 10.
		if (((!this.kmph) && (drivingSide.equals("absolute"))) ||
				((!this.kmph) && (drivingSide.equals("absolute_below"))))
		{
			currentThreshold = (int)Math.round((double)currentThreshold / 1.6093);

			int dOne = Math.abs(currentThreshold - 5);
			int dTwo = Math.abs(currentThreshold - 10);
			int dThree = Math.abs(currentThreshold - 20);

			if (dOne < Math.min(dTwo, dThree))
				currentThreshold = 5;
			else
			if (dTwo < dThree)
				currentThreshold = 10;
			else
				currentThreshold = 20;
		}

		// Without the conversion there is no snapping: any value other than 5 or 20, such as 15,
		// checks the 10 button.
		if (currentThreshold == 5)
			group.check(R.id.speed_treshold_5_radiobutton);
		else
		if (currentThreshold == 20)
			group.check(R.id.speed_treshold_20_radiobutton);
		else
			group.check(R.id.speed_treshold_10_radiobutton);


		// These are set before super.onCreate, which builds the dialog's content from them.
		setTitle(getContext().getResources().getString(R.string.pref_speed_threshold));
		setIcon(R.drawable.ic_alert_setup);
		setView(view);
		setButton(DialogInterface.BUTTON_POSITIVE, getContext().getResources().getString(android.R.string.ok), new DialogClickHandler(this, 10));

		super.onCreate(savedInstanceState);
	}
}
