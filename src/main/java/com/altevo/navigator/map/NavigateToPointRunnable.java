package com.altevo.navigator.map;

import android.app.Activity;

/**
 * Navigate to the touched point: it becomes the destination, then navigation starts on the UI
 * thread with the waypoint and GPS checks.
 */
class NavigateToPointRunnable implements Runnable {
    public final ToolbarItemClickListener parent;

    public NavigateToPointRunnable(ToolbarItemClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        MapFragment fragment = parent.fragment;
        // Waits until the destination is set.
        fragment.setNavPoint(1, true);
        final Activity activity = fragment.getActivity();
        if (activity instanceof MapActivity)
            activity.runOnUiThread(() -> ((MapActivity) activity).setNavigation(true, true, false));
    }
}
