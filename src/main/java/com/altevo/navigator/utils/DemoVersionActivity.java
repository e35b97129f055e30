/*
 * Works out how many days of the demo remain and shows a screen for it. The start date is kept in
 * the default shared preferences as a "yyyy_MM_dd" string. queryDaysLeft stores today's date there
 * if no date exists yet, then asks a license server for a day count. The server answer can move
 * the stored date earlier through shiftFirstStartDate. If the request fails, queryDaysLeft counts
 * whole days from the stored date instead. onCreate starts the expiration check on a background
 * thread, and the back button does nothing.
 */
package com.altevo.navigator.utils;

import com.altevo.navigator.mapmanager.DcfReader;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.LogCore;

import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import unnamed.DemoExpirationCheckRunnable;
import unnamed.ErrorLogger;

/**
 * Activity showing the remaining days of the demo version.
 */

public class DemoVersionActivity extends  MpfcActivity {
	public static final int NONE = 0;

	/**
	 * These view references are bound in onCreate and are null before it runs.
	 */
	public TextView demoText;
	public TextSwitcher daysCountSwitch;
	public Button negativeButton;
	public Button positiveButton;
	public TextView registrationInfoWarning;

	/**
	 * Returns proDemoDaysLeft minus the whole days since the stored start date. If no date is
	 * stored, it returns proDemoDaysLeft unchanged. If the stored text does not parse, it returns
	 * Integer.MIN_VALUE.
	 */
	public static int getDaysLeftSinceFirstStart(final Context ctx){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
		String firstStart = settings.getString(ctx.getString(com.altevo.navigator_pro_truck.R.string.extra_demo_first_start), "");
		DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
		Date d;
		if(firstStart.isEmpty()){
			return NavigatorApplication.instance.proDemoDaysLeft;
		}
		try {
			d = dateFormat.parse(firstStart);
		} catch (java.text.ParseException e) {
			return Integer.MIN_VALUE;
		}
		if (d == null)
			return Integer.MIN_VALUE;

		Calendar first_start = Calendar.getInstance();
		Calendar right_now = Calendar.getInstance();
		first_start.setTime(d);
		//reset the time in order to get days only
		right_now.set(Calendar.HOUR, 0);right_now.set(Calendar.MINUTE, 0);right_now.set(Calendar.SECOND,0);right_now.set(Calendar.MILLISECOND, 0);
		first_start.set(Calendar.HOUR, 0);first_start.set(Calendar.MINUTE, 0);first_start.set(Calendar.SECOND,0);first_start.set(Calendar.MILLISECOND, 0);
		// Both calendars were reset to the start of their day above, so the integer division
		// counts whole days. For example, a start date two days back gives 172800000 / 86400000 =
		// 2.
		int diffDays = (int)(((right_now.getTimeInMillis()  - first_start.getTimeInMillis()))/(1000 * 60 * 60 * 24));
		return NavigatorApplication.instance.proDemoDaysLeft - diffDays;
	}

