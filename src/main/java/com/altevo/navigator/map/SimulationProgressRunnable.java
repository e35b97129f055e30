package com.altevo.navigator.map;

import android.view.View;

/**
 * The route simulation moved a step: the indicator blinks and the map is redrawn.
 */
class SimulationProgressRunnable implements Runnable {
    public final MapFragment fragment;

    public SimulationProgressRunnable(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.rootView == null)
            return;
        if (fragment.indicatorImage == null)
            fragment.changeIndicator();
        if (fragment.indicatorImage != null)
            fragment.indicatorImage.setVisibility(fragment.indicatorImage.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        fragment.map.invalidateMap();
    }
}
