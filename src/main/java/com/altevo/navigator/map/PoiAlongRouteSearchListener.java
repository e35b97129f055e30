/*
 * Receives the outcome of a search for POIs along the route and moves the panel from LOADING to
 * NO_RESULTS or ACTIVE_RESULTS. Both callbacks clear searchRunning, forceUpdate and pendingUpdate
 * under the view's lock. Results are copied into the on-map list and the debug list, and both
 * adapters are then notified.
 */
package com.altevo.navigator.map;

import com.altevo.navigator.search.NearestPOIAlongRoute;
import com.altevo.navigator.search.RealtimeNearestResult;

import java.util.ArrayList;

/**
 * Takes the results of a search along the route into the POI panel (on the main thread).
 */
class PoiAlongRouteSearchListener implements NearestPOIAlongRoute.SearchListener {
    public final NearestPOIAlongRouteView view;
    public final NearestPOIAlongRoute search;

    public PoiAlongRouteSearchListener(NearestPOIAlongRouteView view, NearestPOIAlongRoute search) {
        this.view = view;
        this.search = search;
        // The panel shows LOADING as soon as the listener is created, before any result arrives.
        NearestPOIAlongRouteView.setState(view, NearestPOIAlongRouteView.UiState.LOADING);
    }

    @Override
    public final void onEmpty() {
        synchronized (view) {
            view.searchRunning = false;
            view.forceUpdate = false;
            view.pendingUpdate = false;
        }
        NearestPOIAlongRouteView.setState(view, NearestPOIAlongRouteView.UiState.NO_RESULTS);
    }

    @Override
    public final void onResults(ArrayList<RealtimeNearestResult> results, String firstText, String secondText) {
        synchronized (view) {
            view.searchRunning = false;
            view.forceUpdate = false;
            view.pendingUpdate = false;
            // The list is created once and handed to the on-map adapter. Later results are cleared
            // and refilled in place, so the adapter keeps its reference.
            if (view.nearestResults == null) {
                view.nearestResults = new ArrayList<>();
                view.onMapAdapter.results = view.nearestResults;
            }
            view.nearestResults.clear();
            view.nearestResults.addAll(results);
            view.debugResults.clear();
            view.debugResults.addAll(results);
            // hasRoute is set only here, not in onEmpty.
            view.hasRoute = true;
        }
        // The adapters are notified after the lock is released.
        view.onMapAdapter.notifyDataSetChanged();
        view.debugAdapter.notifyDataSetChanged();
        // An empty result list ends in NO_RESULTS, the same as onEmpty.
        NearestPOIAlongRouteView.setState(view, results.isEmpty()
                ? NearestPOIAlongRouteView.UiState.NO_RESULTS : NearestPOIAlongRouteView.UiState.ACTIVE_RESULTS);
    }
}
