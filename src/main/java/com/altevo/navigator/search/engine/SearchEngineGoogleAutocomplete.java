/*
 * Turns Google predictions into AutocompleteItem rows that carry only a place id and title lines.
 * search() hands them to predictionReceiver, if one is set, and returns an empty Address list. The
 * other search methods return nothing.
 */
package com.altevo.navigator.search.engine;

import android.content.Context;
import android.location.Address;

import com.altevo.navigator.search.AutocompleteItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Places predictions while the user types. The predictions (AutocompleteItem, provider
 * "Google", place id only) go to predictionReceiver; a click fetches the details.
 */
public class SearchEngineGoogleAutocomplete extends SearchEngineGoogleBase implements SearchInterface
{
	public SearchEngineGoogleAutocomplete()
	{
		// Passes no parent engine.
		super(null);
	}

	@Override
	public final List search(Context g, String text)
	{
		ArrayList<AutocompleteItem> items = new ArrayList<>();
		if (text != null && !text.trim().isEmpty())
		{
			// Each prediction is an Address; its place id is read from the "id" extra, and is null
			// when there are no extras.
			for (Object o : findPredictions(g, text, false))
			{
				Address a = (Address) o;
				AutocompleteItem item = new AutocompleteItem();
				item.provider = "Google";
				item.id = a.getExtras() != null ? a.getExtras().getString("id") : null;
				item.title = a.getAddressLine(0) != null ? a.getAddressLine(0) : "";
				item.subtitle = a.getAddressLine(1) != null ? a.getAddressLine(1) : "";
				item.line1 = item.title;
				item.line2 = item.subtitle;
				// The highlight marks the first case-insensitive match of the trimmed text in the
				// title. For example, "pra" in "Praha, CZ" gives 0..3. Without a match the
				// highlight fields keep their defaults.
				int start = item.title.toLowerCase().indexOf(text.trim().toLowerCase());
				if (start >= 0)
				{
					item.highlightStart = start;
					item.highlightEnd = start + text.trim().length();
				}
				items.add(item);
			}
		}
		// The receiver always gets exactly one call: onNoPredictions for empty or blank text as
		// well as for no matches.
		if (predictionReceiver != null)
		{
			if (items.isEmpty())
				predictionReceiver.onNoPredictions();
			else
				predictionReceiver.onPredictions(items);
		}
		// Rows reach the caller only through the receiver.
		return new ArrayList<Address>();
	}

	@Override
	public final List searchAdditional(Context g, String text)
	{
		return new ArrayList<Address>();
	}

	@Override
	public final ArrayList<Address> searchAddress(Context g, String text)
	{
		return new ArrayList<>();
	}

	@Override
	public final ArrayList<Address> searchPlaces(Context g, String text)
	{
		return new ArrayList<>();
	}

	@Override
	public final boolean isAutocomplete()
	{
		return true;
	}

	@Override
	public final boolean isOfflineOnly()
	{
		return false;
	}

	@Override
	public final String getId()
	{
		return "search_engine_autocomplete";
	}

	@Override
	public final String getTitle()
	{
		return "Google autocomplete";
	}
}
