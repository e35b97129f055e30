package com.altevo.navigator.routeinfo;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.navigation.NavigationStatus;

/**
 * Summary of the route being navigated: exists only while navigating on a computed route.
 */
public class NavigationCompleteInfo
{
    /** Length of the whole route in metres. */
    public final int total;
    /** Metres to the destination. */
    public final int remaining;

    public NavigationCompleteInfo(int total, int remaining)
    {
        this.total = total;
        this.remaining = remaining;
    }

    /**
     * The summary of the current route, or null when nothing is navigated or the route is not
     * known yet.
     */
    public static NavigationCompleteInfo getInstance()
    {
        RtgNav nav = RtgNav.instance;
        if (nav == null || !NavigationStatus.isNavigating(false) || !nav.hasRoute())
            return null;
        int remaining = parse(nav.getNavigationInfo(12, RtgNav.NavigationInfoFormat.DEFAULT_UNITS_VALUE));
        int done = parse(nav.getNavigationInfo(18, RtgNav.NavigationInfoFormat.DEFAULT_UNITS_VALUE));
        if (remaining < 0)
            return null;
        // 18 is the part of the route done in percent.
        int total = (done > 0 && done < 100) ? (int) (remaining * 100L / (100 - done)) : remaining;
        return new NavigationCompleteInfo(total, remaining);
    }

    private static int parse(String value)
    {
        try
        {
            return (int) Double.parseDouble(value);
        }
        catch (NumberFormatException | NullPointerException e)
        {
            return -1;
        }
    }
}
