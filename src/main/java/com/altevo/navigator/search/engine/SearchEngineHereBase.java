package com.altevo.navigator.search.engine;

import android.content.Context;
import android.location.Location;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.utils.Flavors;
import com.here.sdk.core.GeoCircle;
import com.here.sdk.core.GeoCoordinates;

/**
 * Common part of the HERE engines: the search area around the GPS fix or the map centre, and the
 * HERE subscription ("subscription_here") the engines need unless the flavor enables them always.
 */
public abstract class SearchEngineHereBase extends SearchEngineBase
{
	/** Radius of the search area, metres. */
	public static final double SEARCH_RADIUS = 50000;
	/** How long a search may take, ms. */
	public static final long TIMEOUT = 10000;

	public static boolean subscribed;

	/** Reads the subscription state again (after a purchase). */
	public static void refreshSubscription(Context context)
	{
		NavigatorApplication app = NavigatorApplication.instance;
		subscribed = app != null && app.getBillingHelper().hasSubscription(context, "subscription_here");
	}

	public final Context context;

	public SearchEngineHereBase(Context context, SearchEngineBase parent)
	{
		super(parent);
		this.context = context;
		refreshSubscription(context);
	}

	/** Whether the engine may be used: always, or with the subscription. */
	public final boolean isUsable(Context g)
	{
		Flavors.SearchEngineStatus status = getStatus(g);
		return status == Flavors.SearchEngineStatus.ENABLED_ALWAYS
				|| (status == Flavors.SearchEngineStatus.ENABLED_WHEN_PURCHASED && subscribed);
	}

	public static GeoCoordinates searchCenter(Context g)
	{
		Location loc = SearchEngineGoogleBase.getLocationOrDefault(g);
		return new GeoCoordinates(loc.getLatitude(), loc.getLongitude());
	}

	public static GeoCircle searchArea(Context g)
	{
		return new GeoCircle(searchCenter(g), SEARCH_RADIUS);
	}

	@Override
	public final Flavors.SearchEngineStatus getStatus(Context context)
	{
		return Flavors.getHereSearchEngineStatus(context);
	}

	@Override
	public final boolean isOfflineOnly()
	{
		return false;
	}

	@Override
	public final boolean isOfflineCapable()
	{
		return false;
	}

	@Override
	public final String getName()
	{
		return "HERE";
	}
}
