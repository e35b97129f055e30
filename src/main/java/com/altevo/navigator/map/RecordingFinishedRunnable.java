/*
 * When run, refreshes the control panels and the indicator after a recording ends, unless the
 * fragment's root view is already gone.
 */
package com.altevo.navigator.map;

/**
 * The NMEA recording finished: its panel goes.
 */
class RecordingFinishedRunnable implements Runnable {
    public final MapFragment fragment;

    public RecordingFinishedRunnable(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // A null rootView means the views are gone, so nothing is touched.
        if (fragment.rootView == null)
            return;
        fragment.updateControlPanels();
        fragment.changeIndicator();
    }
}
