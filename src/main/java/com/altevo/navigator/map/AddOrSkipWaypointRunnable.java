package com.altevo.navigator.map;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.navigation.NavigationStatus;

/**
 * The waypoint item: while navigating with a waypoint ahead it skips that waypoint, otherwise
 * the touched point is added as a waypoint.
 */
class AddOrSkipWaypointRunnable implements Runnable {
    public final ToolbarItemClickListener parent;
    public final MapToolbar toolbar;

    public AddOrSkipWaypointRunnable(ToolbarItemClickListener parent, MapToolbar toolbar) {
        this.parent = parent;
        this.toolbar = toolbar;
    }

    @Override
    public final void run() {
        MapFragment fragment = parent.fragment;
        RtgNav nav = RtgNav.getInstance();
        if (NavigationStatus.isNavigating(false) && nav.hasWaypoints())
            nav.skipWaypoint();
        else
            fragment.setNavPoint(3, true);
        fragment.map.invalidateMap();
    }
}
