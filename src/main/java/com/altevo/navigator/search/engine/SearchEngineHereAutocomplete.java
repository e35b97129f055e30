/*
 * Shows HERE suggestions while the user types. It reuses SearchEngineHere.suggest(), so it shares
 * the same search centre, item limit and TIMEOUT wait. Suggestions with coordinates become
 * AutocompleteItem rows that carry an id, latitude and longitude, and these go to
 * predictionReceiver when one is set. search() returns an empty Address list, and the other search
 * methods return empty lists.
 */
package com.altevo.navigator.search.engine;

import android.content.Context;
import android.location.Address;

import com.altevo.navigator.search.AutocompleteItem;
import com.here.sdk.search.AutosuggestResult;

import java.util.ArrayList;
import java.util.List;

/**
 * HERE suggestions while the user types. The predictions (AutocompleteItem, provider "HERE",
 * with coordinates) go to predictionReceiver.
 */
public class SearchEngineHereAutocomplete extends SearchEngineHereBase implements SearchInterface
{
	public SearchEngineHereAutocomplete(Context context)
	{
		// Passes no parent engine.
		super(context, null);
	}

	@Override
	public final List search(Context g, String text)
	{
		ArrayList<AutocompleteItem> items = new ArrayList<>();
		// If the engine is not usable (for example, the flavor needs the subscription and it is
		// missing), no items are built and the receiver gets onNoPredictions.
		if (text != null && !text.trim().isEmpty() && isUsable(g))
		{
			for (AutosuggestResult r : SearchEngineHere.suggest(g, text.trim()))
			{
				if (r.coordinates == null)
					continue;
				AutocompleteItem item = new AutocompleteItem();
				item.provider = "HERE";
				item.id = r.id;
				item.latitude = r.coordinates.latitude;
				item.longitude = r.coordinates.longitude;
				item.title = r.title != null ? r.title : "";
				// The vicinity is formatted the same way as in SearchEngineHere.searchPlaces.
				item.subtitle = r.vicinity != null ? r.vicinity.replace("<br/>", ", ") : "";
				item.line1 = item.title;
				item.line2 = item.subtitle;
				// The title match is case-insensitive; for example, "ber" in "Berlin" highlights
				// 0..3.
				int start = item.title.toLowerCase().indexOf(text.trim().toLowerCase());
				if (start >= 0)
				{
					item.highlightStart = start;
					item.highlightEnd = start + text.trim().length();
				}
				items.add(item);
			}
		}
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
	public final String getId()
	{
		return "search_engine_here_autocomplete";
	}

	@Override
	public final String getTitle()
	{
		return "HERE autocomplete";
	}
}
