package com.altevo.navigator.map;

import android.app.Activity;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.navigation.NavigationStatus;

/**
 * Finds whether the next waypoint can be skipped and updates the toolbar icon on the UI thread.
 */
class WaypointSkipCheckRunnable implements Runnable {
    public final ToolbarDisplayListener parent;
    public final MapToolbar toolbar;

    public WaypointSkipCheckRunnable(ToolbarDisplayListener parent, MapToolbar toolbar) {
        this.parent = parent;
        this.toolbar = toolbar;
    }

    @Override
    public final void run() {
        boolean enabled = NavigationStatus.isNavigating(false) && RtgNav.getInstance().hasWaypoints();
        Activity activity = parent.fragment.getActivity();
        if (activity != null)
            activity.runOnUiThread(new ToolbarIconRunnable(this, enabled));
    }
}
