/*
 * Shows a long toast asking the user to calibrate the compass, built from the calibration message
 * and the settings, orientation and compass-calibration string resources with "\n" and "/"
 * separators; MapModeManager posts it to the UI thread through runOnUiThread.
 */
package com.altevo.navigator.map;

import android.content.Context;
import android.widget.Toast;

import com.altevo.navigator_pro_truck.R;

import unnamed.StringUtils;

class CompassCalibrationToast implements Runnable
{
	private final Context context;
	
	CompassCalibrationToast(Context ctx)
	{
		context = ctx;
	}
	
	@Override
	public final void run()
	{
		Toast.makeText(context,
				StringUtils.withSeparator(StringUtils.withSeparator(StringUtils.startBuilder(context.getString(R.string.msg_compass_calibration),
						"\n").append(context.getString(R.string.menu_settings)).toString(), "/")
						.append(context.getString(R.string.pref_orientation)).toString(), "/")
						.append(context.getString(R.string.pref_compass_calibration)).toString(), Toast.LENGTH_LONG).show();
	}
}
