/*
 * Refreshes the mode button icon after a GPS status change and, when the HUD is enabled, shows the
 * HUD only while navigating or while a route simulation runs.
 */
package com.altevo.navigator.map;

import com.altevo.navigator.navigation.NavigationStatus;

/**
 * The GPS status changed: the mode button icon and the HUD follow it.
 */
class GpsStatusRunnable implements Runnable {
    public final MapFragment fragment;
    public final boolean hudEnabled;

    public GpsStatusRunnable(MapFragment fragment, boolean hudEnabled) {
        this.fragment = fragment;
        this.hudEnabled = hudEnabled;
    }

    @Override
    public final void run() {
        // Without a root view there is nothing to update.
        if (fragment.rootView == null)
            return;
        fragment.modeButton.refreshIcon();
        if (hudEnabled)
            fragment.setHUDVisibility(NavigationStatus.isNavigating(false)
                    || (fragment.app.simulateRoute != null && fragment.app.simulateRoute.isRunning()));
    }
}
