package com.altevo.navigator.map;

import android.widget.SeekBar;

import com.altevo.navigator.navigation.SimulateRoute;

/**
 * Sets the speed of the route simulation: x1 to x10 give a step interval of 1000 / x ms.
 */
class SimulationSpeedListener implements SeekBar.OnSeekBarChangeListener {
    public final MapFragment fragment;

    public SimulationSpeedListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The slowest speed is x1.
        int speed = Math.max(1, progress);
        fragment.simSpeed.setText("x" + speed);
        SimulateRoute route = fragment.app.simulateRoute;
        if (route != null)
            route.interval = 1000 / speed;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
