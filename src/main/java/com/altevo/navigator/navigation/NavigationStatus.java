package com.altevo.navigator.navigation;

import com.altevo.navigator.RtgNav;

/**
 * The navigation state shared by the screens: what the navigation does now, how many routes were
 * found, and the highlighted routing point.
 */
public class NavigationStatus
{
	public enum Status
	{
		EIdle, ENavigating, EComputingRoute, EChoosingRoute;

		/** Where the route starts from: the GPS position, or no position source. */
		public enum Source { EGps, ENone }
	}

	public static volatile Status status = Status.EIdle;
	/** Result of the last route calculation: the number of routes found, 0 none. */
	public static int calculatedRoute = 0;
	/** Number of routes (alternatives) of the last calculation. */
	public static int routeCount = 0;
	/** 1 while navigating along a route (nearest search along it), else 0. */
	public static int mode = 0;
	public static int highlightedPoint = -1;

	/** Whether a navigation is running. The flag asks the engine itself; both give the same answer here. */
	public static boolean isNavigating(boolean ask)
	{
		return status == Status.ENavigating;
	}

	/** Old name of isNavigating. */
	public static boolean navigating(boolean ask)
	{
		return isNavigating(ask);
	}

	/** Whether a route is in use: navigating on it or choosing it. */
	public static boolean isActive(boolean ask)
	{
		return status == Status.ENavigating || status == Status.EChoosingRoute;
	}

	/** Drops the calculated route. */
	public static void clearRoute()
	{
		calculatedRoute = 0;
		routeCount = 0;
		if (RtgNav.instance != null && !isNavigating(false))
			RtgNav.getInstance().clearRoute();
	}
}
