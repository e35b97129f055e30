package com.altevo.navigator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.altevo.navigator.billing.BuyProVersionMapsActivity;
import com.altevo.navigator.billing.Continents;
import com.altevo.navigator.engine.EngineCore;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.map.MapModeManager;
import com.altevo.navigator.map.gles.GLESSurfaceView;
import com.altevo.navigator_pro_truck.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import unnamed.ActionRunner;

/**
 * The engine core: start and stop of the engine on the data under the root directory, the
 * licence read from the product key, the engine properties, and value formatting in the chosen
 * units.
 */
public class Core
{
	/** Called once the core is initialized (ActionRunner 1 calls onInit on the main thread). */
	public interface InitListener
	{
		default void onInit()
		{
			onCoreInit();
			onInitialized();
		}

		default void onCoreInit()
		{
		}

		default void onInitialized()
		{
		}
	}

	/** The free licence key (the one the testing screen writes): it licenses no feature. */
	public static final String FREE_LICENCE_KEY = "RUFKPFQWDGHTP3QSVURTP3QWZ";

	public static final List initListeners = new ArrayList();

	private static final HashMap<String, Object> properties = new HashMap<>();
	private static String root = null;
	private static String language = null;
	private static boolean initialized = false;

	public static synchronized void setRoot(String path)
	{
		root = path;
		EngineCore.setRoot(path);
	}

	/**
	 * Opens the map data of the data set. regions lists the licensed "*_ta" regions and version
	 * the newest licensed TT data version. Returns false when the licence does not allow the data
	 * set.
	 */
	public static boolean init(String rootPath, String deviceId, String dataSet, String regions, int version,
			boolean allowTiles, boolean isPro, boolean isOpenGl, String lang)
	{
		synchronized (Core.class)
		{
			root = rootPath;
			language = lang;
			// continent ids such as "europe_ta" stand for their countries
			StringBuilder countries = new StringBuilder();
			if (regions != null)
				for (String region : regions.split(","))
					if (!region.isEmpty())
					{
						countries.append(countries.length() > 0 ? "," : "").append(region);
						String expanded = Continents.continentToCountries(region);
						if (!expanded.equals(region))
							countries.append(",").append(expanded);
					}
			initialized = EngineCore.init(rootPath, dataSet, countries.toString(), version);
			if (!initialized)
				return false;
		}
		new Handler(Looper.getMainLooper()).post(new ActionRunner(1));
		return true;
	}

	public static synchronized void clean()
	{
		EngineCore.clean();
		initialized = false;
	}

	public static void release(MapModeManager manager)
	{
		synchronized (initListeners)
		{
			initListeners.remove(manager);
		}
	}

	public static void releaseSurface(GLESSurfaceView view)
	{
	}

	public static synchronized boolean isInitialized()
	{
		return initialized;
	}

	public static synchronized boolean isReady()
	{
		return initialized && EngineCore.isOpen();
	}

	public static synchronized void setLanguage(String lang)
	{
		language = lang;
	}

	public static synchronized String getLanguage()
	{
		return language;
	}

	public static void addInitListener(InitListener listener)
	{
		synchronized (initListeners)
		{
			if (initListeners.contains(listener))
				return;
			initListeners.add(listener);
		}
		// one added after the core was initialized (the map's mode manager on a first start) is told as ActionRunner 1 tells the others
		if (isInitialized())
			new Handler(Looper.getMainLooper()).post(() -> {
				synchronized (initListeners)
				{
					if (initListeners.contains(listener))
						listener.onInit();
				}
			});
	}

	public static void removeInitListener(InitListener listener)
	{
		synchronized (initListeners)
		{
			initListeners.remove(listener);
		}
	}

	// ---------- licence -------------------------------------------------------------------------

	private static String[] savedKeys()
	{
		String path = root;
		if (path == null && NavigatorApplication.instance != null && NavigatorApplication.instance.installation != null
				&& NavigatorApplication.instance.installation.rootDir != null)
			path = NavigatorApplication.instance.installation.rootDir.getAbsolutePath();
		if (path == null)
			return new String[]{null, null};
		return Installation.readKeyFile(new File(path));
	}

