package com.altevo.navigator;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.map.MapViewCache;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator.utils.LocaleHelper;
import com.altevo.navigator_pro_truck.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import unnamed.InsetsListener;
import unnamed.ThemeApplyRunnable;
import unnamed.PaddingInsetsListener;

/**
 * Base activity that applies the app language and the day/night theme before any views are
 * created. The UI mode state is static and shared by every activity.
 */
public class MpfcActivity extends AppCompatActivity
{
	// Night mode

	public static int  currentUiMode;									// current UI mode (auto day/night switch), 0 until first applied
	public static int  previousUiMode;
	public static boolean themeChanged;
	public static int  themeSwitchCounter;								// throttle number of theme changes in 'auto' mode

	public static String lastThemeName = "";							// last applied night mode setting value

	public static boolean themeChangePending;

	public static int uiModeOverride;

	// screen orientation locked by the map (e.g. while measuring distance), and the orientation to restore
	public static boolean orientationLocked;
	public static int savedOrientation;


	public static boolean isNightUiMode()
	{
		return currentUiMode == Configuration.UI_MODE_NIGHT_YES;
	}

	public static boolean isNightMode()
	{
		return isNightUiMode();
	}


	// store the night mode setting and apply it
	public static void setNightMode(boolean on)
	{
		// Needs MapActivity.instance to be set. The value is passed on directly, so
		// applyUiModeSetting does not depend on the asynchronous apply() having finished.
		PreferenceManager.getDefaultSharedPreferences(MapActivity.instance).edit()
				.putString(MapActivity.instance.getString(R.string.cfg_night_mode), on ? "on" : "off").apply();
		applyUiModeSetting(on ? "on" : "off");
	}


	// check current night mode setting and accordingly set UI mode and theme
	// return true if theme has been changed
	public static boolean applyUiModeSetting(String value)
	{
		// currentUiMode stays 0 until the first applied change, and that is reported to
		// ThemeApplyRunnable.
		boolean firstApply = currentUiMode == 0;

		Configuration config = MapActivity.instance.getResources().getConfiguration();

		boolean changedTheme = false;

		boolean isNight;

		switch (value)
		{
			case "on":
				// night mode is always on
				config.uiMode = Configuration.UI_MODE_NIGHT_YES;
				changedTheme = (currentUiMode != Configuration.UI_MODE_NIGHT_YES);
				break;

			case "off":
				// night mode is always off
				config.uiMode = Configuration.UI_MODE_NIGHT_NO;
				changedTheme = (currentUiMode != Configuration.UI_MODE_NIGHT_NO);
				break;

			case "auto":
				// night mode is set depending on sun altitude
				isNight = isSunBelowHorizon( MapActivity.instance );
				if ( isNight )
				{
					config.uiMode = Configuration.UI_MODE_NIGHT_YES;
				}
				else
				{
					config.uiMode = Configuration.UI_MODE_NIGHT_NO;
				}

				// a change of the setting itself is applied at once
				changedTheme = (lastThemeName.compareTo( value ) != 0);

				// a day/night change is applied only after many calls
				if ( currentUiMode != config.uiMode )
					themeSwitchCounter++;
				// The counter grows by one per call while the computed mode differs from the
				// current one. It is reset only when a change is applied, so the 601st such call
				// switches the theme, even if the calls were not consecutive.
				if ( themeSwitchCounter > 600 )
					changedTheme = true;

				// don't change during route planning
				if ( (NavigationStatus.status == NavigationStatus.Status.EComputingRoute) ||
					 (NavigationStatus.status == NavigationStatus.Status.EChoosingRoute)
					)
					changedTheme = false;

				break;


			// An unrecognised value leaves changedTheme false, yet it still overwrites
			// lastThemeName below.
			default:
				// unknown setting, keep the current mode
				break;
		}

		// This is stored even when nothing is applied, so a repeated "auto" is not seen as a
		// setting change.
		lastThemeName = value;

		if ( changedTheme )
		{
			currentUiMode = config.uiMode;

			themeSwitchCounter = 0;

			MapActivity.instance.runOnUiThread(
				new ThemeApplyRunnable(firstApply)
			);
			return true;
		}

		return false;  // no change in night mode, return false
	}


