package com.altevo.navigator.map;

import android.view.View;

/**
 * The NMEA player started or stopped: the panels and the indicator follow it.
 */
class PlayerStateRunnable implements Runnable {
    public final MapFragment fragment;
    public final boolean resumed;

    public PlayerStateRunnable(MapFragment fragment, boolean resumed) {
        this.fragment = fragment;
        this.resumed = resumed;
    }

    @Override
    public final void run() {
        if (fragment.rootView == null)
            return;
        fragment.nmeaPlayerView.setVisibility(resumed ? View.VISIBLE : View.GONE);
        fragment.updateControlPanels();
        fragment.changeIndicator();
    }
}
