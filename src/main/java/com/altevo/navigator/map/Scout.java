/*
 * Holds the scout warning state in static fields that ScoutView reads, and plays the matching
 * warning sounds. refresh compares the current navigation status with the last one seen. On a
 * change, it clears the alarm, resets level and distance, and reloads the alarm settings from
 * default shared preferences. setLevel records a level and plays its sound unless that level is
 * switched off in preferences. playSound stays silent unless the last refresh saw navigation
 * running and audio alarms are on.
 */
package com.altevo.navigator.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.SoundsPlayer;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator_pro_truck.R;

public class Scout {

	public static boolean audioAlarm;
	public static boolean lastNavigating;
	/**
	 * A value of -1 after a reset means there is no distance to show; ScoutView draws no ring for
	 * -1 or 0.
	 */
	public static int distance;
	public static boolean graphicalAlarm;
	public static boolean intrusiveAlarm;
	// distance level: 0 = 100, 1 = 500, 2 = 1000, 3 = none
	public static int level;

	/**
	 * Cleared on every navigation status change; ScoutView uses it to decide whether the distance
	 * ring blinks.
	 */
	public static boolean alarmPending;

	/**
	 * setLevel indexes this as level + 1, so it never picks index 0; loudSoundPaths has the same
	 * order and replaces this list when intrusiveAlarm is set.
	 */
	public final static String[] soundPaths = {
			"warningsounds/scout_default.wav",
			"warningsounds/scout_100.wav",
			"warningsounds/scout_500.wav",
			"warningsounds/scout_1000.wav",
	};

	public final static String[] loudSoundPaths = {
			"warningsounds/scout_loud_default.wav",
			"warningsounds/scout_loud_100.wav",
			"warningsounds/scout_loud_500.wav",
			"warningsounds/scout_loud_1000.wav",
	};

	public static boolean refresh(Context context) {
		boolean navigating = NavigationStatus.isNavigating(false);
		if(lastNavigating != navigating) {
			Scout.alarmPending = false;
			// Level 3 plays no sound, so this reset stays silent even though lastNavigating still
			// holds the old status.
			Scout.setLevel (3);
			Scout.distance = -1;

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			audioAlarm = prefs.getBoolean(context.getString(R.string.cfg_scout_audio_alarm), true);
			graphicalAlarm = prefs.getBoolean(context.getString(R.string.cfg_scout_graphical_alarm), true);
			intrusiveAlarm = prefs.getBoolean(context.getString(R.string.cfg_scout_intrusive), false);

			lastNavigating = navigating;
		}
		return navigating;
	}

	public static boolean isLevelEnabled(String level) {
		// The preference key is built from the level's distance text, and a level counts as
		// enabled when no value is stored.
		return PreferenceManager.getDefaultSharedPreferences(NavigatorApplication.instance).getBoolean("/SCOUT/Levels/" + level, true);
	}

	public static void playSound(int soundOffset) {
		if(!lastNavigating || !audioAlarm) {
			return;
		}
	   	SoundsPlayer.jniPlayWAV(NavigatorApplication.instance.getPaths().dataDir + "/" + (intrusiveAlarm ? loudSoundPaths : soundPaths)[soundOffset]);
	}

	public static void setLevel(int level) {
		Scout.level = level;
		// Example: level 1 with the "500" preference on plays index 2, scout_500.wav, or its loud
		// twin; level 3 is stored but never sounds.
		if((level == 0 && !isLevelEnabled("100")) ||
				(level == 1 && !isLevelEnabled("500")) ||
				(level == 2 && !isLevelEnabled("1000"))) {
			//ignore this warning
		} else {
			if(level != 3) {
				playSound (level + 1);
			}
		}
	}
}
