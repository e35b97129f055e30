/*
 * Decides which of the NMEA replay, NMEA recording and route simulation panels are shown, and
 * whether the tablet menu button is shown. It bases this on the map mode and on the application's
 * IO manager and route simulation. A panel is visible only when the map is not choosing a route,
 * its source object exists and that source is active. Otherwise the panel is set GONE, which also
 * frees its layout space.
 */
package com.altevo.navigator.map;

import android.view.View;
import android.widget.Button;

import com.altevo.navigator.gps.io.IOManager;
import com.altevo.navigator.navigation.SimulateRoute;
import com.altevo.navigator_pro_truck.R;

/**
 * Update the visibility of the player, recorder and simulation panels.
 */
class ControlPanelsUpdateRunnable implements Runnable {
    public final MapFragment fragment;

    public ControlPanelsUpdateRunnable(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        boolean notChoosingRoute = Map.getInstance().mode != Map.Mode.CHOOSE_ROUTE;

        IOManager manager = fragment.app.ioManager;
        fragment.nmeaPlayerView.setVisibility(
                notChoosingRoute && manager != null && manager.player.isPlaying() ? View.VISIBLE : View.GONE);

        IOManager manager1 = fragment.app.ioManager;
        fragment.nmeaRecorderView.setVisibility(
                notChoosingRoute && manager1 != null && manager1.recorder.isRecording() ? View.VISIBLE : View.GONE);

        SimulateRoute route = fragment.app.simulateRoute;
        fragment.simulateRouteView.setVisibility(
                notChoosingRoute && route != null && route.isRunning() ? View.VISIBLE : View.GONE);

        // postInvalidate only queues the redraw, so the mode button repaints on its next frame.
        fragment.modeButton.postInvalidate();

        // The layout may have no tablet menu button, hence the null checks. A new click listener
        // is attached every time the button is made visible.
        Button menuButton = fragment.rootView.findViewById(R.id.tablet_menu);
        if (Map.getInstance().mode == Map.Mode.CHOOSE_ROUTE) {
            if (menuButton != null) {
                menuButton.setVisibility(View.GONE);
            }
        } else if (menuButton != null) {
            menuButton.setVisibility(View.VISIBLE);
            menuButton.setOnClickListener(new TabletMenuClickListener(this));
        }
    }
}