	/**
	 * Get theme style resource according to current day/night mode
	 * Night mode setting is "on", "off" or automatic (based on sun position).
	 */
	public static int getThemeStyle( Activity _activity)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_activity);
		int themeStyle = 0;
		String nightMode = settings.getString(_activity.getString(R.string.cfg_night_mode), "off");

		boolean isNight;
		switch (nightMode)
		{
			case "on":
				return R.style.NavigatorMaterialThemeNight;

			case "off":
				break;

			default:
				// check if sun is above/below horizon
				isNight = isSunBelowHorizon( _activity );
				if ( isNight )
					return R.style.NavigatorMaterialThemeNight;
				break;
		}

		// theme for day
		String themeName = settings.getString("day_color_theme_id", "");
		if (!themeName.isEmpty())
		{
			// getIdentifier returns 0 for an unknown name. An unknown stored theme name falls back
			// to the default day style, looked up first by name and then by its R constant.
			final int resId = _activity.getResources().getIdentifier(themeName, "style", _activity.getPackageName());
			if (resId > 0)
				return resId;
			else{
				themeStyle = _activity.getResources().getIdentifier("NavigatorMaterialThemeDay_default", "style", _activity.getPackageName());
				if(themeStyle > 0)
					return themeStyle;
				else
					return R.style.NavigatorMaterialThemeDay_default;
			}
		}

		themeStyle = _activity.getResources().getIdentifier("NavigatorMaterialThemeDay_default", "style", _activity.getPackageName());
		if(themeStyle > 0)
			return themeStyle;
		else
			return R.style.NavigatorMaterialThemeDay_default;
	}


	/**
	 * Determine whether the sun is below horizon at the current location
	 */
	public static boolean isSunBelowHorizon( Activity _activity )
	{
		// get location (network, gps, passive, else approximate location)
		Location curLocation = null;

		// Providers are tried in the order network, GPS, passive. A missing location permission
		// raises SecurityException, which leaves curLocation null.
		LocationManager locationManager = (LocationManager) _activity.getSystemService(Context.LOCATION_SERVICE);
		try
		{
			curLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (curLocation == null) curLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (curLocation == null) curLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		if (curLocation == null)
		{
			// location not found, set approximate location (based on MapView position)
			// MapView position is stored in MapViewCache in 1/3600000 degree units
			curLocation = new Location("approximate");
			// For example, a stored 180000000 becomes 180000000 / 3600000 = 50.0 degrees.
			curLocation.setLatitude( (double)MapViewCache.latitude / 3600000.0 );
			curLocation.setLongitude( (double)MapViewCache.longitude / 3600000.0 );
		}


		// latitude
		double curlat = curLocation.getLatitude();

		// longitude
		double curlon = curLocation.getLongitude();

		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

		// The calendar uses UTC, so the raw offset and the DST savings are both 0 and utcOffset is
		// 0.
		double timez = + cal.getTimeZone().getRawOffset() / 3600000;
		double dst = cal.getTimeZone().getDSTSavings() / 3600000;
		double utcOffset = timez + dst;

		int hour = cal.get( Calendar.HOUR_OF_DAY );
		int minute = cal.get( Calendar.MINUTE );
		int second = cal.get( Calendar.SECOND );
		// fraction of the day
		double ghour = (hour*3600 + minute*60 + second) / (24*3600.0);

		Date dt = cal.getTime();
		Calendar cal2 =  new GregorianCalendar();
		// cal2 reads its fields in the device's default zone, while ghour came from UTC fields.
		cal2.setTime(dt);

		// Julian date
		int a, y, m;
		// Calendar.MONTH is zero-based, hence the -1 and +1. For January, a = (14 - 0 - 1) / 12 =
		// 1 and m = 0 + 1 + 12 - 3 = 10.
		a=(14-cal2.get(Calendar.MONTH)-1)/12;
		y=cal2.get(Calendar.YEAR)+4800-a;
		m=cal2.get(Calendar.MONTH)+1+12*a-3;
		double jd=(153.0*m+2.0)/5.0+cal2.get(Calendar.DATE)+365.0*y+y/4.0-y/100.0+y/400.0-32045.0;
		// Each added term is integer division of a value below its divisor, so each adds 0. jd
		// keeps the date only, and the time of day enters through ghour in the hour angle.
		jd=jd+cal2.get(Calendar.HOUR_OF_DAY)/24+cal2.get(Calendar.MINUTE)/1440+cal2.get(Calendar.SECOND)/86400;

		// altitude of the Sun
		// Julian centuries since J2000.0
		double t;
		// 2451545.0 is the Julian date of J2000.0, and 36525 is the number of days in a Julian
		// century.
		t = (jd - utcOffset / 24.0 - 2451545.0) / 36525.0;

		// mean longitude, mean anomaly and orbit eccentricity
		double L0 = ((0.0003032 * t + 36000.76983) * t + 280.46646) % 360.0;
		double M = (35999.05029 - 0.0001537 * t) * t + 357.52911;
		double I = 0.016708634 - (0.0000001267 * t + 0.000042037) * t;

		// equation of center
		double C = (1.914602 - (0.000014 * t + 0.004817) * t) * Math.sin( Math.toRadians(M))
				+ (0.019993 - 0.000101 * t) * Math.sin( Math.toRadians(M * 2.0))
				+ 0.000289 * Math.sin( Math.toRadians(M * 3.0));

		double Sun = L0 + C - 0.00569;

		double omega = 125.04 - 1934.136 * t;
		Sun = Sun - 0.00478 * Math.sin( Math.toRadians(omega) );

		// mean obliquity correction
		double epsilon = 23 + (26 + (21.448 - ((46.815 + (0.00059 - 0.001813*t) * t)*t)) / 60.0) / 60.0;
		double deltae = 0.00256 * Math.cos( Math.toRadians(125.04-1934.136*t) );
		epsilon = epsilon + deltae;

		// declination
		double declination = Math.toDegrees( Math.asin( Math.sin( Math.toRadians(Sun) ) * Math.sin( Math.toRadians(epsilon) ) ) );

		// equation of time (in minutes)
		double yy = Math.tan( Math.toRadians(epsilon / 2.0) );
		yy = yy * yy;
		double eqTime = Math.toDegrees( yy * Math.sin( Math.toRadians(L0) * 2.0 ) - 2.0 * I * Math.sin( Math.toRadians(M) )
				+ 4.0 * I * yy * Math.sin( Math.toRadians(M) ) * Math.cos( Math.toRadians(L0) * 2.0 )
				- 0.5 * yy * yy * Math.sin( Math.toRadians(L0) * 4.0 )
				- 1.25 * I * I * Math.sin( Math.toRadians(M) * 2.0 ) ) * 4.0;

		// hour angle (from true solar time in minutes)
		double Hangle = (curlon * 4.0 + (ghour * 1440.0 + eqTime) - utcOffset * 60.0) % 1440.0 / 4.0;
		// Dividing true solar time in minutes by 4 gives degrees. The 180-degree shift puts local
		// solar noon at an hour angle of 0.
		Hangle = Hangle < 0.0 ? Hangle + 180.0 : Hangle - 180.0;

		// solar elevation
		double cosH = Math.cos( Math.toRadians(Hangle) );
		double azas = Math.cos( Math.toRadians(declination) ) * Math.cos( Math.toRadians(curlat) ) * cosH
				+ Math.sin( Math.toRadians(declination) ) * Math.sin( Math.toRadians(curlat) );

		azas = 90.0 - Math.toDegrees( Math.acos( azas ) );

		// refraction
		double r;
		// The refraction correction is in arc seconds and is converted to degrees below. At a
		// geometric elevation of 0, r is 1735" (about 0.48°), so the sun still counts as up
		// slightly below the geometric horizon.
		if ( azas > 85 )
			r = 0.0;
		else if ( (azas > 5) && (azas <= 85) )
			r = 58.1 / Math.tan( Math.toRadians(azas) ) - 0.07 / Math.pow( Math.tan( Math.toRadians(azas) ), 3) + 0.000086 / Math.pow( Math.tan( Math.toRadians(azas) ), 5);
		else if ( (azas > -0.575) && (azas <= 5) )
			r = 1735 + azas * (-518.2 + azas * (103.4 + azas * (-12.79 + azas * 0.711) ) );
		else
			r = -20.772 / Math.tan( Math.toRadians(azas) );

		r = r / 3600.0;
		azas = azas + r;

		// An elevation of exactly 0, or NaN, counts as below the horizon.
		return !(azas > 0.0);	// return true if sun is below horizon
	}


	/**
	 * Apply the current UI mode to the activity's configuration and the theme style to the given theme.
	 */
	public static void applyTheme(Activity _activity, Resources.Theme theme)
	{
		// Replaces the whole uiMode, type bits included, with currentUiMode. That is 0 before the
		// first applyUiModeSetting change.
		Configuration config = _activity.getResources().getConfiguration();

		// store current theme mode
		config.uiMode = currentUiMode;

		// enforce selected theme mode
		_activity.getResources().updateConfiguration(config, _activity.getResources().getDisplayMetrics());

		// force=true lets this day/night style override attributes set earlier, for example by
		// setTheme in a subclass.
		theme.applyStyle(getThemeStyle( _activity ), true);
	}


	/**
	 * Apply padding insets now and in case of insets change during activity runtime.
	 */
	public static void applyPaddingInsets(final View layout, final boolean applyTop, final boolean applyBottom, final View bottomView, final Resources resources, boolean deferBottomInsets)
	{
		// The padding is captured before the listener is installed and is handed to it.
		final Rect initialPadding = new Rect(layout.getPaddingLeft(), layout.getPaddingTop(), layout.getPaddingRight(), layout.getPaddingBottom());
		ViewCompat.setOnApplyWindowInsetsListener( layout, new PaddingInsetsListener(resources, initialPadding, applyTop, applyBottom, deferBottomInsets, bottomView) );
		// This makes the listener run now, not only on the next insets change.
		ViewCompat.requestApplyInsets(layout);
	}


	public static void applyToolbarPadding(final View toolbar, final View bottomScrollView, final boolean applyBottom, final View bottomBar, final Resources resources)
	{
		setToolbarInsets(toolbar);
		// The toolbar takes the top insets. The scroll view never applies the top insets, and its
		// bottom insets are deferred.
		applyPaddingInsets(bottomScrollView, false, applyBottom, bottomBar, resources, true);
	}

	public static void setBottomInsets(View view) {
		// 3: bottom insets
		ViewCompat.setOnApplyWindowInsetsListener(view, new InsetsListener(3));
		ViewCompat.requestApplyInsets(view);
	}

	public static void setToolbarInsets(View view) {
		// 2: toolbar insets
		ViewCompat.setOnApplyWindowInsetsListener(view, new InsetsListener(2));
		ViewCompat.requestApplyInsets(view);
	}


	// other names of getThemeStyle
	public static int getStyle(Activity _activity)
	{
		return getThemeStyle(_activity);
	}

	public static int getThemeResource(Activity _activity)
	{
		return getThemeStyle(_activity);
	}

	/**
	 * Toolbar takes the top insets, the content below it the bottom insets (other names of
	 * applyToolbarPadding, as the screens call it).
	 */
	public static void setupToolbar(View toolbar, View content, boolean applyBottom, View bottomBar, Resources resources)
	{
		applyToolbarPadding(toolbar, content, applyBottom, bottomBar, resources);
	}

	public static void setupToolbarLayout(View toolbar, View content, boolean applyBottom, View bottomBar, Resources resources)
	{
		applyToolbarPadding(toolbar, content, applyBottom, bottomBar, resources);
	}

	public static void applyToolbarInsets(View toolbar, View content, boolean applyBottom, View bottomBar, Resources resources)
	{
		applyToolbarPadding(toolbar, content, applyBottom, bottomBar, resources);
	}

	public static void applyToolbarLayout(View toolbar, View content, boolean applyBottom, View bottomBar, Resources resources)
	{
		applyToolbarPadding(toolbar, content, applyBottom, bottomBar, resources);
	}

	/** Toolbar with the content below it and a group of floating buttons that takes the bottom insets */
	public static void setupToolbarAndFab(View toolbar, View content, boolean applyBottom, View fabGroup, Resources resources)
	{
		applyToolbarPadding(toolbar, content, applyBottom, fabGroup, resources);
	}

	public static void applyListInsets(View toolbar, View list, boolean applyBottom, View bottomBar, Resources resources)
	{
		applyToolbarPadding(toolbar, list, applyBottom, bottomBar, resources);
	}

	public static void applyTheme(View toolbar, View content, boolean applyBottom, View bottomBar, Resources resources)
	{
		applyToolbarPadding(toolbar, content, applyBottom, bottomBar, resources);
	}

	// resolve a theme attribute to its value
	public final int fResolveAttribute(int attr)
	{
		TypedValue typedvalue = new TypedValue();
		getTheme().resolveAttribute(attr, typedvalue, true);
		return typedvalue.data;
	}


	public final int resolveThemeAttribute(int attr)
	{
		return fResolveAttribute(attr);
	}


	@Override
	public final void attachBaseContext(Context base)
	{
		// apply the application's language
		if (NavigatorApplication.instance != null)
		{
			// When the application instance is not yet set, the base context keeps its own
			// language.
			base = LocaleHelper.applyLanguage(base, NavigatorApplication.instance.getCurrentLanguage(), false);
		}

		super.attachBaseContext(base);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme and UI mode must be in place before super.onCreate creates the window decor.
		// The background colour is then resolved from the theme just applied.
		applyTheme( this, getTheme() );
		getWindow().setBackgroundDrawable(new ColorDrawable(fResolveAttribute(R.attr.background_color)));
		super.onCreate(savedInstanceState);
	}

}
