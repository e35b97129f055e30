/*
 * Handles clicks for two kinds of target, chosen by the type passed at construction. Type 0 treats
 * the target as a MapActivity and dispatches on the clicked view's id across the tools dialog
 * buttons; any other type treats it as a MapFragment and either opens the nearest-POI-along-route
 * dialog or starts a refresh thread. In the tools branch, each button's action is followed by
 * dismissing the fragment tagged "TOOLS", except where a break leaves the switch early. State is
 * shared through static members such as MapActivity.fragmentsManager, MapActivity.instance and
 * HUD.hudShown, and through the RtgNav and SimulateRoute singletons.
 */
package com.altevo.navigator.map;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.billing.BillingHelper;
import com.altevo.navigator.billing.PurchaseSKUs;
import com.altevo.navigator.gps.GPSActivity;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator.navigation.SimulateRoute;
import com.altevo.navigator.odometer.OdometerActivity;
import com.altevo.navigator.otis.Otis;
import com.altevo.navigator.otis.OtisActivity;
import com.altevo.navigator.preferences.DisabledLinksActivity;
import com.altevo.navigator.search.RealtimeNearestResult;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator.utils.NearestPOIAlongRouteDialog;
import com.altevo.navigator_pro_truck.R;
import com.altevo.navigator.billing.purchases.PurchasableItem;
import com.altevo.navigator.billing.purchases.PurchasedItem;
import com.altevo.utils.log.LogCore;

import java.util.ArrayList;

import unnamed.RefreshRunnable;

