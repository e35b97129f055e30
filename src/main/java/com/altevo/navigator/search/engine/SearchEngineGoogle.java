/*
 * Google-backed search engine with two paths. searchPlaces turns Places autocomplete predictions,
 * fetched with details, into a sorted Address list framed by a separator and, when there is a
 * parent, a "more" button. searchAddress and geocode run the platform Geocoder in a small box
 * around the current position. Both search methods call prepareSearch first, and each returned
 * Address is tagged through fillAddressLines.
 */
package com.altevo.navigator.search.engine;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.altevo.navigator.analytics.Headquarters;
import com.altevo.navigator.gps.GPS2;
import com.altevo.navigator.map.MapViewCache;
import com.altevo.navigator_pro_truck.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import unnamed.NotificationComparator;

public class SearchEngineGoogle extends SearchEngineGoogleBase implements SearchInterface
{
	public static Geocoder geocoder;

	public static ArrayList geocodeLocation(Context g, String addressString)
	{
		ArrayList addresses = new ArrayList();

		Location loc = GPS2.getInstance(g).getLastLocation();
		// A missing fix or a NaN coordinate fails these comparisons, so the map center, scaled by
		// 3600000, is used instead.
		if (loc == null || !(loc.getLatitude() >= -180) || !(loc.getLatitude() <= 180) || !(loc.getLongitude() >= -180) || !(loc.getLongitude() <= 180))
		{
			loc = new Location("AlteVo");
			loc.setLatitude(MapViewCache.centerLatitude / 3600000.0f);
			loc.setLongitude(MapViewCache.centerLongitude / 3600000.0f);
		}

		// An IOException is swallowed and leaves the list empty.
		try
		{
			// The Geocoder is created lazily and shared by all calls through the static field.
			if (geocoder == null)
				geocoder = new Geocoder(g);
			// Asks for at most 10 matches in a box 0.001 degrees on each side of the position.
			List adr = geocoder.getFromLocationName(addressString, 10, loc.getLatitude() - 0.001, loc.getLongitude() - 0.001, loc.getLatitude() + 0.001, loc.getLongitude() + 0.001);
			addresses = new ArrayList(adr);

			Headquarters.logEvent("mpfc_google_search_geocoder");
		}
		catch (IOException e)
		{
		}

		for (int i = 0, num = addresses.size(); i < num; i++)
		{
			Address j = (Address)addresses.get(i);
			// The feature name is cleared here, whereas the Places path stores a distance there.
			j.setFeatureName("");

			fillAddressLines(j, "", "", "", SearchEngineBase.Type.NORMAL);
		}
		return addresses;
	}

	public static ArrayList geocode(Context g, String addressString)
	{
		return geocodeLocation(g, addressString);
	}

	@Override
	public final ArrayList searchPlaces(Context g, String searchText)
	{
		prepareSearch(g);

		ArrayList addresses = SearchEngineGoogleBase.findPredictions(g, searchText, true);

		// An empty result is returned as is, without the separator or the button.
		if (!addresses.isEmpty())
		{
			Collections.sort(addresses, new NotificationComparator(5));

			Address ad = new Address(Locale.getDefault());
			// The caption depends on the search centers just set by prepareSearch: more than one
			// center, meaning a GPS fix was added, picks the near-GPS text.
			ad.setAddressLine(0, g.getString(getNearPositionCaption()));
			fillAddressLines(ad, "", "", "", SearchEngineBase.Type.SEPARATOR);
			addresses.add(0, ad);

			// The "more" row is appended only for an engine created with a parent.
			if (this.parent != null)
			{
				ad = new Address(Locale.getDefault());
				ad.setAddressLine(0, g.getString(R.string.more));
				fillAddressLines(ad, "", "", "", SearchEngineBase.Type.BUTTON);
				addresses.add(ad);
			}
		}

		return addresses;
	}

	@Override
	public final ArrayList searchAddress(Context g, String searchAddress)
	{
		prepareSearch(g);

		return geocodeLocation(g, searchAddress);
	}

	@Override
	public final boolean isOfflineOnly()
	{
		return false;
	}

	@Override
	public final String getId()
	{
		return "search_engine_google";
	}

	@Override
	public final String getTitle()
	{
		return "Google";
	}

	public SearchEngineGoogle(SearchEngineLoogle parent)
	{
		super(parent);
	}
}
