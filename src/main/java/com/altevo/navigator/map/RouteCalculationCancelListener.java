/*
 * On a click, cancels the running route calculation through RouteCalculator and hides the route
 * info panels.
 */
package com.altevo.navigator.map;

import android.view.View;

import com.altevo.navigator.utils.RouteCalculator;

/**
 * Cancels the route calculation from the progress panel.
 */
class RouteCalculationCancelListener implements View.OnClickListener {
    public final MapFragment fragment;

    public RouteCalculationCancelListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        RouteCalculator.cancel(fragment.getActivity());
        // The panels are hidden at once, without waiting for the finished runnable.
        fragment.setRouteInfoPanelsVisibility(false);
    }
}
