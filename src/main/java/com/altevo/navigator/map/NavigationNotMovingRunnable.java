package com.altevo.navigator.map;

import android.view.View;

import com.altevo.navigator.navigation.NavigationStatus;

/**
 * Navigation is no longer moving: the navigation panels go and the normal view returns.
 */
class NavigationNotMovingRunnable implements Runnable {
    public final MapFragment fragment;

    public NavigationNotMovingRunnable(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.rootView == null)
            return;
        if (!NavigationStatus.isNavigating(false)) {
            fragment.nearestPoiView.setVisibility(View.GONE);
            fragment.setHUDVisibility(false);
        }
        fragment.updateControlPanels();
        fragment.map.invalidateMap();
    }
}
