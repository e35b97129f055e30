/*
 * Dispatches a click on a map toolbar item by its numeric id. It first turns the last touched
 * screen point into coordinates, using the cached map centre instead in driver view. It then acts
 * on the fragment, opens a dialog or activity, or starts a worker thread. Unknown ids do nothing.
 */
package com.altevo.navigator.map;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.myplaces.FavouritesRecyclerAdapter;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator.routeinfo.ItineraryData;
import com.altevo.navigator.search.NearestActivity;
import com.altevo.navigator.search.Search;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator.utils.IntentParser;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.LogCore;

/**
 * Handles the clicks on the map toolbar items.
 */
class ToolbarItemClickListener implements MapToolbar.OnItemClickListener {

    public final MapFragment fragment;

    public ToolbarItemClickListener(final MapFragment _fragment) {
        fragment = _fragment;
    }

    @Override
    public void onItemClick(final MapToolbar toolbar, final int itemId) {
        // coords[0] is longitude and coords[1] latitude, matching the driver-view override and the
        // extras below.
        final int coords[] = {0, 0}; // in LatLon

        // The touched point comes from the mediator's last touch. In driver view it is replaced by
        // the MapViewCache centre.
        fragment.app.map.screenToCoords(coords, fragment.mediator.lastX, fragment.mediator.lastY);
        if (MapModeManager.getInstance().mode == MapModeManager.Mode.MODE_NAV_DRIVER_VIEW) {
            coords[0] = MapViewCache.lon;
            coords[1] = MapViewCache.lat;
        }

        // Preferences are opened for every click, but only the map-mode and theme items write
        // through the editor.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MapActivity.instance);
        SharedPreferences.Editor e = prefs.edit();

        switch (itemId) {
            case 0: // navigate to this point
                // With wait false, setNavPoint returns as soon as the geocoding thread has
                // started.
                fragment.setNavPoint(2, false);
                break;

            case 1: // navigate via this point
                fragment.setNavPoint(1, false);
                break;

            case 2: // add flag/skip next waypoint
                // Adding or skipping the waypoint runs on a separate named thread.
                Thread thread = new Thread(new AddOrSkipWaypointRunnable(this, toolbar), "MF MapFragment::onCreateView ITEM_ID_ADDWAYPOINT");
                thread.start();
                break;

            case 3: // maneuvers
                fragment.getActivity().showDialog(9);
                break;

            case 4: // nearest
                // NearestActivity is started from a worker thread with the coordinates, a
                // find-where value of 2 and request code 4.
                thread = new Thread(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(fragment.getActivity(), NearestActivity.class);
                        intent.putExtra(fragment.getString(R.string.extra_find_where), 2);
                        intent.putExtra(fragment.getString(R.string.extra_lon), coords[0]);
                        intent.putExtra(fragment.getString(R.string.extra_lat), coords[1]);
                        fragment.getActivity().startActivityForResult(intent, 4);
                    }
                }, "MF MapFragment::onCreateView ITEM_ID_NEAREST");
                thread.start();
                break;

            case 5: // add favourite
                // A default name is built from the existing favourites. FavouriteNameListener
                // receives the coords array captured above.
                String name = FavouritesRecyclerAdapter.createDefaultName(fragment.app.favourites.getItems(), fragment.app.getApplicationContext());
                CommonDlgs.createTextInputDialog(fragment.getActivity(), fragment.getString(R.string.myplaces_favourites),
                        fragment.getString(R.string.myplaces_fill_name), name, new FavouriteNameListener(this, coords)).show();
                break;

            case 6: // detour
                fragment.showDetourStartDialog();
                break;

            case 7: // cancel detour
                thread = new CancelDetourThread(fragment);
                thread.start();
                break;

            case 8: // first manoeuvre of the route
                if (NavigationStatus.isNavigating(false)) {
                    if (fragment.app.routing.getItineraryCount() > 0) {
                        // Acts only while navigating with at least one itinerary entry. The first
                        // entry is shown as a segment in manoeuvre-overview mode, and the map is
                        // turned to that segment's azimuth.
                        ItineraryData id = fragment.app.routing.getItinerary(0, 1)[0];

                        MapModeManager.getInstance().setMode(MapModeManager.Mode.MODE_NAV_MAN_OVERVIEW);

                        fragment.app.routing.showItinerarySegment("", id.fromPos, id.toPos, id.lengthM);

                        // Even in the zoom mode keep the rotation
                        int rotation = fragment.app.routing.getSegmentAzimuth(id.fromPos, id.toPos, id.lengthM);
                        fragment.map.setAzimuth(rotation);

                        fragment.app.routing.refreshRoute();
                        fragment.map.invalidateMap();
                    }
                }
                break;

            case 9: // HUD
                // The HUD needs a purchase; otherwise a toast is shown. The normal panels are
                // unregistered with false before updateHUD(true) registers the HUD panels, so
                // registrations stay paired.
                if (fragment.app.getBillingHelper().isHudPurchased(fragment.getContext())) {
                    fragment.toolbar.setVisibility(View.GONE);

                    // Unregister as a listener - this is set again by updateHUD
                    fragment.unregisterRouteListeners(false);

                    if (!HUD.hudShown) {
                        HUD.hudShown = true;
                        LogCore.instance.info( "HUD activated");
                    }
                    fragment.updateHUD(true);
                    fragment.setHUDVisibility(true);
                } else
                    Toast.makeText(MapActivity.instance, fragment.getString(R.string.hud_not_purchased), Toast.LENGTH_LONG).show();
                break;

            case 10: // map modes
                boolean bRotation = true;
                // Toggles the stored map-modes string: "0" becomes "1", and any other value
                // becomes "0".
                if (prefs.getString(fragment.getString(R.string.cfg_nav_map_modes), "0").compareTo("0") != 0)
                    bRotation = false;
                if (bRotation)
                    e.putString(fragment.getString(R.string.cfg_nav_map_modes), "1");
                else
                    e.putString(fragment.getString(R.string.cfg_nav_map_modes), "0");
                e.apply();
                break;

            case 11: // toggle theme
                // The night-mode preference is set opposite to the current mode. onNewGPSPosition
                // reapplies this preference on each new fix.
                e.putString(fragment.getString(R.string.cfg_night_mode), MpfcActivity.isNightMode() ? "off" : "on");
                e.apply();
                break;

            case 12: // navigate
                thread = new Thread(new NavigateToPointRunnable(this), "MF MapFragment::onCreateView ITEM_ID_NAVIGATE");
                thread.start();
                break;

            case 13: // share
                // The share intent takes latitude first, then longitude.
                Intent intent = IntentParser.createShareIntent(coords[1], coords[0], "");
                fragment.startActivity(Intent.createChooser(intent, fragment.app.getApplicationContext().getString(R.string.share_via)));
                break;

            case 14: // places nearby
                // return if neither nearest object is POI or workspace
                synchronized (fragment.resultsLock) {
                    // With no results or no items the click returns early. Otherwise the results
                    // are shown while still holding resultsLock.
                    if ((fragment.nearestResults == null) || (fragment.nearestResults.items == null))
                        return;

                    Search.getInstance().showNearestResults(fragment.nearestResults, MapActivity.instance);
                }
                break;

            case 15: // skip waypoint
                // Skipping the waypoint runs on a separate named thread.
                thread = new Thread(new SkipWaypointRunnable(this), "MF MapFragment::onCreateView ITEM_ID_SKIPWAYPOINT");
                thread.start();
                break;

        }
    }
}
