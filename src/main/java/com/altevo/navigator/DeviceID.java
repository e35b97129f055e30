package com.altevo.navigator;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.UUID;

/**
 * The device id sent to the key, licence and registration servers: the Android id, or a random
 * id kept in the preferences where the system gives none.
 */
public class DeviceID
{
	private static final String PREF_KEY = "device_id";
	private static String id = null;

	public static synchronized String get(Context context)
	{
		if (id != null)
			return id;
		String androidId = null;
		try
		{
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		catch (Exception ignored)
		{
		}
		if (androidId != null && !androidId.isEmpty())
		{
			id = androidId.toUpperCase();
			return id;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		id = prefs.getString(PREF_KEY, null);
		if (id == null)
		{
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
			prefs.edit().putString(PREF_KEY, id).apply();
		}
		return id;
	}

	public static String getId(Context context)
	{
		return get(context);
	}
}
