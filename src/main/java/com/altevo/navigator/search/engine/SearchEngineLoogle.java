package com.altevo.navigator.search.engine;

import android.content.Context;
import android.location.Address;
import android.os.Bundle;

import com.altevo.navigator.Base;
import com.altevo.navigator.search.Search;
import com.altevo.navigator.search.SearchResult;
import com.altevo.navigator.search.SearchResults;
import com.altevo.navigator.utils.Flavors;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The one-line offline search over the map data ("Loogle"): address rows are LOOGLEADR, places
 * nearby LOOGLENEAR. Line 4 holds the engine's key of the row (first character s street, p POI,
 * h/H not browsable, u URL), line 5 its icon. parent is the online engine the search screen asks
 * when this one finds nothing.
 */
public class SearchEngineLoogle extends SearchEngineBase implements SearchInterface
{
	public SearchEngineLoogle(SearchEngineBase parent)
	{
		super(parent);
	}

	@Override
	public final ArrayList<Address> searchAddress(Context g, String text)
	{
		return search(g, text, false);
	}

	@Override
	public final ArrayList<Address> searchPlaces(Context g, String text)
	{
		return search(g, text, true);
	}

	public final ArrayList<Address> search(Context g, String text, boolean nearby)
	{
		ArrayList<Address> addresses = new ArrayList<>();
		if (text == null || text.trim().isEmpty())
			return addresses;
		SearchResults results;
		synchronized (Base.searchLock)
		{
			prepareSearch(g);
			results = Search.getInstance().lineSearch(text.trim(), nearby);
		}
		if (results == null || results.items == null)
			return addresses;

		for (SearchResult r : results.items)
		{
			Address a = new Address(Locale.getDefault());
			a.setLatitude(r.latitude / 3600000.0);
			a.setLongitude(r.longitude / 3600000.0);
			a.setAddressLine(0, r.title != null && !r.title.isEmpty() ? r.title : r.name);
			a.setAddressLine(1, r.details);
			a.setAddressLine(2, "");
			a.setFeatureName(r.extraText != null ? r.extraText : "");
			fillAddressLines(a, "", r.key, r.icon, nearby ? Type.LOOGLENEAR : Type.LOOGLEADR);
			Bundle b = new Bundle();
			b.putString("id", r.key);
			a.setExtras(b);
			addresses.add(a);
		}

		// places nearby get a heading row, as the online engines give theirs
		if (nearby && !addresses.isEmpty() && g != null)
		{
			Address separator = new Address(Locale.getDefault());
			separator.setAddressLine(0, g.getString(getNearPositionCaption()));
			fillAddressLines(separator, "", "", "", Type.SEPARATOR);
			addresses.add(0, separator);
		}
		return addresses;
	}

	@Override
	public final boolean isOfflineOnly()
	{
		return true;
	}

	@Override
	public final Flavors.SearchEngineStatus getStatus(Context context)
	{
		return Flavors.SearchEngineStatus.ENABLED_ALWAYS;
	}

	@Override
	public final boolean isOfflineCapable()
	{
		return true;
	}

	@Override
	public final String getId()
	{
		return "search_engine_mpfc";
	}

	@Override
	public final String getTitle()
	{
		return "AlteVo";
	}

	@Override
	public final String getName()
	{
		return "alteVo";
	}
}
