package com.altevo.navigator.map;

import android.view.View;

/**
 * Type 1 applies a state of the POI panel: the progress, the no-result box or the list.
 */
class StateUpdateTask implements Runnable {
    public final NearestPOIAlongRouteView view;
    public final NearestPOIAlongRouteView.UiState state;
    public final int type;

    public StateUpdateTask(NearestPOIAlongRouteView view, NearestPOIAlongRouteView.UiState state, int type) {
        this.view = view;
        this.state = state;
        this.type = type;
    }

    @Override
    public final void run() {
        switch (type) {
            default:
                // The category icon is shown in the progress and the no-result boxes.
                if (view.iconDrawable != null) {
                    view.progressIcon.setImageDrawable(view.iconDrawable);
                    view.noResultIcon.setImageDrawable(view.iconDrawable);
                }
                view.progressLayout.setVisibility(state == NearestPOIAlongRouteView.UiState.LOADING ? View.VISIBLE : View.GONE);
                view.noResultLayout.setVisibility(state == NearestPOIAlongRouteView.UiState.NO_RESULTS ? View.VISIBLE : View.GONE);
                view.nearestPoiList.setVisibility(state == NearestPOIAlongRouteView.UiState.ACTIVE_RESULTS ? View.VISIBLE : View.GONE);
                // The debug table is shown only when switched on in the testing preferences.
                boolean debug = state == NearestPOIAlongRouteView.UiState.ACTIVE_RESULTS
                        && com.altevo.navigator.search.NearestPOIAlongRoute.poiTableVisible;
                view.poisList.setVisibility(debug ? View.VISIBLE : View.GONE);
                view.poisHeaderLayout.setVisibility(debug ? View.VISIBLE : View.GONE);
                return;
        }
    }
}
