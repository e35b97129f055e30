package com.altevo.navigator.search.engine;

import android.content.Context;
import android.location.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * A search engine of the address search screen. The lists returned are Address rows in the
 * layout of SearchEngineBase.fillAddressLines, and they must be mutable (callers append to them).
 */
public interface SearchInterface
{
	/** Addresses matching the text. */
	ArrayList<Address> searchAddress(Context g, String text);

	/** Places (POIs) matching the text near the search centre. */
	ArrayList<Address> searchPlaces(Context g, String text);

	default ArrayList<Address> searchNearby(Context g, String text)
	{
		return searchPlaces(g, text);
	}

	/** The main results of a search. */
	default List search(Context g, String text)
	{
		return searchAddress(g, text);
	}

	/** Results appended after the main ones. */
	default List searchAdditional(Context g, String text)
	{
		return searchNearby(g, text);
	}
}
