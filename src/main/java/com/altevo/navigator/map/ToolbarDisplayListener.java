package com.altevo.navigator.map;

/**
 * Before the toolbar shows, a thread checks whether a waypoint can be skipped, to set the
 * icon of the waypoint item.
 */
class ToolbarDisplayListener implements MapToolbar.OnAboutToDisplayListener {
    public final MapFragment fragment;

    public ToolbarDisplayListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAboutToDisplay(MapToolbar toolbar, int selectedLatitude, int selectedLongitude) {
        new Thread(new WaypointSkipCheckRunnable(this, toolbar), "MF MapFragment::onAboutToDisplay").start();
    }
}
