/*
 * Robolectric tests drive the map screen as a user would: they open the tools dialog from the
 * menu, send the map results as other screens do, confirm navigation through a route's waypoints,
 * and follow places found along a running route. Each test starts the app fresh through a
 * FirstStart. The teardown clears the route and navigation, then closes the app and stops its
 * server. The private helpers open the tools dialog, press one of its buttons and report the
 * screen started, switch the GPS provider on or off, and find the list inside a dialog.
 */
package com.altevo.navigator.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.RoutingPoint;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.gps.GPS2;
import com.altevo.navigator.gps.GPSActivity;
import com.altevo.navigator.mapmanager.MapManagerActivity;
import com.altevo.navigator.myplaces.MyPlacesActivity;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator.odometer.OdometerActivity;
import com.altevo.navigator.otis.OtisActivity;
import com.altevo.navigator.preferences.DisabledLinksActivity;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The tools dialog of the menu, the results other screens send back to the map, and the waypoint confirmation. */
@RunWith(RobolectricTestRunner.class)
public class MapToolsTest
{
    /**
     * A new FirstStart for each test, since JUnit creates a new instance of the class for every
     * test method.
     */
    private final FirstStart start = new FirstStart();

    @After
    public void stop()
    {
        // The route engine's singletons outlive the test's application, so navigation and routing
        // points are cleared before the app closes and cannot leak into the next test.
        MapUser.leaveNoRoute();
        start.close();
        start.server.stop(0);
    }

    /**
     * Opens the menu screen and then its tools button, idling after each so the dialog fragment
     * tagged "TOOLS" exists before it is looked up.
     */
    private static Dialog openTools(MapActivity activity)
    {
        activity.onMenuItemAction(R.id.menu_menu);
        FirstStart.idle();
        activity.findViewById(R.id.menu_tools).performClick();
        FirstStart.idle();
        return ((ToolsDlg) activity.getSupportFragmentManager().findFragmentByTag("TOOLS")).getDialog();
    }

