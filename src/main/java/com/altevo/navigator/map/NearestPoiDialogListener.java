/*
 * Applies the nearest-POI dialog's actions to routing and to the nearest-POI view. Adding a result
 * replaces all via points with that POI and stores the returned nav point id on the result.
 * Removing a result deletes that nav point, and hiding disables the panel and saves that choice.
 */
package com.altevo.navigator.map;

import android.view.View;

import com.altevo.navigator.search.RealtimeNearestResult;
import com.altevo.navigator.utils.NearestPOIAlongRouteDialog;
import com.altevo.navigator_pro_truck.R;

import unnamed.RefreshRunnable;

/**
 * Listener for nearest POI along route dialog interface callbacks
 */
class NearestPoiDialogListener implements NearestPOIAlongRouteDialog.NearestPOIAlongRouteDialogListener {

    public final MapFragment fragment;

    public NearestPoiDialogListener(final MapFragment _fragment) {
        fragment = _fragment;
    }

    @Override
    public void onResultRemoved(RealtimeNearestResult result) {
        // Uses the nav point id stored by onResultAdded, so it only removes points added through
        // this listener.
        fragment.app.routing.removeNavPoint(result.navPointId);
        fragment.nearestPoiView.waypoints.remove(result);
    }

    @Override
    public void onResultAdded(RealtimeNearestResult result) {
        // Via points and the tracked waypoints are both cleared first, so at most one POI stays as
        // a via point.
        fragment.app.routing.clearViaPoints();

        // remove all via points
        fragment.nearestPoiView.waypoints.clear();

        // add new via point
        int rc = fragment.app.routing.addNavPoint(3, result.lat, result.name + ", " + result.description, true, result.lon, result.poiId);
        // A result of 0 shows an error dialog. Any other value is the new nav point id, which is
        // stored on the result and tracked as a waypoint.
        if (rc == 0) {
            // failed to add POI
            fragment.getActivity().showDialog(30);
        } else {
            result.navPointId = rc;
            fragment.nearestPoiView.waypoints.add(result);

            // recalculation was successful
            fragment.map.invalidateMap();
        }
    }

    @Override
    public void onCategoryRequested() {
        final MapFragment fragm = fragment;
        Thread thread = new Thread(new RefreshRunnable(fragm, 19), "MF MapFragment::showPoiCategoryDialog");
        thread.start();
    }

    @Override
    public void onNearestPoiHidden() {
        fragment.nearestPoiView.setVisibility(View.GONE);

        // change settings to save next launching
        fragment.nearestPoiView.nearestPoiEnabled = false;
        fragment.nearestPoiView.prefs.edit().putBoolean(
                fragment.nearestPoiView.getContext().getString(R.string.cfg_nearest_poi), false).apply();
    }
}
