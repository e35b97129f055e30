/*
 * A click ends the route simulation through the host MapActivity, then refreshes the control
 * panels.
 */
package com.altevo.navigator.map;

import android.view.View;

/**
 * Stops the route simulation.
 */
class SimulationStopListener implements View.OnClickListener {
    public final MapFragment fragment;

    public SimulationStopListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        ((MapActivity) fragment.getActivity()).setSimulation(false, false);
        // The refresh comes after setSimulation so that the panels are built from the stopped
        // state.
        fragment.updateControlPanels();
    }
}
