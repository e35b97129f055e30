package com.altevo.navigator.map;

/**
 * The NMEA recording started: its panel and the indicator show.
 */
class RecordingStartedRunnable implements Runnable {
    public final MapFragment fragment;

    public RecordingStartedRunnable(MapFragment fragment) {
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
