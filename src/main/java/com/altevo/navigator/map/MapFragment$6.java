package com.altevo.navigator.map;

/**
 * Before the toolbar shows, a thread checks whether a waypoint can be skipped, to set the
 * icon of the waypoint item.
 */
class MapFragment$6 implements MapToolbar.OnAboutToDisplayListener {
    public final MapFragment fragment;

    public MapFragment$6(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAboutToDisplay(MapToolbar toolbar, int selectedLatitude, int selectedLongitude) {
        new Thread(new MapFragment$6$1(this, toolbar), "MF MapFragment::onAboutToDisplay").start();
    }
}