	/**
	 * Returns ttDemoDaysLeft minus the day count from the server. If the request fails, it falls
	 * back to the locally stored start date. A result of Integer.MIN_VALUE means neither source
	 * gave a usable date.
	 */
	public static int queryDaysLeft(final Context ctx){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
		//demo_first_start marks the start of the demo period, it can later be modified to match the server response.
		if(!settings.contains(ctx.getString(R.string.demo_first_start))){
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
			String date = dateFormat.format(new Date());
			settings.edit().putString(ctx.getString(R.string.demo_first_start), date).apply();
		}
		int days_left = Integer.MIN_VALUE;
		try {
			String demoServer = Flavors.getConfigValue(ctx, "demo_check_server", "https://lic.navapp.example/");
			String u = demoServer;
			String deviceId;
			// Only the default server gets the application's own device id. Any other configured
			// server gets a name-based UUID built from ANDROID_ID.
			if (demoServer.equals("https://lic.navapp.example/")) {
				deviceId = NavigatorApplication.instance.getAppDeviceId();
			} else {
				deviceId = UUID.nameUUIDFromBytes(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes(StandardCharsets.UTF_8)).toString();
			}
			u += deviceId;

			URL url = new URL(DcfReader.serverUrl(ctx, u));
			URLConnection urlConnection = url.openConnection();
			//timeout
			urlConnection.setConnectTimeout(5000);
			urlConnection.setReadTimeout(5000);

			String auth = "YOUR_USER" + ":" + "YOUR_PASSWORD";
			auth = new String(android.util.Base64.encode(auth.getBytes(), Base64.NO_WRAP));

			urlConnection.setDoInput(true);
			urlConnection.setRequestProperty("Authorization", "Basic " + auth);
			urlConnection.setRequestProperty("Connection", "Keep-Alive");

			// Only one read of up to 256 bytes is made, so the whole reply is expected to be a
			// short number.
			BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
			byte[] buffer = new byte[256];
			int readed = in.read(buffer);
			in.close();

			String resp = new String(buffer).substring(0, readed);
			// One trailing newline is removed, because Integer.parseInt rejects it. For example,
			// "12\n" becomes "12".
			if(resp.endsWith("\n"))
				resp = resp.substring(0, resp.length()-1);
			int expiration_info = Integer.parseInt(resp);

			// For example, with ttDemoDaysLeft = 30 and a reply of 12, this leaves 18 days.
			days_left = NavigatorApplication.instance.ttDemoDaysLeft - expiration_info;
			shiftFirstStartDate(ctx, expiration_info); // adjust "demo_first_start"

			LogCore.instance.info("Retrieving demo version info from license server was successful. Days left: " + days_left);
		}
		catch (Exception e) {
			LogCore.instance.warning("Failed to get demo version info from licence server: " + e.getMessage());
		}

		// Recomputes the days from the stored start date, using the same midnight-to-midnight day
		// count as getDaysLeftSinceFirstStart but against ttDemoDaysLeft.
		if(days_left == Integer.MIN_VALUE){
			//vytiahnut cas z local storage
			SharedPreferences settings_f = PreferenceManager.getDefaultSharedPreferences(ctx);
			String firstStart = settings_f.getString(ctx.getString(com.altevo.navigator_pro_truck.R.string.demo_first_start), "");
			DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
			Date d;
			if(firstStart.isEmpty()){
				return days_left;
			}
			try {
				d = dateFormat.parse(firstStart);
			} catch (java.text.ParseException e) {
				return days_left; //MIN_VALUE
			}
			if (d == null)
				return days_left;

			Calendar first_start = Calendar.getInstance();
			Calendar right_now = Calendar.getInstance();
			first_start.setTime(d);
			//reset the time in order to get days only
			right_now.set(Calendar.HOUR, 0);right_now.set(Calendar.MINUTE, 0);right_now.set(Calendar.SECOND,0);right_now.set(Calendar.MILLISECOND, 0);
			first_start.set(Calendar.HOUR, 0);first_start.set(Calendar.MINUTE, 0);first_start.set(Calendar.SECOND,0);first_start.set(Calendar.MILLISECOND, 0);
			int diffDays = (int)(((right_now.getTimeInMillis()  - first_start.getTimeInMillis()))/(1000 * 60 * 60 * 24));
			days_left =  NavigatorApplication.instance.ttDemoDaysLeft - diffDays;
		}


		return days_left;
	}

	/**
	 * Moves the stored start date back to today minus expiration_info days, but only when that is
	 * earlier than the stored date. The date is never moved later. For example, a stored date of
	 * today and a reply of 5 becomes five days ago.
	 */
	public static void shiftFirstStartDate(final Context ctx, final int expiration_info) {
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
		if(settings.contains(ctx.getString(com.altevo.navigator_pro_truck.R.string.demo_first_start))){
			final String first_start_string = settings.getString(ctx.getString(com.altevo.navigator_pro_truck.R.string.demo_first_start), "");
			DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
			Date d;
			try {
				d = dateFormat.parse(first_start_string);
				Calendar first_start = Calendar.getInstance();
				if (d != null) {
					first_start.setTime(d);
					Calendar modified_first_start = Calendar.getInstance();
					// The subtraction starts from the current time. The stored date was parsed at
					// midnight, so two dates on the same day compare as not earlier and leave the
					// value unchanged.
					modified_first_start.add(Calendar.DAY_OF_YEAR, -expiration_info);
					if(first_start.getTimeInMillis() > modified_first_start.getTimeInMillis()){
						String date = dateFormat.format(modified_first_start.getTime());
						settings.edit().putString(ctx.getString(R.string.demo_first_start), date).apply();
					}
				}
			} catch (ParseException e) {
				ErrorLogger.log(e);
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		// The theme has to be set before super.onCreate and setContentView so that the inflated
		// views use it.
		this.setTheme(MpfcActivity.getThemeStyle(this)); //USE THEME
		super.onCreate(savedInstanceState);
		setContentView(com.altevo.navigator_pro_truck.R.layout.activity_demo_version);

		demoText = findViewById(com.altevo.navigator_pro_truck.R.id.demoText);
		daysCountSwitch = findViewById(com.altevo.navigator_pro_truck.R.id.demoDaysCountSwitch);
		negativeButton = findViewById(com.altevo.navigator_pro_truck.R.id.negativeButton);
		positiveButton = findViewById(com.altevo.navigator_pro_truck.R.id.positiveButton);
		registrationInfoWarning= findViewById(com.altevo.navigator_pro_truck.R.id.registration_info_warning);

		boolean isSub = getIntent().getBooleanExtra("pro_version.IS_SUBSCRIPTION", false);
		// The expiration check runs on its own thread so the UI thread is not blocked. isSub comes
		// from the launching intent and is false when the extra is missing.
		new Thread(new DemoExpirationCheckRunnable(this, this, isSub), "MF DemoVersionActivity::checkDemoDaysLeft").start();

		View demoLayout = findViewById(R.id.demo_container);
		applyPaddingInsets(demoLayout, true, true, null, getResources(), true);

	}

	/**
	 * Back is left empty so the user cannot dismiss this screen with the back button.
	 */
	@Override
	public final void onBackPressed() {
		// back navigation is disabled
	}

}
