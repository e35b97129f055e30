package com.altevo.navigator.map;

/**
 * The toolbar was hidden: the looked-up objects are dropped and the map is redrawn without
 * the selection.
 */
class MapFragment$35 implements Runnable {
    public final MapFragment fragment;

    public MapFragment$35(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        synchronized (fragment.resultsLock) {
            fragment.nearestResults = null;
        }
        if (fragment.map != null)
            fragment.map.invalidateMap();
    }
}
