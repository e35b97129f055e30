package com.altevo.navigator.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.altevo.navigator_pro_truck.R;

/**
 * hudShown is static, so one flag covers every view that reads it.
 */
public class HUD extends LinearLayout {
	
	// true while the HUD is shown: set when it is activated, cleared when the menu resumes
	// ("HUD deactivated"); while set, the map scale and distance measuring are not drawn
	public static boolean hudShown;

	public HUD(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	

	/**
	 * Mirroring is on when the preference is unset.
	 */
	public static boolean isMirrored(Context context) {
		SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(context);
		return config.getBoolean(context.getString(R.string.cfg_nav_hud_mirrored), true);
	}
	

}
