package com.altevo.navigator.map;

import com.altevo.navigator.search.Search;
import com.altevo.navigator_pro_truck.R;

import unnamed.StringUtils;

/**
 * Callback used to find the location of a destination point.
 */
class FindLocationCallback implements Search.FindLocationListener {
    /// Thread which created and started this listener.
    public final SetNavigationPointRunnable owner;
    /// Coordinates of the POI.
    public final int [] coords;

    public FindLocationCallback(final SetNavigationPointRunnable _owner, final int [] touch) {
        owner = _owner;
        coords = touch;
    }

    @Override
    public void onLocationsFound(String [] list) {
        MapFragment frm = owner.fragment;
        // Join at most three parts of the location name
        String name;
        // Up to three name parts are joined: ["A", "B", "C", "D"] gives "A, B, C". An empty list
        // uses the no-name string.
        if (list.length > 0) {
            name = list[0];
            int count = Math.min(3, list.length);
            for (int i = 1; i < count; i++)
                name = StringUtils.concat(name, ", ") + list[i];
        } else
            name = frm.getString(R.string.nearest_noname);

        // coords holds lon at index 0 and lat at index 1. A result of 0 means the point was not
        // added.
        int routeRes = frm.app.routing.addNavPoint(owner.where, coords[1], name, false, coords[0], -1);
        if (routeRes == 0) {
            frm.getActivity().showDialog(30);
        } else
            frm.map.invalidateMap();
        // Cleared last, so a caller waiting in setNavPoint resumes only after the point has been
        // handled.
        frm.navPointPending = false;
    }
}
