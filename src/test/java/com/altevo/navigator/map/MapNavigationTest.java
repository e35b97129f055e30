/*
 * Drives the map activity under Robolectric through screen switching, navigation started and
 * stopped from the menu, the pedestrian speed warning, route simulation and route calculation.
 * Results are read from static state the app shares: the fragments manager's current screen,
 * NavigationStatus and the RtgNav singleton's route and points. Each test opens the app through
 * the FirstStart fixture and the MapUser helpers, plans a two-point route by taps where it needs
 * one, then acts by menu action ids, clicks and simulated GPS fixes. FirstStart.idle() follows
 * each action before its result is asserted, and results that come later are polled with
 * MapUser.waitFor.
 */
package com.altevo.navigator.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.gps.Fixes;
import com.altevo.navigator.gps.GPS2;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator.navigation.SimulateRoute;
import com.altevo.navigator.utils.SingleChoiceIcoDlg;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The main map screen: switching screens, a tap on the map and its toolbar, and navigation started and stopped from the menu. */
@RunWith(RobolectricTestRunner.class)
public class MapNavigationTest
{
    /**
     * JUnit builds a new instance of the class for every test method, so each test gets its own
     * fixture and server.
     */
    private final FirstStart start = new FirstStart();

    @After
    public void stop()
    {
        // The route is cleared first, while the app that holds it is still open, and only then is
        // the fixture closed and its server stopped.
        MapUser.leaveNoRoute();
        start.close();
        start.server.stop(0);
    }

