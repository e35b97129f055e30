/*
 * Undoes what the started runnable set up: it hides the route info panels and restores the saved
 * orientation if it was locked. It then refreshes the control panels and redraws the map.
 */
package com.altevo.navigator.map;

import android.app.Activity;

import com.altevo.navigator.MpfcActivity;

/**
 * The route calculation finished: the progress panel goes and the orientation is free again.
 */
class RouteCalculationFinishedRunnable implements Runnable {
    public final MapFragment fragment;

    public RouteCalculationFinishedRunnable(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.rootView == null)
            return;
        fragment.setRouteInfoPanelsVisibility(false);
        Activity activity = fragment.getActivity();
        // Restores only when orientationLocked is set. Clearing the flag lets the next start save
        // the orientation again.
        if (activity != null && MpfcActivity.orientationLocked) {
            MpfcActivity.orientationLocked = false;
            activity.setRequestedOrientation(MpfcActivity.savedOrientation);
        }
        fragment.updateControlPanels();
        fragment.map.invalidateMap();
    }
}
