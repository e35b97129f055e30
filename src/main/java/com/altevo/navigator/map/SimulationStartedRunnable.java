package com.altevo.navigator.map;

/**
 * The route simulation started: its panel and the indicator show.
 */
class SimulationStartedRunnable implements Runnable {
    public final MapFragment fragment;

    public SimulationStartedRunnable(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.rootView == null)
            return;
        fragment.updateControlPanels();
        fragment.changeIndicator();
        fragment.setHUDVisibility(HUD.hudShown);
    }
}
