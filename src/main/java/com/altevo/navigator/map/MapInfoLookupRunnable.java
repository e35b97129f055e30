package com.altevo.navigator.map;

import com.altevo.navigator.search.NearestResult;
import com.altevo.navigator.search.NearestResults;
import com.altevo.navigator.search.Search;

/**
 * Looks up the map objects at the touched point; the toolbar's places-nearby item shows them
 * and the first one's name goes to the info panel.
 */
class MapInfoLookupRunnable implements Runnable {
    public final MapFragment fragment;
    public final int x;
    public final int y;

    public MapInfoLookupRunnable(MapFragment fragment, int x, int y) {
        this.fragment = fragment;
        this.x = x;
        this.y = y;
    }

    @Override
    public final void run() {
        // lon at index 0 and lat at index 1.
        int[] coords = {0, 0};
        fragment.app.map.screenToCoords(coords, x, y);
        NearestResults results = Search.getInstance().findNearestObjects(coords[1], coords[0]);
        synchronized (fragment.resultsLock) {
            fragment.nearestResults = results;
        }
        if (results != null && results.items != null && !results.items.isEmpty()) {
            Object first = results.items.get(0);
            if (first instanceof NearestResult)
                fragment.infoPanel.setStreetText(((NearestResult) first).title);
        }
    }
}