public final class MapClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 for the tools dialog of a MapActivity, anything else for a
     * MapFragment.
     */
    public final int type;
    /**
     * Cast in onClick to MapActivity or MapFragment according to type, so a mismatched pair fails
     * with a ClassCastException on the first click.
     */
    public final Object target;

    public MapClickListener(Object o, int i) {
        type = i;
        target = o;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
            {
                MapActivity mapActivity = (MapActivity) (target);
                MapFragmentsManager manager = MapActivity.fragmentsManager;

                // Each button below is matched by id; an id not listed still reaches the dismissal
                // of the tools dialog at the end.
                final int viewId = view.getId();
                if (viewId == R.id.tools_calculate_route) {
                    MapActivity.updateMapMode();

                    // The flag is set before switching to the map screen and posting a refresh, so
                    // the request is in place when the refresh runs.
                    RtgNav.getInstance().calculateRouteRequested = true;

                    MapActivity.fragmentsManager.showScreen("MAP");

                    MapActivity.fragmentsManager.postRefresh();
                } else if (viewId == R.id.tools_simulate_route) {
                    // The running state is read before toggling: a running simulation is stopped
                    // after first returning to the map screen, and a stopped one is started.
                    boolean visible = SimulateRoute.getInstance().isRunning();

                    if (visible) {
                        MapActivity.fragmentsManager.showScreen("MAP");
                    }

                    mapActivity.setSimulation(!visible, true);
                } else if (viewId == R.id.tools_gps_info) {
                    mapActivity.startActivity(new Intent(mapActivity, GPSActivity.class));
                } else if (viewId == R.id.tools_disabled_links) {
                    mapActivity.startActivityForResult(new Intent(mapActivity, DisabledLinksActivity.class), 9);
                } else if (viewId == R.id.tools_odometer) {
                    mapActivity.startActivity(new Intent(mapActivity, OdometerActivity.class));
                } else if (viewId == R.id.tools_premium) {
                    mapActivity.getNavigatorApp();
                    if (!mapActivity.isFinishing())
                        mapActivity.showPremiumFeatures(null);
                } else if (viewId == R.id.tools_otis) {
                    // Without an Otis instance the break skips the tools dialog dismissal below,
                    // so the dialog stays open.
                    if (Otis.instance == null)
                        break;

                    if (Otis.getLicenseStatus() == Otis.LicenseStatus.NOT_LICENSED) {
                        // A paid build counts as having traffic access; otherwise the purchases
                        // are scanned.
                        boolean trafficPurchased = Flavors.isPaidApp(NavigatorApplication.instance);
                        if (!trafficPurchased) {
                            BillingHelper billingHelper = NavigatorApplication.instance.getBillingHelper();
                            ArrayList<PurchasableItem> purchasedTraffics = new ArrayList<>();
                            ArrayList<PurchasedItem> purchasedItems = billingHelper.billingManager.purchasedItems;
                            if (purchasedItems != null) {
                                // An item counts as a traffic purchase when its product id starts
                                // with "traffic." or PurchaseSKUs maps it to a traffic SKU; a null
                                // purchase list leaves the result empty, so access is refused.
                                for (PurchasableItem item : purchasedItems) {
                                    String productId = item.productId;
                                    if (productId != null && productId.startsWith("traffic.")
                                            || PurchaseSKUs.getTrafficSku(productId) != null)
                                        purchasedTraffics.add(item);
                                }
                            }
                            trafficPurchased = !purchasedTraffics.isEmpty();
                        }

                        if (trafficPurchased) {
                            mapActivity.startActivityForResult(new Intent(mapActivity, OtisActivity.class), 22);
                            // the tools dialog is left open here
                            break;
                        } else {
                            // With no traffic purchase, the user is asked whether to buy,
                            // PurchaseAccessListener handles the answer, and control falls through
                            // to dismiss the tools dialog.
                            CommonDlgs.createDialog(
                                    mapActivity,
                                    0,
                                    R.string.otis_server_result_question_buy,
                                    0,
                                    0,
                                    -1,
                                    new MapActivity.PurchaseAccessListener(mapActivity)
                            ).show();
                        }
                    } else {
                        // When already licensed, the activity opens and, unlike the
                        // purchased-traffic path above, the tools dialog is dismissed as well.
                        mapActivity.startActivityForResult(new Intent(mapActivity, OtisActivity.class), 22);
                    }
                } else if (viewId == R.id.tools_hud) {
                    // HUD mode is offered only while a route simulation runs or navigation is
                    // active; otherwise a toast explains why nothing happens.
                    if (SimulateRoute.getInstance().isRunning() || NavigationStatus.isNavigating(false)) {
                        if (!HUD.hudShown) {
                            // Set only on the switch from off to on, so the log line is written
                            // once per activation.
                            HUD.hudShown = true;

                            LogCore.instance.info("HUD activated");
                        }

                        MapActivity.fragmentsManager.showScreen("MAP");

                        // The tutorial dialog is built on the static MapActivity.instance rather
                        // than on the target, and it is confirmed through HudTutorialOkListener.
                        MapActivity hudActivity = MapActivity.instance;
                        AlertDialog.Builder builder;
                        LayoutInflater inflater = (LayoutInflater) hudActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View layout = inflater.inflate(R.layout.tutorial_hud, (ViewGroup) hudActivity.findViewById(R.id.tutorial_hud));

                        builder = new AlertDialog.Builder(hudActivity);
                        builder.setView(layout);
                        builder.setCancelable(true);
                        builder
                                .setPositiveButton(
                                    android.R.string.ok,
                                        (new HudTutorialOkListener())
                                );
                        builder.create().show();
                    }
                    else {
                        Toast.makeText(mapActivity, R.string.hud_needs_navigation, Toast.LENGTH_LONG).show();
                    }
                } else if (viewId == R.id.tools_download_map) {
                    // The three map-manager buttons reuse the activity's menu handling with the
                    // matching menu item ids.
                    mapActivity.onMenuItemAction(R.id.menu_map_manager_download);
                } else if (viewId == R.id.tools_delete_map) {
                    mapActivity.onMenuItemAction(R.id.menu_map_manager_delete);
                } else if (viewId == R.id.tools_buy_map) {
                    mapActivity.onMenuItemAction(R.id.menu_map_manager_buy);
                }

                // Reached after every handled or unknown id in this branch, except the two early
                // breaks above.
                DialogFragment toolsDlg = (DialogFragment) mapActivity.getSupportFragmentManager().findFragmentByTag("TOOLS");
                if (toolsDlg != null)
                    toolsDlg.dismiss();

                break;
            }
            default:
            {
                MapFragment mapFragment = (MapFragment) (target);
                // A non-empty list of current nearest results or a non-empty waypoint list is
                // enough to show the dialog; both lists are passed, so one of them may be empty or
                // null.
                if ((mapFragment.nearestPoiView.getCurrentNearestResults() != null && !mapFragment.nearestPoiView.getCurrentNearestResults().isEmpty()) ||
                    (mapFragment.nearestPoiView.getWaypoints() != null && !mapFragment.nearestPoiView.getWaypoints().isEmpty())) {

                    ArrayList<RealtimeNearestResult> currentNearestResults = mapFragment.nearestPoiView.getCurrentNearestResults();
                    ArrayList<RealtimeNearestResult> waypoints = mapFragment.nearestPoiView.getWaypoints();
                    mapFragment.nearestPoiView.getIconPath();
                    NearestPOIAlongRouteDialog dialog = new NearestPOIAlongRouteDialog(currentNearestResults, waypoints);
                    // The listener wraps the fragment so that a selection in the dialog is
                    // reported back to it.
                    dialog.selectListener = new NearestPoiDialogListener(mapFragment);
                    dialog.show(mapFragment.getChildFragmentManager(), "nearest_poi_along_route_dialog");
                } else {
                    // With nothing to list, the work is handed to a RefreshRunnable on a new,
                    // named background thread, so the click returns at once.
                    new Thread(new RefreshRunnable(mapFragment, 19), "MF MapFragment::showPoiCategoryDialog").start();
                }

                break;
            }
        }
    }
}