	/** The key data (the "json" part of a key server answer), or an empty object. */
	static JSONObject keyData()
	{
		String json = savedKeys()[1];
		if (json == null || json.isEmpty())
			return new JSONObject();
		try
		{
			return new JSONObject(json);
		}
		catch (Exception e)
		{
			return new JSONObject();
		}
	}

	private static boolean listContains(String listName, String value)
	{
		JSONArray list = keyData().optJSONArray(listName);
		if (list == null)
			return false;
		for (int i = 0; i < list.length(); i++)
			if (value.equals(list.optString(i)))
				return true;
		return false;
	}

	/** The product key, or the free licence key when no key is stored. */
	public static String getProductKey()
	{
		String key = savedKeys()[0];
		return key == null || key.isEmpty() ? FREE_LICENCE_KEY : key;
	}

	public static String getKey()
	{
		return getProductKey();
	}

	public static boolean hasNoProductKey()
	{
		return getProductKey().equals(FREE_LICENCE_KEY);
	}

	public static boolean isFreeLicenceUsed()
	{
		return hasNoProductKey();
	}

	/** A feature licensed by the product key ("features" of the key data). */
	public static boolean hasFeature(String feature)
	{
		return !hasNoProductKey() && listContains("features", feature);
	}

	public static boolean hasProductKeyFeature(String feature)
	{
		return hasFeature(feature);
	}

	/** An option switched on by the product key ("options" of the key data). */
	public static boolean isOptionEnabled(String option)
	{
		return !hasNoProductKey() && listContains("options", option);
	}

	/** The TT data version licensed by the product key, or -1. */
	public static int productKeyTtDataVersion()
	{
		return hasNoProductKey() ? -1 : keyData().optInt("tt_data_version", -1);
	}

	public static boolean isTtDataLocked()
	{
		return productKeyTtDataVersion() <= 0;
	}

	public static boolean isGooglePlayVersion()
	{
		return !hasFeature("navigator_no_google_play");
	}

	public static boolean isThemingEnabled()
	{
		return isInitialized();
	}

