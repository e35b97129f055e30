package com.altevo.navigator.map;

import android.view.View;

/**
 * Stops the route simulation.
 */
class MapFragment$13 implements View.OnClickListener {
    public final MapFragment fragment;

    public MapFragment$13(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        ((MapActivity) fragment.getActivity()).setSimulation(false, false);
        fragment.updateControlPanels();
    }
}
