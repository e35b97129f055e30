package com.altevo.navigator.map;

import android.app.Activity;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.navigation.NavigationStatus;

/**
 * Finds whether the next waypoint can be skipped and updates the toolbar icon on the UI thread.
 */
class MapFragment$6$1 implements Runnable {
    public final MapFragment$6 parent;
    public final MapToolbar toolbar;

    public MapFragment$6$1(MapFragment$6 parent, MapToolbar toolbar) {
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