	/** Opens the purchase screen of the pro version. */
	public static void SwetchCustomerToProVersion()
	{
		final MapActivity activity = MapActivity.instance;
		if (activity == null)
			return;
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				activity.startActivity(new Intent(activity, BuyProVersionMapsActivity.class));
			}
		});
	}

	// ---------- map data ------------------------------------------------------------------------

	public static String readMapValue(String path, String key)
	{
		return EngineCore.readValue(path, key);
	}

	public static String readFileValue(String path, String key)
	{
		return EngineCore.readValue(path, key);
	}

	/** OSM regions are free; TT ("_ta") regions need a licence. */
	public static boolean isFreeRegion(String id)
	{
		return id != null && !(id.endsWith("_ta") || id.contains("_ta_"));
	}

	public static int dataVersion()
	{
		return EngineCore.dataVersion();
	}

	public static int ttDataVersion()
	{
		return EngineCore.installedTtDataVersion();
	}

	public static byte[] decodeImageData(String data)
	{
		return EngineCore.decode(data);
	}

	public static byte[] decodeBytes(String data)
	{
		return EngineCore.decode(data);
	}

	// ---------- properties ----------------------------------------------------------------------

	public static void setStringProperty(String key, String value)
	{
		synchronized (properties)
		{
			properties.put(key, value);
		}
	}

	public static void setIntProperty(int value, String key)
	{
		synchronized (properties)
		{
			properties.put(key, value);
		}
	}

	public static void setBooleanProperty(String key, boolean value)
	{
		synchronized (properties)
		{
			properties.put(key, value);
		}
	}

	public static String getStringProperty(String key, String def)
	{
		synchronized (properties)
		{
			Object v = properties.get(key);
			return v != null ? v.toString() : def;
		}
	}

	public static int getIntProperty(String key, int def)
	{
		synchronized (properties)
		{
			Object v = properties.get(key);
			if (v instanceof Integer)
				return (Integer) v;
			try
			{
				return v != null ? Integer.parseInt(v.toString()) : def;
			}
			catch (NumberFormatException e)
			{
				return def;
			}
		}
	}

	public static boolean getBooleanProperty(String key, boolean def)
	{
		synchronized (properties)
		{
			Object v = properties.get(key);
			return v instanceof Boolean ? (Boolean) v : def;
		}
	}

	// ---------- units and formatting ------------------------------------------------------------

	/** 1 = metres and kilometres, 2 = yards and miles, 3 = feet and miles. */
	public static int getDistanceUnits()
	{
		int units = 1;
		Context context = NavigatorApplication.instance;
		if (context != null)
		{
			String key = context.getString(R.string.cfg_app_unitsystem);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			int stored;
			try
			{
				stored = Integer.parseInt(prefs.getString(key, "1"));
			}
			catch (Exception e)
			{
				stored = 1;
			}
			units = getIntProperty(key, stored);
		}
		return units == 2 || units == 3 ? units : 1;
	}

	private static String number(double value, int decimals)
	{
		StringBuilder pattern = new StringBuilder("0");
		if (decimals > 0)
		{
			pattern.append('.');
			for (int i = 0; i < decimals; i++)
				pattern.append('#');
		}
		return new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.getDefault())).format(value);
	}

	/**
	 * Formats a value of a kind in the chosen units: 3 = speed (km/h), 8 = elevation (m),
	 * 9 = length (m), anything else a plain number. decimals is the most decimals shown; bit 1 of
	 * flags appends the unit.
	 */
	public static String formatValue(double value, int kind, int decimals, int flags)
	{
		boolean imperial = getDistanceUnits() != 1;
		String unit = null;
		switch (kind)
		{
			case 3:
				if (imperial)
					value = value / 1.609344;
				unit = imperial ? "mph" : "km/h";
				break;
			case 8:
			case 9:
				if (imperial)
					value = value / 0.3048;
				unit = imperial ? "ft" : "m";
				break;
			default:
				break;
		}
		String text = number(value, decimals);
		if (unit != null && (flags & 1) != 0)
			text += " " + unit;
		return text;
	}

	/** A speed given in km/h as {number, unit} in the chosen units. */
	public static String[] formatSpeed(double kmh, int kind, int decimals)
	{
		boolean imperial = getDistanceUnits() != 1;
		double value = imperial ? kmh / 1.609344 : kmh;
		String text = decimals <= 0 ? Long.toString(Math.round(value)) : number(value, decimals);
		return new String[]{text, imperial ? "mph" : "km/h"};
	}

	/**
	 * A distance in metres as text in the chosen units. Style 4 always uses kilometres or miles,
	 * any other style switches to metres, yards or feet for short distances. decimals is the most
	 * decimals of large units; bit 1 of flags appends the unit.
	 */
	public static String formatDistance(int metres, int decimals, int style, int flags)
	{
		int units = getDistanceUnits();
		String[] value = distanceParts(metres, units, decimals, style == 4);
		return (flags & 1) != 0 ? value[0] + " " + value[1] : value[0];
	}

	private static String[] distanceParts(double metres, int units, int decimals, boolean largeOnly)
	{
		if (units == 1)
		{
			if (!largeOnly && metres < 1000)
				return new String[]{Long.toString(Math.round(metres)), "m"};
			double km = metres / 1000.0;
			return new String[]{number(km, km >= 100 ? 0 : decimals), "km"};
		}
		double miles = metres / 1609.344;
		if (!largeOnly && miles < 0.1)
		{
			if (units == 2)
				return new String[]{Long.toString(Math.round(metres / 0.9144)), "yd"};
			return new String[]{Long.toString(Math.round(metres / 0.3048)), "ft"};
		}
		return new String[]{number(miles, miles >= 100 ? 0 : decimals), "mi"};
	}

	/** A distance in metres as kilometres or miles; decimals 0 or less picks them by size. */
	public static String formatDistance(float metres, int decimals, boolean metric, boolean withUnit)
	{
		double value = metric ? metres / 1000.0 : metres / 1609.344;
		String text = number(value, decimals > 0 ? decimals : (value < 10 ? 2 : value < 100 ? 1 : 0));
		return withUnit ? text + " " + (metric ? "km" : "mi") : text;
	}

	public static String formatDistanceNumber(float metres, int decimals, boolean metric, boolean withUnit)
	{
		return formatDistance(metres, decimals, metric, withUnit);
	}
}
