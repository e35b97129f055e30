/*
 * Prepares the UI for a route calculation: it locks the screen orientation, resets the progress
 * bar to zero and shows the route info panels.
 */
package com.altevo.navigator.map;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.widget.ProgressBar;

import com.altevo.navigator.MpfcActivity;

/**
 * The route calculation started: the orientation is kept and the progress panel shows.
 */
class RouteCalculationStartedRunnable implements Runnable {
    public final MapFragment fragment;

    public RouteCalculationStartedRunnable(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.rootView == null)
            return;
        Activity activity = fragment.getActivity();
        // Saves the orientation only if it is not already locked, so a second start cannot
        // overwrite the saved value with the locked one.
        if (activity != null && !MpfcActivity.orientationLocked) {
            MpfcActivity.orientationLocked = true;
            MpfcActivity.savedOrientation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
        ProgressBar bar = RouteProgressRunnable.findProgressBar(fragment.progressLayout);
        // Reset so a previous calculation's progress is not shown.
        if (bar != null)
            bar.setProgress(0);
        fragment.setRouteInfoPanelsVisibility(true);
    }
}
