package com.altevo.navigator.map;

import com.altevo.navigator.search.Search;

/**
 * Finds the name of the touched point, and FindLocationCallback then adds it as a navigation
 * point of the given kind (2 start, 1 destination, 3 waypoint).
 */
class SetNavigationPointRunnable implements Runnable {
    public final MapFragment fragment;
    public final int where;

    public SetNavigationPointRunnable(MapFragment fragment, int where) {
        this.fragment = fragment;
        this.where = where;
    }

    @Override
    public final void run() {
        // lon at index 0 and lat at index 1; in driver view the map centre is used.
        final int[] coords = {0, 0};
        fragment.app.map.screenToCoords(coords, fragment.mediator.lastX, fragment.mediator.lastY);
        if (MapModeManager.getInstance().mode == MapModeManager.Mode.MODE_NAV_DRIVER_VIEW) {
            coords[0] = MapViewCache.lon;
            coords[1] = MapViewCache.lat;
        }
        Search.getInstance().findLocation(coords[1], coords[0], new FindLocationCallback(this, coords));
    }
}
