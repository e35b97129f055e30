package com.altevo.navigator.utils;

import android.app.Activity;
import android.content.Context;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.navigation.RouteColors;

/**
 * The choice between the routes found: routes holds what each alternative offers while the map
 * shows them (Map.Mode.CHOOSE_ROUTE); selectRoute goes on with one, cancel drops them.
 */
public class RouteCalculator
{
	/** One alternative: length in metres, time in seconds, and the colour it is drawn in. */
	public static class RouteInfo
	{
		public int distance;
		public int duration;
		public int color;

		public RouteInfo(int distance, int duration, int color)
		{
			this.distance = distance;
			this.duration = duration;
			this.color = color;
		}
	}

	public static RouteInfo[] routes = null;

	/** Colour of the alternative with the index. */
	public static int colorOf(int index)
	{
		Context c = NavigatorApplication.instance;
		return c != null ? RouteColors.getColor(c, index) : 0xFF2A7FFF;
	}

	/**
	 * The routes found (on the main thread): data is {count, then length, time and colour of each}.
	 */
	public static void deliverResult(RouteCalculator calculator, int[] data)
	{
		if (data == null || data.length < 1)
		{
			routes = null;
			return;
		}
		int n = Math.min(data[0], (data.length - 1) / 3);
		RouteInfo[] list = new RouteInfo[n];
		for (int i = 0; i < n; i++)
			list[i] = new RouteInfo(data[1 + i * 3], data[2 + i * 3], data[3 + i * 3]);
		routes = list;
		RtgNav.getInstance().fireRouteChanged();
		refresh();
	}

	/** Computes the routes to the routing points and shows them for the choice (without navigating after it). */
	public static void calculate(Activity activity)
	{
		new Thread(() -> RtgNav.getInstance().calculateAlternatives(), "MF RouteCalculator::calculate").start();
	}

	/** Goes on with the route of the index. */
	public static void selectRoute(Context context, int index)
	{
		if (routes == null || index < 0 || index >= routes.length)
			return;
		routes = null;
		RtgNav.getInstance().selectRoute(index);
		refresh();
	}

	/** Stops a calculation or a choice in progress and drops the routes. */
	public static void cancel(Activity activity)
	{
		routes = null;
		RtgNav.getInstance().cancelRouteChoice();
		refresh();
	}

	public static void refresh()
	{
		if (MapActivity.fragmentsManager != null)
			MapActivity.fragmentsManager.postRefresh();
	}
}