    @Test
    public void backAndMenuKeysSwitchBetweenTheMapAndTheMenu()
    {
        // The test starts on the map, so the back key here leaves the map for the menu.
        MapActivity activity = MapUser.openMap(start);
        activity.onBackPressed();
        FirstStart.idle();
        assertEquals("MENU", MapActivity.fragmentsManager.getCurrentScreen());
        // Back to the map, so the menu key below is also tried from the map and must give the same
        // MENU screen as back.
        activity.onMenuItemAction(R.id.menu_map);
        FirstStart.idle();
        // The key goes straight to onKeyDown with an ACTION_DOWN event whose key code matches the
        // one passed.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        FirstStart.idle();
        assertEquals("MENU", MapActivity.fragmentsManager.getCurrentScreen());
        // the menu button of the map (tablets)
        activity.onMenuItemAction(R.id.menu_map);
        FirstStart.idle();
        // The tablet menu view must be VISIBLE on the map before its click is tried, so a layout
        // that hides it fails here.
        View menu = activity.findViewById(R.id.tablet_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.performClick();
        FirstStart.idle();
        assertEquals("MENU", MapActivity.fragmentsManager.getCurrentScreen());
    }

    @Test
    public void tapsOnTheMapSetStartAndFinishAndNavigationStartsAfterItsChecksAndStops()
    {
        MapActivity activity = MapUser.openMap(start);
        MapFragment fragment = MapUser.mapFragment();
        RtgNav nav = RtgNav.getInstance();

        // no destination: the check says so and nothing starts
        LocationManager locations = GPS2.getInstance(activity).locationManager; // the one the GPS check asks
        // GPS is on, so the missing destination is the only check that can hold navigation back.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity.onMenuItemAction(R.id.menu_navigate);
        FirstStart.idle();
        // With no destination the latest toast carries no_dest and navigation stays off.
        assertEquals(activity.getString(R.string.no_dest), ShadowToast.getTextOfLatestToast());
        assertFalse(NavigationStatus.isNavigating(true));

        MapUser.planRoute(fragment);
        // The two taps of planRoute leave exactly two routing points, start and finish.
        assertEquals(2, nav.getRoutingPoints().length);

        // GPS off: the check asks to open the location settings instead of starting
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        activity.onMenuItemAction(R.id.menu_navigate);
        FirstStart.idle();
        // Navigation stays off while the question is up; answering it must start the
        // location-source settings screen instead.
        assertFalse(NavigationStatus.isNavigating(true));
        start.answerDialog();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // With GPS back on the same menu action passes both checks; navigation is polled because
        // it does not start at once.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity.onMenuItemAction(R.id.menu_navigate);
        MapUser.waitFor("navigation", () -> NavigationStatus.isNavigating(true));

        activity.onMenuItemAction(R.id.menu_stop_navigation);
        MapUser.waitFor("navigation stopped", () -> !NavigationStatus.isNavigating(true));
        // Stopping navigation leaves the user on the map screen.
        assertEquals("MAP", MapActivity.fragmentsManager.getCurrentScreen());
    }

    @Test
    public void aPedestrianNavigatingFasterThanOnFootIsWarnedOnce()
    {
        // Cleared so a GPS2 instance left by an earlier test is not reused with this test's
        // activity and its location manager.
        GPS2.instance = null;
        // firstStart leaves the menu screen showing, which is where the vehicle button is; the map
        // is reached only by the menu_map click below.
        MapActivity activity = start.firstStart();
        // the pedestrian profile from the menu's vehicle button
        ((MenuFragment) MapActivity.fragmentsManager.findFragment("MENU")).selectVehicleButton.performClick();
        FirstStart.idle();
        SingleChoiceIcoDlg choice = (SingleChoiceIcoDlg) ShadowDialog.getLatestDialog();
        // Every grid item whose text is Pedestrian is clicked; if none matches, nothing is
        // clicked.
        for (int i = 0; i < choice.gridView.getAdapter().getCount(); i++)
            if ("Pedestrian".equals(((SingleChoiceIcoDlg.TextAndIcon) choice.gridView.getAdapter().getItem(i)).text))
                choice.gridView.performItemClick(null, i, i);
        FirstStart.idle();
        activity.findViewById(R.id.menu_map).performClick();
        FirstStart.idle();
        MapUser.planRoute(MapUser.mapFragment());
        // GPS is switched on only after the route is planned, on the location manager of the GPS2
        // instance bound to this activity.
        shadowOf(GPS2.getInstance(activity).locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity.onMenuItemAction(R.id.menu_navigate);
        MapUser.waitFor("navigation", () -> NavigationStatus.isNavigating(true));

        // fixes at 36 km/h on the route: one warning, not one per fix
        int[] p = RtgNav.getInstance().route.positionAt(0), q = RtgNav.getInstance().route.positionAt(10);
        // The two fixes lie ten route positions apart and are stamped one second apart; only the
        // first may raise the warning.
        Fixes.fix(p[0] / 3600000.0, p[1] / 3600000.0, 0, System.currentTimeMillis());
        Dialog warning = ShadowDialog.getLatestDialog();
        // The dialog's view tree is turned into text by FirstStart.viewTree, so the warning is
        // found by its string whatever view holds it.
        assertTrue(warning.isShowing() && FirstStart.viewTree(warning.getWindow().getDecorView(), "").contains(activity.getString(R.string.pedestrian_too_quick)));
        // The number of dialogs shown so far is the baseline; the second fix, still too fast, must
        // not add to it.
        int shown = ShadowDialog.getShownDialogs().size();
        Fixes.fix(q[0] / 3600000.0, q[1] / 3600000.0, 0, System.currentTimeMillis() + 1000);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void simulationRunsAlongThePlannedRouteAndItsStopButtonEndsIt()
    {
        MapActivity activity = MapUser.openMap(start);
        MapFragment fragment = MapUser.mapFragment();
        MapUser.planRoute(fragment);

        // from the tools dialog of the menu, then back on the map
        activity.onMenuItemAction(R.id.menu_menu);
        FirstStart.idle();
        activity.findViewById(R.id.menu_tools).performClick();
        FirstStart.idle();
        // The tools are a dialog fragment found by its TOOLS tag; the simulate button lives in
        // that dialog's own window, not among the activity's views.
        ToolsDlg tools = (ToolsDlg) activity.getSupportFragmentManager().findFragmentByTag("TOOLS");
        tools.getDialog().findViewById(R.id.tools_simulate_route).performClick();
        FirstStart.idle();
        // The simulation does not start at once, so isRunning is polled rather than read once.
        MapUser.waitFor("the simulation", SimulateRoute.getInstance()::isRunning);
        activity.findViewById(R.id.menu_map).performClick();
        // Back on the map, the fragment's simulation panel has to appear while the simulation
        // runs.
        MapUser.waitFor("the simulation panel", () -> fragment.simulateRouteView.getVisibility() == View.VISIBLE);

        // the speed bar at x10: a step each 100 ms; each step moves the car on and blinks the panel's indicator
        fragment.simSeek.setProgress(10);
        // Progress 10 on the speed bar must read x10 and set the interval to 100.
        assertEquals("x10", fragment.simSpeed.getText().toString());
        assertEquals(100, SimulateRoute.getInstance().interval);
        // travelled is read before the wait, so any later step of the car shows as a larger value.
        int travelled = RtgNav.getInstance().travelled;
        MapUser.waitFor("the car moving", () -> RtgNav.getInstance().travelled > travelled);
        // the info text panel reads the next step of the route
        MapUser.waitFor("the next step", () -> fragment.infoPanel.streetText.getText().length() > 0
                && fragment.infoPanel.streetText.getText().toString().endsWith(RtgNav.getInstance().getStep(0).text));
        View indicator = fragment.simulateRouteView.findViewById(R.id.indicator);
        // The indicator's visibility at one moment is kept and the test waits for it to differ, so
        // a blink in either direction satisfies it.
        int shown = indicator.getVisibility();
        MapUser.waitFor("the indicator blinking", () -> indicator.getVisibility() != shown);

        fragment.simStop.performClick();
        // The panel's stop button ends the simulation; the test waits until isRunning turns false.
        MapUser.waitFor("the simulation stopped", () -> !SimulateRoute.getInstance().isRunning());
    }

    @Test
    public void calculateRouteFromTheToolsComputesTheRouteOfThePlannedPointsWithoutNavigating()
    {
        MapActivity activity = MapUser.openMap(start);
        MapUser.planRoute(MapUser.mapFragment());
        RtgNav nav = RtgNav.getInstance();
        // Planning the two points leaves no computed route yet.
        assertEquals(null, nav.route); // a change of the points drops the route

        activity.onMenuItemAction(R.id.menu_menu);
        FirstStart.idle();
        activity.findViewById(R.id.menu_tools).performClick();
        FirstStart.idle();
        ToolsDlg tools = (ToolsDlg) activity.getSupportFragmentManager().findFragmentByTag("TOOLS");
        tools.getDialog().findViewById(R.id.tools_calculate_route).performClick();
        // The calculate button switches to the map at once, before the route exists, so this is
        // checked without waiting.
        assertEquals("MAP", MapActivity.fragmentsManager.getCurrentScreen());
        // without a product key the engine offers no alternatives (a keyed feature), so the one route is shown
        MapUser.waitFor("the route", () -> nav.route != null && NavigationStatus.status == NavigationStatus.Status.EIdle);
        // The wait above needs both a route and the EIdle status, so the route count is read only
        // once the calculation has finished.
        assertEquals(1, NavigationStatus.routeCount);
        // Calculating a route alone must not start navigating.
        assertFalse(NavigationStatus.isNavigating(true));
    }
}
