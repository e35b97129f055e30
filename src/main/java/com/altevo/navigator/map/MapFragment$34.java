package com.altevo.navigator.map;

/**
 * The NMEA recording finished: its panel goes.
 */
class MapFragment$34 implements Runnable {
    public final MapFragment fragment;

    public MapFragment$34(MapFragment fragment) {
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
