package com.altevo.navigator.search.engine;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import com.altevo.navigator.Base;
import com.altevo.navigator.gps.GPS2;
import com.altevo.navigator.map.MapViewCache;
import com.altevo.navigator.search.Search;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator_pro_truck.R;

/**
 * Common base for search engines. parent is the engine this one was created under, or null.
 */
public abstract class SearchEngineBase
{
	public final SearchEngineBase parent;

	//-------------------------------------------------------------------------

	public static void setCoordinatesFromUrl(Address a, String url)
	{
		// Expected form: "u:<anything>,<lon>,<lat>", with integers in 1/3,600,000 of a degree. For
		// example, "u:x,50400000,180000000" gives longitude 14.0 and latitude 50.0. Non-integer
		// fields make parseInt throw.
		final String prf = "u:";

		if (url != null && url.startsWith(prf))
		{
			String[] s = url.split(",");
			if (s.length >= 3)
			{
				a.setLongitude(Integer.parseInt(s[1]) / 3600000.0);
				a.setLatitude(Integer.parseInt(s[2]) / 3600000.0);
			}
		}
	}

	public static void prepareSearch(Context g)
	{
		// Search centers are cleared and re-added under searchLock so no reader sees a half-built
		// set.
		synchronized (Base.searchLock)
		{
			Search srch = Search.getInstance();

			// prepare search center location
			Location loc = GPS2.getInstance(g).getLastLocation();

			srch.clearSearchCenters();
			// The map center is always first and the GPS fix second. getNearPositionCaption relies
			// on this: more than one center means a fix was present.
			srch.addSearchCenter(MapViewCache.centerLongitude, MapViewCache.centerLatitude);

			if (loc != null)
				srch.addSearchCenter((int)(loc.getLongitude() * 3600000.0), (int)(loc.getLatitude() * 3600000.0));
		}
	}

	//-------------------------------------------------------------------------

	public SearchEngineBase(SearchEngineBase parent)
	{
		this.parent = parent;
	}

	// abstract methods, they should be implemented by each search engine
	//   search engine identification
	public abstract boolean isOfflineOnly();
	public abstract Flavors.SearchEngineStatus getStatus(Context context);
	public abstract boolean isOfflineCapable();
	public abstract String getId();
	public abstract String getTitle();
	public abstract String getName();

	//-------------------------------------------------------------------------

	public enum Type
	{
		NORMAL,
		LOOGLEADR,
		LOOGLENEAR,
		SEPARATOR,
		BUTTON
	}

	public static void fillAddressLines(Address address, String ex1, String ex2, String ex3, Type type)
	{
		// getMaxAddressLineIndex is -1 when there are no lines. Every line after the last used
		// one, up to 6, is blanked so gaps are not null.
		int lastLine = address.getMaxAddressLineIndex();
		while (++lastLine <= 6)		// clean address lines
			address.setAddressLine(lastLine, "");

		address.setAddressLine(3, ex1);
		address.setAddressLine(4, ex2);
		address.setAddressLine(5, ex3);
		address.setAddressLine(6, type.toString());
		if (address.getFeatureName() == null)
			address.setFeatureName("");
	}

	public static Type getAddressType(Address address)
	{
		String ab = address.getAddressLine(6);
		if (ab != null)
			return Type.valueOf(ab);

		return Type.SEPARATOR;
	}

	public static int getNearPositionCaption()
	{
		return Search.getInstance().searchCenters.size() > 1 ? R.string.near_gps_position : R.string.near_map_center;
	}

	public void release()
	{
		// override as needed
	}

	/** Receives the predictions of an autocomplete engine (on the search thread). */
	public interface PredictionReceiver
	{
		void onPredictions(java.util.List predictions);
		void onNoPredictions();
	}

	/** Where an autocomplete engine delivers its predictions; set by the search screen. */
	public PredictionReceiver predictionReceiver;

	/** The key of the engine in the settings (cfg_current_search_engine). */
	public String getKey()
	{
		return getId();
	}

	/** "Google", "HERE" or the name of the offline engine. */
	public String getProvider()
	{
		return getName();
	}

	/** Autocomplete engines answer while the user types, with predictions instead of results. */
	public boolean isAutocomplete()
	{
		return false;
	}

	public boolean worksOffline()
	{
		return isOfflineCapable();
	}

	public static Type getType(Address address)
	{
		return getAddressType(address);
	}
}
