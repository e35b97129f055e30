/*
 * Run from a toolbar item, this skips the next route waypoint when the navigator has one, and
 * redraws the map in either case.
 */
package com.altevo.navigator.map;

import com.altevo.navigator.RtgNav;

/**
 * Skips the next waypoint of the route.
 */
class SkipWaypointRunnable implements Runnable {
    public final ToolbarItemClickListener parent;

    public SkipWaypointRunnable(ToolbarItemClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        RtgNav nav = RtgNav.getInstance();
        // The skip happens only when hasWaypoints reports a waypoint.
        if (nav.hasWaypoints())
            nav.skipWaypoint();
        // The map is invalidated even when nothing was skipped.
        parent.fragment.map.invalidateMap();
    }
}
