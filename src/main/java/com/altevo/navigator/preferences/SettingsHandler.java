/*
 * Keeps the navigator's runtime state in line with the app's shared preferences. loadPreferences
 * runs once at startup and pushes every stored value into the native Core properties, static flags
 * of other classes and WorkManager jobs. onSharedPreferenceChanged then applies each later change
 * by key. The static prefs table built by the constructor drives the generic Core mapping in
 * applyPreference. Because applyPreference iterates that table, a SettingsHandler must be
 * constructed before any preference is loaded or changed.
 */
package com.altevo.navigator.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.altevo.navigator.Base;
import com.altevo.navigator.Core;
import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.gps.Compass;
import com.altevo.navigator.map.CompassIndicator;
import com.altevo.navigator.map.Map;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.map.MapModeManager;
import com.altevo.navigator.map.Scout;
import com.altevo.navigator.map.poi.PoiInfos;
import com.altevo.navigator.notifications.NewDataCheckWorkerRequest;
import com.altevo.navigator.notifications.PromoOfferWorker;
import com.altevo.navigator.otis.Otis;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator.utils.Format;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.LogCore;

import java.util.ArrayList;

public class SettingsHandler implements SharedPreferences.OnSharedPreferenceChangeListener {
	public final Context context;
	/**
	 * A table entry pairing a preference key with a type code that applyPreference reads: 0 is a
	 * string-stored integer, 1 a string, 2 a boolean, 3 a colour scheme and 4 an integer stored as
	 * int.
	 */
	public static class Pref {
		public Pref(int type, String key) {
			this.type = type;
			this.key = key;
		}
		public final int type;
		public final String key;

	}


	public SettingsHandler(NavigatorApplication app) {
		context	= app.getBaseContext();
		// prefs is static, so each new handler replaces the shared table. Keys are resolved
		// through this handler's context.
		prefs	= new Pref[] {

			new Pref(0,	context.getString(R.string.cfg_nav_mode)),
			new Pref(0,	context.getString(R.string.cfg_map_language)),
			new Pref(0,	context.getString(R.string.cfg_app_unitsystem)),
			new Pref(0,	context.getString(R.string.cfg_nav_zoomonroute)),
			new Pref(1,	context.getString(R.string.cfg_mpv_projection)),
			new Pref(3,	context.getString(R.string.cfg_mpv_day_color_scheme)),
			new Pref(3,	context.getString(R.string.cfg_mpv_night_color_scheme)),
			new Pref(1,	context.getString(R.string.cfg_app_navigation_voice)),
			new Pref(2,	context.getString(R.string.cfg_nav_detailnav)),
			new Pref(2,	context.getString(R.string.cfg_nav_autozoom)),
			new Pref(0,	context.getString(R.string.cfg_scout_threshold)),
			new Pref(1,	context.getString(R.string.cfg_scout_threshold_type)),
			new Pref(1,	context.getString(R.string.cfg_scout_sources)),
			new Pref(4,	context.getString(R.string.cfg_map_route_alt0_color)),
			new Pref(4,	context.getString(R.string.cfg_map_route_alt1_color)),
			new Pref(4,	context.getString(R.string.cfg_map_route_alt2_color)),

		};
	}


	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// A null key cannot match any entry, so the method returns before any lookup.
		if (key == null) return;
		NavigatorApplication nav = NavigatorApplication.instance;

		// Every key goes through the generic table first, so listed keys reach Core before any
		// specific branch below. Keys not in the table pass through it with no effect.
		applyPreference(sharedPreferences, key);

