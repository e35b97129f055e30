package com.altevo.navigator.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.altevo.navigator_pro_truck.R;

/**
 * hudHidden is static, so one flag covers every view that reads it.
 */
public class HUD extends LinearLayout {
	
	// when set, the map scale and distance measuring are not drawn
	public static boolean hudHidden;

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
