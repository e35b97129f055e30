package com.altevo.navigator.map;

/**
 * Zooms the map to the level chosen on the zoom bar.
 */
class ZoomBarListener implements VerticalZoomBar.OnZoomListener {
    public final MapFragment fragment;

    public ZoomBarListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onZoomChanged(int zoomLevelInMeters) {
        IMapView map = fragment.map;
        int current = MapViewCache.zoomLevel;
        // zoomTo takes the ratio of the new shown area to the current one.
        if (map == null || current <= 0 || zoomLevelInMeters <= 0)
            return;
        map.zoomTo((float) zoomLevelInMeters / current, false);
        map.invalidateMap();

        VerticalZoomBar bar = fragment.zoomBar;
        bar.handler.removeCallbacks(bar.hideRunnable);
        bar.handler.postDelayed(bar.hideRunnable, 2000);
    }
}
