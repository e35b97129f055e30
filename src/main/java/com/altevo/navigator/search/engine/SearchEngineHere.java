package com.altevo.navigator.search.engine;

import android.content.Context;
import android.location.Address;
import android.os.Bundle;

import com.altevo.navigator_pro_truck.R;
import com.here.sdk.core.errors.InstantiationErrorException;
import com.here.sdk.search.AutosuggestEngine;
import com.here.sdk.search.AutosuggestOptions;
import com.here.sdk.search.AutosuggestResult;
import com.here.sdk.search.GeocodingEngine;
import com.here.sdk.search.GeocodingOptions;
import com.here.sdk.search.GeocodingResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * HERE search: addresses through the geocoding engine, places nearby through the suggestions of
 * the autosuggest engine. Both wait at most TIMEOUT for the answer; no answer gives no rows.
 */
public class SearchEngineHere extends SearchEngineHereBase implements SearchInterface
{
	public SearchEngineHere(Context context, SearchEngineBase parent)
	{
		super(context, parent);
	}

	@Override
	public final ArrayList<Address> searchAddress(Context g, String text)
	{
		ArrayList<Address> addresses = new ArrayList<>();
		if (text == null || text.trim().isEmpty() || !isUsable(g))
			return addresses;
		// A one-element array lets the callback lambda store its result in a local.
		final List<GeocodingResult>[] answer = new List[1];
		final CountDownLatch done = new CountDownLatch(1);
		try
		{
			GeocodingOptions options = new GeocodingOptions();
			options.maxItems = 20L;
			new GeocodingEngine().searchLocations(searchArea(g), text.trim(), options, (error, results) -> {
				// An error is stored as null, which later yields no rows.
				answer[0] = error == null ? results : null;
				done.countDown();
			});
			// The await result is ignored. After a timeout answer[0] is still null and the method
			// returns empty; a late callback only writes into the discarded array.
			done.await(TIMEOUT, TimeUnit.MILLISECONDS);
		}
		catch (InstantiationErrorException | InterruptedException e)
		{
			// A failure to create the engine, or an interrupted wait, gives an empty list.
			return addresses;
		}
		if (answer[0] == null)
			return addresses;
		for (GeocodingResult r : answer[0])
		{
			if (r.coordinates == null)
				continue;
			Address a = new Address(Locale.getDefault());
			a.setLatitude(r.coordinates.latitude);
			a.setLongitude(r.coordinates.longitude);
			String line0 = r.address != null ? r.address.addressText : "";
			String line1 = "";
			if (r.address != null && line0.contains(", "))
			{
				line1 = line0.substring(line0.indexOf(", ") + 2);
				line0 = line0.substring(0, line0.indexOf(", "));
			}
			a.setAddressLine(0, line0);
			a.setAddressLine(1, line1);
			a.setAddressLine(2, "");
			a.setFeatureName("");
			fillAddressLines(a, "", "", "", Type.NORMAL);
			addresses.add(a);
		}
		return addresses;
	}

	@Override
	public final ArrayList<Address> searchPlaces(Context g, String text)
	{
		ArrayList<Address> addresses = new ArrayList<>();
		if (text == null || text.trim().isEmpty() || !isUsable(g))
			return addresses;
		List<AutosuggestResult> results = suggest(g, text.trim());
		for (AutosuggestResult r : results)
		{
			if (r.coordinates == null)
				continue;
			Address a = new Address(Locale.getDefault());
			a.setLatitude(r.coordinates.latitude);
			a.setLongitude(r.coordinates.longitude);
			a.setAddressLine(0, r.title);
			// HTML line breaks in the vicinity are turned into commas.
			a.setAddressLine(1, r.vicinity != null ? r.vicinity.replace("<br/>", ", ") : "");
			a.setAddressLine(2, "");
			// The distance is shown as the feature name and also kept in the extras next to the
			// id.
			a.setFeatureName(r.distance != null ? formatDistance(g, r.distance) : "");
			fillAddressLines(a, "", "", "", Type.NORMAL);
			Bundle b = new Bundle();
			b.putString("id", r.id);
			if (r.distance != null)
				b.putFloat("distance", r.distance);
			a.setExtras(b);
			addresses.add(a);
		}
		// A caption separator is inserted at index 0, but only when there are results and a
		// context. A "more" button row follows only when a parent engine exists.
		if (!addresses.isEmpty() && g != null)
		{
			Address separator = new Address(Locale.getDefault());
			separator.setAddressLine(0, g.getString(getNearPositionCaption()));
			fillAddressLines(separator, "", "", "", Type.SEPARATOR);
			addresses.add(0, separator);
			if (parent != null)
			{
				Address button = new Address(Locale.getDefault());
				button.setAddressLine(0, g.getString(R.string.more));
				fillAddressLines(button, "", "", "", Type.BUTTON);
				addresses.add(button);
			}
		}
		return addresses;
	}

	/** The suggestions for text around the search centre; empty when HERE does not answer in time. */
	public static List<AutosuggestResult> suggest(Context g, String text)
	{
		final List<AutosuggestResult>[] answer = new List[1];
		final CountDownLatch done = new CountDownLatch(1);
		try
		{
			AutosuggestOptions options = new AutosuggestOptions();
			options.maxItems = 20;
			new AutosuggestEngine().suggest(searchCenter(g), text, options, (error, results) -> {
				answer[0] = error == null ? results : null;
				done.countDown();
			});
			done.await(TIMEOUT, TimeUnit.MILLISECONDS);
		}
		catch (InstantiationErrorException | InterruptedException e)
		{
			return new ArrayList<>();
		}
		// An error or a timeout both return an empty list, never null.
		return answer[0] != null ? answer[0] : new ArrayList<>();
	}

	/**
	 * Formats metres with Locale.US. 12345 gives "12 km" because integer division truncates, 1234
	 * gives "1.2 km" and 950 gives "950 m".
	 */
	public static String formatDistance(Context g, int meters)
	{
		if (meters >= 10000)
			return String.format(Locale.US, "%d km", meters / 1000);
		if (meters >= 1000)
			return String.format(Locale.US, "%.1f km", meters / 1000.0);
		return String.format(Locale.US, "%d m", meters);
	}

	@Override
	public final String getId()
	{
		return "search_engine_here";
	}

	@Override
	public final String getTitle()
	{
		return "HERE";
	}
}