    /** Presses the button of a freshly opened tools dialog; the screen it starts, or null. */
    private static String pressTool(MapActivity activity, int button)
    {
        // Drains every intent started earlier, so the one read after the press is only the one
        // this press started.
        while (shadowOf(activity).getNextStartedActivity() != null) {}
        View view = openTools(activity).findViewById(button);
        // A hidden button would still accept performClick, so its visibility is checked first.
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        FirstStart.idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void setGps(MapActivity activity, boolean on)
    {
        // Works on the shadow of the GPS2 singleton's location manager, so the app sees the
        // provider state changed without any real hardware.
        shadowOf(GPS2.getInstance(activity).locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    @Test
    public void toolsButtonsOpenTheirScreensAndThePurchaseButtonsShowWhereTheStoreSells()
    {
        MapActivity activity = MapUser.openMap(start);
        assertEquals(GPSActivity.class.getName(), pressTool(activity, R.id.tools_gps_info));
        assertEquals(DisabledLinksActivity.class.getName(), pressTool(activity, R.id.tools_disabled_links));
        assertEquals(OdometerActivity.class.getName(), pressTool(activity, R.id.tools_odometer));
        assertEquals(OtisActivity.class.getName(), pressTool(activity, R.id.tools_otis));
        // While not navigating, the HUD button starts no screen and only shows the toast checked
        // next.
        assertNull(pressTool(activity, R.id.tools_hud));
        assertEquals(activity.getString(R.string.hud_needs_navigation), ShadowToast.getTextOfLatestToast());

        // the store (stand-in) answers: the premium and the buy buttons are offered
        Dialog tools = openTools(activity);
        assertEquals(View.VISIBLE, tools.findViewById(R.id.tools_premium).getVisibility());
        assertEquals(View.VISIBLE, tools.findViewById(R.id.tools_buy_map).getVisibility());
        // the map manager button opens its download and delete buttons
        assertEquals(View.GONE, tools.findViewById(R.id.tools_download_map).getVisibility());
        tools.findViewById(R.id.tools_map_manager).performClick();
        assertEquals(View.VISIBLE, tools.findViewById(R.id.tools_delete_map).getVisibility());
        tools.findViewById(R.id.tools_download_map).performClick();
        FirstStart.idle();
        Intent manager = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapManagerActivity.class.getName(), manager.getComponent().getClassName());
        // Starting the map manager also dismisses the tools dialog, so it is opened again for the
        // delete path.
        assertTrue(!tools.isShowing());
        tools = openTools(activity);
        tools.findViewById(R.id.tools_map_manager).performClick();
        tools.findViewById(R.id.tools_delete_map).performClick();
        FirstStart.idle();
        manager = shadowOf(activity).getNextStartedActivity();
        // Both buttons start the same map manager screen, so only the mode extra tells the delete
        // request apart.
        assertEquals("DELETE", manager.getStringExtra(activity.getString(R.string.extra_mode)));
    }

    @Test
    public void resultsSentBackSetTheRoutePointsShowThePlaceAndNavigate()
    {
        MapActivity activity = MapUser.openMap(start);
        RtgNav nav = RtgNav.getInstance();
        // Coordinates are ints in units of 1/3600000 degree, so each offset of 36000 moves the
        // point 0.01 degree.
        int lat = 180288000, lon = 51912000; // 50.08 N, 14.42 E

        // as a search result's menu in the menu screen sends them
        activity.onMenuItemAction(R.id.menu_menu);
        FirstStart.idle();
        new MapActivity.ResultCreator(activity, "set_as_departure", lat, lon, -1, 0.0, "Alpha", null, true);
        FirstStart.idle();
        // A result sent from the menu switches the screen back to the map.
        assertEquals("MAP", MapActivity.fragmentsManager.getCurrentScreen());
        new MapActivity.ResultCreator(activity, "set_as_destination", lat + 36000, lon + 36000, -1, 0.0, "Omega", null, true);
        FirstStart.idle();
        new MapActivity.ResultCreator(activity, "set_as_waypoint", lat + 18000, lon, -1, 0.0, "", null, true);
        FirstStart.idle();
        RoutingPoint[] points = nav.getRoutingPoints();
        // The waypoint was sent last but sits between departure and destination, so the points
        // stay ordered start, via, finish.
        assertEquals(3, points.length);
        assertEquals("Alpha", points[0].name);
        assertEquals(activity.getString(R.string.no_name), points[1].name); // a waypoint without a name
        assertEquals("Omega", points[2].name);

        // show on map with a marker
        new MapActivity.ResultCreator(activity, "show_on_map", lat + 7200, lon + 7200, -1, 0.0, "Here", null, true);
        FirstStart.idle();
        // Each marker is an array holding the latitude at index 0 and the longitude at index 1.
        assertTrue(Map.getInstance().markers.stream().anyMatch(m -> m[0] == lat + 7200 && m[1] == lon + 7200));

        // add to my places opens the new favourite there
        new MapActivity.ResultCreator(activity, "add_to_myplaces", lat, lon, -1, 0.0, "Home", null, true);
        FirstStart.idle();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyPlacesActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("Home", add.getStringExtra(activity.getString(R.string.extra_name)));

        // navigate to a place: it becomes the destination and navigation starts without the waypoint question
        setGps(activity, true);
        new MapActivity.ResultCreator(activity, "navigate", lat + 72000, lon, -1, 0.0, "Far", null, true);
        // waitFor keeps idling the looper for up to 20 seconds and fails with this name if
        // navigation never starts.
        MapUser.waitFor("navigation", () -> NavigationStatus.isNavigating(true));
        points = nav.getRoutingPoints();
        // The new destination is read from the last routing point, whatever points come before it.
        assertEquals("Far", points[points.length - 1].name);
    }

    @Test
    public void navigationWithAWaypointIsConfirmedInTheWaypointsDialog()
    {
        MapActivity activity = MapUser.openMap(start);
        MapFragment fragment = MapUser.mapFragment();
        RtgNav nav = RtgNav.getInstance();
        MapUser.planRoute(fragment);
        // Toolbar item 2 is pressed on a tap between the route's start and finish, and the wait
        // below confirms a waypoint was added.
        MapUser.pressItem(MapUser.tapMap(fragment, 160, 200), 2);
        MapUser.waitFor("the waypoint", nav::hasWaypoints);

        setGps(activity, true);
        activity.onMenuItemAction(R.id.menu_navigate);
        FirstStart.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WaypointsDlg);
        // The dialog lists one row for each routing point, start and finish included.
        assertEquals(nav.getRoutingPoints().length, ((ListView) dialog.findViewById(android.R.id.list)).getAdapter().getCount());
        // Navigation waits for the user's answer, so it must not have started before the positive
        // button.
        assertTrue(!NavigationStatus.isNavigating(true));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MapUser.waitFor("navigation", () -> NavigationStatus.isNavigating(true));
    }

    @Test
    public void placesAlongTheRouteAreFoundOnEachFixAndOneIsAddedAsViaPointAndRemovedAgain()
    {
        // Started through the GPS fixtures so that simulated fixes can be fed to the map once it
        // opens.
        MapActivity activity = com.altevo.navigator.gps.Fixes.startWithGps(start);
        activity.findViewById(R.id.menu_map).performClick();
        FirstStart.idle();
        MapFragment fragment = MapUser.mapFragment();
        NearestPOIAlongRouteView panel = fragment.nearestPoiView;
        RtgNav nav = RtgNav.getInstance();
        // Fix times are milliseconds, each later fix one second after the one before.
        long t = 1_797_000_000_000L;
        com.altevo.navigator.gps.Fixes.fix(50.0875, 14.4214, 200, t);

        // navigation to a searched place east of the town
        new MapActivity.ResultCreator(activity, "navigate", (int) (50.0950 * 3600000), (int) (14.4400 * 3600000), -1, 0.0, "East End", null, true);
        MapUser.waitFor("navigation", () -> NavigationStatus.isNavigating(true));

        // a tap on the panel without places asks for the category; the nearest screen sends back fuel stations
        panel.performClick();
        // The category screen is started for a result, so the wait peeks without removing the
        // intent that is read next.
        MapUser.waitFor("the category screen", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult categories = shadowOf(activity).getNextStartedActivityForResult();
        Intent chosen = new Intent()
                .putExtra(activity.getString(R.string.extra_action), "show_nearest_poi_panel")
                .putExtra(activity.getString(R.string.extra_poi_category), "any/fuel")
                .putExtra(activity.getString(R.string.extra_poi_category_icon), "")
                .putExtra(activity.getString(R.string.extra_poi_category_name), "Fuel");
        // Hands the chosen category back through the activity's result path, and the pause and
        // resume after it play the return from that screen.
        shadowOf(activity).receiveResult(categories.intent, android.app.Activity.RESULT_OK, chosen);
        MapUser.comeBack(start);

        // the next fixes search along the route ahead
        com.altevo.navigator.gps.Fixes.fix(50.0878, 14.4222, 200, t + 1000);
        com.altevo.navigator.gps.Fixes.fix(50.0881, 14.4230, 200, t + 2000);
        MapUser.waitFor("the places along the route", () -> !panel.getCurrentNearestResults().isEmpty());
        assertEquals("City Fuel", panel.getCurrentNearestResults().get(0).name);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // the panel's dialog: the place becomes the via point, then is removed again
        panel.performClick();
        FirstStart.idle();
        com.altevo.navigator.utils.NearestPOIAlongRouteDialog dialog = (com.altevo.navigator.utils.NearestPOIAlongRouteDialog)
                fragment.getChildFragmentManager().findFragmentByTag("nearest_poi_along_route_dialog");
        // The dialog's list is found by walking its window's views.
        androidx.recyclerview.widget.RecyclerView list = findRecycler(dialog.getDialog().getWindow().getDecorView());
        // Without an explicit measure and layout the RecyclerView builds no view holders, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        FirstStart.idle();
        assertTrue(nav.hasWaypoints());
        // The place is added as a routing point of type 2 whose name begins with the station's
        // name.
        assertTrue(java.util.Arrays.stream(nav.getRoutingPoints()).anyMatch(p -> p.type == 2 && p.name.startsWith("City Fuel")));
        // Laid out again after the change, so row 0 is bound to the current state before the
        // second tap, which removes the via point.
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        FirstStart.idle();
        assertTrue(!nav.hasWaypoints());

        // the dialog's category button asks for another kind of place along the route
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        MapUser.waitFor("the category screen", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent other = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(com.altevo.navigator.search.NearestActivity.class.getName(), other.getComponent().getClassName());
        // The category screen is asked to search along the route, which this extra carries as 4.
        assertEquals(4, other.getIntExtra(activity.getString(R.string.extra_find_where), 0));
        panel.performClick();
        FirstStart.idle();
        // Fetched again by its tag, so the dialog showing after the new tap is the one used below.
        dialog = (com.altevo.navigator.utils.NearestPOIAlongRouteDialog) fragment.getChildFragmentManager().findFragmentByTag("nearest_poi_along_route_dialog");

        // hide: the panel goes and stays off
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        FirstStart.idle();
        assertEquals(View.GONE, panel.getVisibility());
        // The preference is read with true as its default, so this passes only if hiding wrote
        // false.
        assertTrue(!panel.prefs.getBoolean(activity.getString(R.string.cfg_nearest_poi), true));
    }

    /**
     * Depth-first search through the view tree: returns the first RecyclerView met, or null when
     * the tree holds none.
     */
    private static androidx.recyclerview.widget.RecyclerView findRecycler(View view)
    {
        if (view instanceof androidx.recyclerview.widget.RecyclerView)
            return (androidx.recyclerview.widget.RecyclerView) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
            {
                androidx.recyclerview.widget.RecyclerView found = findRecycler(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
