package com.altevo.navigator.map;

/**
 * The toolbar was hidden: the looked-up objects are dropped and the map is redrawn without
 * the selection.
 */
class ToolbarHiddenRunnable implements Runnable {
    public final MapFragment fragment;

    public ToolbarHiddenRunnable(MapFragment fragment) {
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