		if (key.equals(context.getString(R.string.cfg_app_debuglvl))) {
			loadDebugLevel(sharedPreferences);

		} else if (key.equals(context.getString(R.string.cfg_disabled_pois))) {
			loadDisabledPois(sharedPreferences);

		} else if (key.equals(context.getString(R.string.cfg_app_lang))) {
			applyNativeLanguage(sharedPreferences);
			nav.updateLanguage();
			nav.restartApp();

		} else if (key.equals(context.getString(R.string.cfg_nav_map_modes))) {
			// setMode is called with the mode already in effect, and only in driver view. Other
			// modes are left untouched.
			if (MapModeManager.getInstance().mode == MapModeManager.Mode.MODE_NAV_DRIVER_VIEW) {
				MapModeManager.getInstance().setMode(MapModeManager.Mode.MODE_NAV_DRIVER_VIEW);
			}

		} else if (key.equals(context.getString(R.string.cfg_map_language))) {
			// The app language property is re-resolved together with the map language.
			applyNativeLanguage(sharedPreferences);
			applyPreference(sharedPreferences, key);

		} else if (key.equals(context.getString(R.string.cfg_truck_restrictions))) {
			RtgNav.getInstance().applyTruckRestrictions();

		} else if (key.equals(context.getString(R.string.cfg_app_format24h))) {
			RtgNav rtgNav = RtgNav.getInstance();
			// The value is read from the default preferences of RtgNav's own context, not from the
			// instance passed in, and defaults to true.
			rtgNav.format24h =
						PreferenceManager.getDefaultSharedPreferences(rtgNav.context)
						.getBoolean(rtgNav.context.getString(R.string.cfg_app_format24h), true);

		} else if (key.equals(context.getString(R.string.cfg_route_highlight_opacity))) {
			RtgNav.getInstance().applyRouteHighlightOpacity();

		} else if (key.equals(context.getString(R.string.cfg_scale_text)) ||
				key.equals(context.getString(R.string.cfg_scale_line)) ||
				key.equals(context.getString(R.string.cfg_scale_icon)) ||
				key.equals(context.getString(R.string.cfg_scale_text_gl)) ||
				key.equals(context.getString(R.string.cfg_scale_line_gl)) ||
				key.equals(context.getString(R.string.cfg_scale_icon_gl))) {

			nav.applyScales();

		} else if (key.equals(context.getString(R.string.cfg_app_check_for_updates))) {
			scheduleUpdateCheck();

		} else if (key.equals(context.getString(R.string.cfg_app_early_maps))) {
			// Only the switch to true acts here. It enqueues the same unique periodic job as
			// scheduleUpdateCheck, but with REPLACE, so any existing schedule is restarted.
			// Switching it off does nothing in this branch.
			if (sharedPreferences.getBoolean(context.getString(R.string.cfg_app_early_maps), false)) {
				PeriodicWorkRequest periodicWorkRequest =
						new NewDataCheckWorkerRequest(context).build();
				WorkManager.getInstance(context).enqueueUniquePeriodicWork(
						"repeated-check-for-new-data",
						ExistingPeriodicWorkPolicy.REPLACE,
						periodicWorkRequest);
			}

		} else if (key.equals(context.getString(R.string.cfg_app_navigation_voice))) {
			String file = sharedPreferences.getString(context.getString(R.string.cfg_app_navigation_voice), "");
			nav.getSoundsPlayer().loadVoice(context, file);

		} else if (key.equals(context.getString(R.string.cfg_map_compass))) {
			CompassIndicator.setVisible(
					sharedPreferences.getBoolean(context.getString(R.string.cfg_map_compass), false));

		} else if (key.equals(context.getString(R.string.cfg_map_compass_sensor))) {
			Compass.enabled =
					sharedPreferences.getBoolean(context.getString(R.string.cfg_map_compass_sensor), false);

		} else if (key.equals(context.getString(R.string.cfg_scout_audio_alarm))) {
			Scout.audioAlarm =
					sharedPreferences.getBoolean(context.getString(R.string.cfg_scout_audio_alarm), true);

		} else if (key.equals(context.getString(R.string.cfg_scout_graphical_alarm))) {
			Scout.graphicalAlarm =
					sharedPreferences.getBoolean(context.getString(R.string.cfg_scout_graphical_alarm), true);

		} else if (key.equals(context.getString(R.string.cfg_scout_intrusive))) {
			Scout.intrusiveAlarm =
					sharedPreferences.getBoolean(context.getString(R.string.cfg_scout_intrusive), false);

		} else if (key.equals(context.getString(R.string.cfg_nav_otis_value))) {
			// When Otis has no instance the whole branch is skipped, and the derived enabled and
			// roaming flags are not written.
			if (Otis.instance != null) {
				// 0 = off, 1 = on, 2 = on also when roaming
				int otisMode = 0;
				// An unparsable value keeps 0, meaning off. For example, "2" gives enabled=true
				// and roaming=true, while "1" gives enabled=true and roaming=false.
				try { otisMode = Integer.parseInt(sharedPreferences.getString(context.getString(R.string.cfg_nav_otis_value), "0")); }
				catch (NumberFormatException nfe) {	}
				boolean otisEnabled = otisMode > 0;
				boolean roaming		= otisMode == 2;
				sharedPreferences.edit()
						.putBoolean(context.getString(R.string.cfg_nav_otis_enabled), otisEnabled).apply();
				sharedPreferences.edit()
						.putBoolean(context.getString(R.string.cfg_nav_otis_roaming), roaming).apply();
				Otis otis = Otis.instance;
				if (Otis.initialized) {
					Otis.ServerStatus status = Otis.getServerStatus();
					if (otisEnabled) {
						// When roaming is not allowed but the device is roaming, the server is
						// stopped even though it is enabled. Otherwise it is started only from
						// UNKNOWN or IDLE, so a server that is already active is not started
						// twice.
						if (!roaming && Otis.isRoaming()) {
							otis.stop(false);
						} else if (status == Otis.ServerStatus.UNKNOWN || status == Otis.ServerStatus.IDLE) {
							otis.start(context);
						}
					}
					else {
						if (status != Otis.ServerStatus.IDLE) {
							otis.stop(false);
						}
					}
				}
			}

		} else if (key.equals(context.getString(R.string.cfg_mpv_coord_type))) {
			String stype = sharedPreferences.getString(context.getString(R.string.cfg_mpv_coord_type), Integer.toString(0));
			// 1 maps to DM and 2 to DMS. Any other number, including the default 0, maps to D.
			int itype = Integer.valueOf(stype);
			if (itype == 1)
				Format.coordType = Format.CoordType.DM;
			else if (itype == 2)
				Format.coordType = Format.CoordType.DMS;
			else
				Format.coordType = Format.CoordType.D;

		} else if (key.equals(context.getString(R.string.cfg_night_mode))) {
			String setting = sharedPreferences.getString(context.getString(R.string.cfg_night_mode), "off");
			// The UI mode setting is applied only while a MapActivity instance exists.
			if (MapActivity.instance != null) {
				MpfcActivity.applyUiModeSetting(setting);
			}
		}
	}

	public final void loadDebugLevel(SharedPreferences sp) {
		// The default is "1", and the new value is logged before it is parsed into
		// Base.debugLevel.
		String debugLvl = sp.getString(context.getString(R.string.cfg_app_debuglvl), "1");
		LogCore.instance.log("debuglvl changed to : " + debugLvl);
		Base.debugLevel = Integer.parseInt(debugLvl);
	}


	public final void loadDisabledPois(SharedPreferences sp) {
		String disabledPoisString = sp.getString(context.getString(R.string.cfg_disabled_pois), "");
		// String.split drops trailing empty strings, and empty inner entries leave 0 in their
		// slot. For example, "3,,7" gives {3,0,7}, "3,7," gives {3,7}, and "" gives {0}.
		String[] disabledPois = disabledPoisString.split(",");
		int[] disabledPoiTypes = new int[disabledPois.length];
		for (int i = 0; i < disabledPois.length; i++) {
			if (disabledPois[i].length() > 0) {
				disabledPoiTypes[i] = Integer.parseInt(disabledPois[i]);
			}
		}
		Map.getInstance().setDisabledPoiTypes(disabledPoiTypes);
	}

	/**
	 * These cache the last scheme sent for each mode. They start as null, so the first apply
	 * always counts as a change and triggers a POI reload.
	 */
	public String dayColorScheme = null;
	public String nightColorScheme = null;

	/**
	 * Both branches write the same Core property, so only the scheme of the requested mode is
	 * active. The other mode's cache is left unchanged.
	 */
	public final void applyColorScheme(SharedPreferences sp, boolean nightMode) {
		boolean changed = false;
		if (!nightMode) {
			String newval = sp.getString(context.getString(R.string.cfg_mpv_day_color_scheme), "default_olp");
			Core.setStringProperty(context.getString(R.string.cfg_mpv_map_color_scheme), newval);
			changed = !newval.equals(dayColorScheme);
			dayColorScheme = newval;

		} else {
			String newval = sp.getString(context.getString(R.string.cfg_mpv_night_color_scheme), "dk_nite_olp");
			Core.setStringProperty(context.getString(R.string.cfg_mpv_map_color_scheme), newval);
			changed = !newval.equals(nightColorScheme);
			nightColorScheme = newval;
		}
		if (changed) {
			Map map = Map.getInstance();
			// reload the poi types for the new color scheme
			synchronized (Base.lock) {
				PoiInfos infos = map.jniGetAllPpiTypes();
				if (infos.items != null)
					map.poiInfos.items = infos.items;
				else
					map.poiInfos.items = new ArrayList<>();
			}
		}
	}

	/**
	 * "default" resolves to the system locale's language when it appears in languages_values, and
	 * to "en" otherwise. For example, a locale language missing from the array gives "en". Only
	 * the Core property is set; the stored preference keeps "default".
	 */
	public final void applyNativeLanguage(SharedPreferences sp) {
		String slang = sp.getString(context.getString(R.string.cfg_app_lang), "default");
		if (slang.equals("default")) {
			slang = context.getResources().getConfiguration().locale.getLanguage();

			boolean found = false;
			String[] slangs = context.getResources().getStringArray(R.array.languages_values);
			for (String s : slangs) {
				if (slang.equals(s)) {
					found = true;
					break;
				}
			}
			if (!found) slang = "en";
		}
		Core.setStringProperty(context.getString(R.string.cfg_app_lang), slang);
	}


	/**
	 * Order matters here. Defaults are written first so the reads below find values, and the
	 * language is set before the bulk pass over all stored keys.
	 */
	public final void loadPreferences() {
		LogCore.instance.log("Load preferences: default values");

		//  load default settings for all xml preference files
		for (int pref : SettingsActivity.preferenceXmlIds) {
			// With readAgain true the defaults are re-read on every call. setDefaultValues still
			// only fills keys that have no value yet, so user choices are kept.
			PreferenceManager.setDefaultValues(context, pref, true);
		}


		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

		LogCore.instance.log("Load preferences: native language");
		applyNativeLanguage(sp);

		LogCore.instance.log("Load preferences: debug level");
		loadDebugLevel(sp);

		LogCore.instance.log("Load preferences: disabled pois");
		loadDisabledPois(sp);

		LogCore.instance.log("Load preferences: all properties");
		//loop over all stored settings
		java.util.Map<String, ?> pref_array = sp.getAll();
		// Keys outside the prefs table are ignored. Both colour-scheme keys are type 3, so
		// applyColorScheme runs once for each of them, each time for the current UI mode.
		for (String key : pref_array.keySet()) {
			applyPreference( sp, key ); //apply the property to the navigator backend
		}

		LogCore.instance.log("Load preferences: map scale");
		NavigatorApplication.instance.applyScales();

		LogCore.instance.log("Load preferences: compass indicator");
		CompassIndicator.setVisible(sp.getBoolean(context.getString(R.string.cfg_map_compass), false));

		LogCore.instance.log("Load preferences: compas enabled");
		Compass.enabled = sp.getBoolean(context.getString(R.string.cfg_map_compass_sensor), false);

		LogCore.instance.log("Load preferences: notification service");
		scheduleUpdateCheck();

		// REPLACE means every loadPreferences call for this app type restarts the 14-day delay of
		// the promo job, which receives isInitial=true.
		if (Flavors.getAppType(context).equals(Flavors.AppType.PAID_SUBSCRIPTION)) {
			OneTimeWorkRequest request =
					new OneTimeWorkRequest.Builder(PromoOfferWorker.class).setInitialDelay(14, java.util.concurrent.TimeUnit.DAYS)
							.setInputData(new Data.Builder().putBoolean("isInitial",true).build())
							.build();

			WorkManager.getInstance(context).enqueueUniqueWork("PROMO_OFFER_WORK",
					ExistingWorkPolicy.REPLACE,
					request);
		}
		LogCore.instance.log("Load preferences: finished");
	}


	// ---------- application of preferences handling ----------------------------------------------
	public final void applyPreference(SharedPreferences sp, String key) {
		if (key == null) return;
		for (Pref pref : prefs)
			if (key.equals(pref.key)) {
				if (pref.type == 0) // LIST
					Core.setIntProperty(Integer.parseInt(sp.getString(key, "")), key);
				else if (pref.type == 1) // EDIT
					Core.setStringProperty(key, sp.getString(key, ""));
				else if (pref.type == 2) // BOOL
					Core.setBooleanProperty(key, sp.getBoolean(key, false));
				else if (pref.type == 3) // COLOR_SCHEME
					applyColorScheme(sp, MpfcActivity.isNightUiMode());
				else if (pref.type == 4) // INT
					Core.setIntProperty(sp.getInt(key, 0), key);
			}
	}


	// ---------- parameters handling --------------------------------------------------------------

	public static Pref prefs[] = null;


	/**
	 * Enabling uses KEEP, so an existing periodic schedule under this name is left running rather
	 * than restarted. Disabling cancels work by tag, using the same string.
	 */
	public final void scheduleUpdateCheck() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		boolean check = sp.getBoolean(context.getString(R.string.cfg_app_check_for_updates), true);

		if (check) {
			PeriodicWorkRequest periodicWorkRequest =
					new NewDataCheckWorkerRequest(context).build();
			WorkManager.getInstance(context).enqueueUniquePeriodicWork(
					"repeated-check-for-new-data",
					ExistingPeriodicWorkPolicy.KEEP,
					periodicWorkRequest);
		} else {
			WorkManager.getInstance(context).cancelAllWorkByTag("repeated-check-for-new-data");
		}
	}
}
