package com.altevo.navigator.map;

/**
 * The NMEA recording started: its panel and the indicator show.
 */
class MapFragment$33 implements Runnable {
    public final MapFragment fragment;

    public MapFragment$33(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.rootView == null)
            return;
        fragment.updateControlPanels();
        fragment.changeIndicator();
    }
}
