/*
 * Tests the route info screen against a route planned on the live map. openRouteInfo opens the
 * map, plans a route, and adds waypoints by tapping map coordinates; reopen then goes through the
 * map's menu and builds RouteInfoActivity from the intent it records in started. Results that the
 * screen sets are handed back to the map with receiveResult on that same started intent, and
 * MapUser.comeBack then resumes the map so it acts on them. The activity and started fields are
 * state shared between these helpers, so openRouteInfo must run before any result is delivered.
 * After each test the route is left, the start closed and its server stopped.
 */
package com.altevo.navigator.routeinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.RoutingPoint;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.map.Map;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.map.MapFragment;
import com.altevo.navigator.map.MapUser;
import com.altevo.navigator.map.MapViewCache;
import com.altevo.navigator.navigation.SimulateRoute;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The route info screen's pages: the routing points with their waypoint switches and menu, and the itinerary. */
@RunWith(RobolectricTestRunner.class)
public class ItineraryTest
{
    private final FirstStart start = new FirstStart();
    /**
     * Set by openRouteInfo. reopen and every hand-back of a result use it.
     */
    private MapActivity activity;
    /**
     * Replaced on each reopen. Results must be delivered with the started value of the screen that
     * produced them.
     */
    private ShadowActivity.IntentForResult started;

    @After
    public void stop()
    {
        MapUser.leaveNoRoute();
        start.close();
        start.server.stop(0);
    }

    /** A route with a waypoint planned on the map, then the route info opened from the menu. */
    private RouteInfoActivity openRouteInfo(int... waypointTaps)
    {
        // waypointTaps holds flat x,y pairs; an odd count reads past the end of the array at the
        // last pair. For example, (160, 200) adds one waypoint, so the route then has three
        // routing points.
        activity = MapUser.openMap(start);
        MapFragment fragment = MapUser.mapFragment();
        MapUser.planRoute(fragment);
        for (int i = 0; i < waypointTaps.length; i += 2)
        {
            // The count is read before the tap so that the wait below can detect one added point,
            // whatever the current count is.
            int count = RtgNav.getInstance().getRoutingPoints().length;
            MapUser.pressItem(MapUser.tapMap(fragment, waypointTaps[i], waypointTaps[i + 1]), 2);
            MapUser.waitFor("the waypoint", () -> RtgNav.getInstance().getRoutingPoints().length > count);
        }
        return reopen();
    }

    private static AlertDialog latestDialog()
    {
        // Assumes the latest dialog is an androidx AlertDialog; any other kind of dialog throws
        // ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void waypointsAreSwitchedOffAndOnAndDeletedFromTheRoutingPointsPage()
    {
        RouteInfoActivity info = openRouteInfo(160, 200);
        RtgNav nav = RtgNav.getInstance();
        ListView list = info.findViewById(android.R.id.list);
        // Start, destination and the one waypoint added by the tap.
        assertEquals(3, list.getAdapter().getCount());
        // The position is looked up by type because the waypoint's index depends on where the
        // route placed it. The routing point index is then used directly as the list position.
        int waypoint = waypointIndex(nav);

        // a tap on the waypoint's row switches it off for the route
        View row = list.getAdapter().getView(waypoint, null, list);
        list.performItemClick(row, waypoint, waypoint);
        // Waits both for the disabled flag and for the thread named "MF
        // RtgPointsAdapter::onClickView" to be gone, so the adapter's background work has ended
        // before the next menu action. The index is recomputed inside the lambda because
        // getRoutingPoints may return a new array.
        MapUser.waitFor("the waypoint disabled", () -> nav.getRoutingPoints()[waypointIndex(nav)].disabled
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("MF RtgPointsAdapter::onClickView")));
        info.onOptionsItemSelected(new RoboMenuItem(R.id.action_select_all));
        // Select all must enable every point again; this is checked on the adapter's items rather
        // than on RtgNav.
        assertFalse(((RtgPointsAdapter) list.getAdapter()).items.stream().anyMatch(it -> ((RtgPointsAdapter.RouteInfoItem) it).point.disabled));

        // delete all waypoints after the question
        info.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_all_waypoints));
        FirstStart.idle();
        // The positive button confirms the question. Afterwards only the start and the destination
        // remain, both in RtgNav and in the list.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        assertFalse(nav.hasWaypoints());
        assertEquals(2, nav.getRoutingPoints().length);
        assertEquals(2, list.getAdapter().getCount());
    }

    private static int waypointIndex(RtgNav nav)
    {
        // Returns the index of the first routing point whose type is 2, or -1 when no point has
        // that type.
        RoutingPoint[] points = nav.getRoutingPoints();
        for (int i = 0; i < points.length; i++)
            if (points[i].type == 2)
                return i;
        return -1;
    }

    @Test
    public void theItineraryIsCalculatedListedSharedAndAManoeuvreShownOnTheMap()
    {
        RouteInfoActivity info = openRouteInfo(160, 200);
        RtgNav nav = RtgNav.getInstance();
        ViewPager pager = info.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        FirstStart.idle();
        // FragmentPagerAdapter tags each page's fragment "android:switcher:<pager id>:<position>",
        // which is how the page fragment is found without holding a reference to it.
        ItineraryFragment itinerary = (ItineraryFragment) info.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
        assertEquals(View.VISIBLE, itinerary.calculateButton.getVisibility());

        itinerary.calculateButton.performClick();
        // The list is filled later than the click, so the test waits for a first row before
        // counting.
        MapUser.waitFor("the itinerary", () -> itinerary.adapter.getCount() > 0);
        assertTrue(itinerary.adapter.getCount() >= 3); // one manoeuvre per routing point at least
        TextView summary = itinerary.summaryView;
        assertEquals(View.VISIBLE, summary.getVisibility());
        assertFalse(summary.getText().toString().equals(info.getString(R.string.rtginfo_no_route)));

        // share as text: the routing points, then the instructions
        info.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        // Waits until the next started activity is a chooser. peek leaves that activity in the
        // queue so that getNextStartedActivity below still returns it.
        MapUser.waitFor("the share chooser", () -> Intent.ACTION_CHOOSER.equals(shadowOf(info).peekNextStartedActivity().getAction()));
        Intent chooser = shadowOf(info).getNextStartedActivity();
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        for (RoutingPoint p : nav.getRoutingPoints())
            assertTrue(text, text.contains(p.name));
        assertTrue(text, text.contains(info.getString(R.string.it_dest)));

        // a tap on an instruction and "show on map": the map shows the manoeuvre
        ListView list = itinerary.listView;
        // Taps instruction row 1, then entry 0 of the menu dialog that opens; entry 0 is the one
        // expected to return show_manoeuvre.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        AlertDialog menu = latestDialog();
        menu.getListView().performItemClick(menu.getListView().getAdapter().getView(0, null, menu.getListView()), 0, 0);
        FirstStart.idle();
        assertTrue(info.isFinishing());
        Intent result = shadowOf(info).getResultIntent();
        assertEquals("show_manoeuvre", result.getStringExtra(info.getString(R.string.extra_action)));
        // The marker count is taken before the result reaches the map, so exactly one new marker
        // can be expected.
        int markers = Map.getInstance().markers.size();
        shadowOf(activity).receiveResult(started.intent, shadowOf(info).getResultCode(), result);
        MapUser.comeBack(start);
        assertEquals("MAP", MapActivity.fragmentsManager.getCurrentScreen());
        assertEquals(markers + 1, Map.getInstance().markers.size());
    }

    @Test
    public void theRouteOfASharedItineraryIsCalculatedOffTheScreensThread()
    {
        RouteInfoActivity info = openRouteInfo();
        ((ViewPager) info.findViewById(R.id.viewpager)).setCurrentItem(1);
        FirstStart.idle();
        // An array is used because the anonymous listener can only write to an effectively final
        // variable. It starts as true, so if the calculation never starts, the assertion fails.
        boolean[] onScreensThread = { true };
        RtgNav.RouteRecalculateListener calculation = new RtgNav.RouteRecalculateListener()
        {
            @Override
            public void onRouteCalculationStarted()
            {
                onScreensThread[0] = Looper.myLooper() == Looper.getMainLooper();
            }
        };
        RtgNav.getInstance().addRecalculateListener(calculation);
        info.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        MapUser.waitFor("the share chooser", () -> Intent.ACTION_CHOOSER.equals(shadowOf(info).peekNextStartedActivity().getAction()));
        // The listener is removed before the assertion so that it does not outlive the test.
        RtgNav.getInstance().removeRecalculateListener(calculation);
        assertFalse(onScreensThread[0]);
    }

    @Test
    public void theRoutingPointsAreOptimisedSavedAsAMyRouteAndShownOnTheMapAndTheRouteSetupListsTheRestrictions()
    {
        // the second waypoint lies next to the start, but comes after the first
        RouteInfoActivity info = openRouteInfo(160, 200, 105, 125);
        RtgNav nav = RtgNav.getInstance();
        RoutingPoint[] before = nav.getRoutingPoints();
        // Start, the two waypoints and the destination.
        assertEquals(4, before.length);
        // Optimising swaps the two waypoints: the point at index 2 moves to index 1 and the point
        // at index 1 moves to index 2. List row 1 must follow the new order.
        info.onOptionsItemSelected(new RoboMenuItem(R.id.action_optimise));
        FirstStart.idle();
        RoutingPoint[] after = nav.getRoutingPoints();
        assertEquals(before[2].name, after[1].name);
        assertEquals(before[1].name, after[2].name);
        ListView list = info.findViewById(android.R.id.list);
        assertEquals(after[1].name, ((RtgPointsAdapter.RouteInfoItem) list.getAdapter().getItem(1)).point.name);

        // save as a route of My Places under the name the user types
        info.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_as));
        FirstStart.idle();
        AlertDialog input = latestDialog();
        // Types the name into the first EditText found in the dialog's view tree, then confirms.
        findEditText(input.getWindow().getDecorView()).setText("Morning trip");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        assertTrue(nav.routeExists("Morning trip"));
        // The saved route keeps one entry per routing point, which makes four.
        assertEquals(4, nav.readSet("Morning trip").size());

        // the route setup tab lists the road restrictions of the vehicle
        ViewPager pager = info.findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        FirstStart.idle();
        // Page 2's fragment is found by the same pager tag scheme, with position 2.
        RouteSetupFragment setup = (RouteSetupFragment) info.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":2");
        assertTrue(setup.getListAdapter().getCount() > 0);

        // show on map from the routing points: the map shows again, the route to be computed
        pager.setCurrentItem(0);
        FirstStart.idle();
        // The button on the routing points page returns move_map and marks the route for
        // recalculation instead of computing it here.
        info.findViewById(R.id.fabShowOnMap).performClick();
        FirstStart.idle();
        Intent result = shadowOf(info).getResultIntent();
        assertEquals("move_map", result.getStringExtra(info.getString(R.string.extra_action)));
        assertTrue(nav.recalculationNeeded);
        shadowOf(activity).receiveResult(started.intent, shadowOf(info).getResultCode(), result);
        MapUser.comeBack(start);
        assertEquals("MAP", MapActivity.fragmentsManager.getCurrentScreen());
    }

    private static void touch(View view, int action, int y)
    {
        long t = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent event = android.view.MotionEvent.obtain(t, t, action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The route info opened (again) from the menu of the map. */
    private RouteInfoActivity reopen()
    {
        // Opens the map's menu first, then clicks the route info entry in it. The recorded start
        // is kept in started before the activity is built from it.
        activity.onMenuItemAction(R.id.menu_menu);
        FirstStart.idle();
        activity.findViewById(R.id.menu_routeinfo).performClick();
        started = shadowOf(activity).getNextStartedActivityForResult();
        RouteInfoActivity info = Robolectric.buildActivity(RouteInfoActivity.class, started.intent).setup().get();
        FirstStart.idle();
        return info;
    }

    @Test
    public void aWaypointIsDraggedTheRouteShownAndSimulatedFromTheScreenAndAllPointsDeleted()
    {
        RouteInfoActivity info = openRouteInfo(160, 200, 105, 125);
        RtgNav nav = RtgNav.getInstance();
        RoutingPoint[] before = nav.getRoutingPoints();

        // the first waypoint's row held and dropped on the second's: the waypoints change places
        ListView list = info.findViewById(android.R.id.list);
        // Lays the list out at 480 by 800 so that its rows have positions; the touches below aim
        // at the middles of child rows 1 and 2.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View from = list.getChildAt(1), to = list.getChildAt(2);
        touch(list, android.view.MotionEvent.ACTION_DOWN, from.getTop() + from.getHeight() / 2);
        // The long click is called directly to stand for the held press, between the down and the
        // move.
        list.getOnItemLongClickListener().onItemLongClick(list, from, 1, list.getItemIdAtPosition(1)); // the press held
        touch(list, android.view.MotionEvent.ACTION_MOVE, to.getTop() + to.getHeight() / 2);
        touch(list, android.view.MotionEvent.ACTION_UP, to.getTop() + to.getHeight() / 2);
        FirstStart.idle();
        RoutingPoint[] after = nav.getRoutingPoints();
        assertEquals(before[2].name, after[1].name);
        assertEquals(before[1].name, after[2].name);
        assertEquals(after[1].name, ((RtgPointsAdapter.RouteInfoItem) list.getAdapter().getItem(1)).point.name);

        // show on map from the itinerary: the map shows the whole route
        ViewPager pager = info.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        FirstStart.idle();
        ItineraryFragment itinerary = (ItineraryFragment) info.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
        itinerary.calculateButton.performClick();
        // The route is calculated in the background; show on map is pressed only once it exists.
        MapUser.waitFor("the route", () -> nav.route != null);
        info.findViewById(R.id.fabShowOnMap).performClick();
        FirstStart.idle();
        assertEquals("show_route", shadowOf(info).getResultIntent().getStringExtra(info.getString(R.string.extra_action)));
        // a place far off shown on the map a moment before: the map, still moving there, ends on the route all the same
        shadowOf(activity).receiveResult(started.intent, android.app.Activity.RESULT_OK, new Intent().putExtra(info.getString(R.string.extra_action), "show_on_map")
                .putExtra(info.getString(R.string.extra_lat), 40 * 3_600_000).putExtra(info.getString(R.string.extra_lon), 11 * 3_600_000));
        MapUser.comeBack(start);
        shadowOf(activity).receiveResult(started.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        MapUser.comeBack(start);
        // Waits twice the animator's duration of wall-clock time after the last result, so any
        // move has ended before the map's centre is read.
        long moved = System.currentTimeMillis() + 2 * com.altevo.navigator.map.Animator.getInstance().duration;
        MapUser.waitFor("the end of the move", () -> System.currentTimeMillis() > moved);
        assertEquals("MAP", MapActivity.fragmentsManager.getCurrentScreen());
        // The latitudes of the start (index 0) and the destination (index 3) bound the check. The
        // map's centre must lie strictly between them.
        int south = Math.min(after[0].lat, after[3].lat), north = Math.max(after[0].lat, after[3].lat);
        assertTrue(MapViewCache.lat > south && MapViewCache.lat < north);

        // simulate from the screen's menu: the simulation runs on the map
        RouteInfoActivity menu = reopen();
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.action_simulate));
        // The simulate result may be set later than the menu call, so the test waits for it.
        MapUser.waitFor("the result", () -> shadowOf(menu).getResultIntent() != null);
        assertEquals("simulate", shadowOf(menu).getResultIntent().getStringExtra(menu.getString(R.string.extra_action)));
        shadowOf(activity).receiveResult(started.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        MapUser.comeBack(start);
        MapUser.waitFor("the simulation", SimulateRoute.getInstance()::isRunning);
        // Stops the simulation with the map's stop button and waits until it no longer runs.
        MapUser.mapFragment().simStop.performClick();
        MapUser.waitFor("the simulation stopped", () -> !SimulateRoute.getInstance().isRunning());

        // delete all after the question: no point is left
        RouteInfoActivity points = reopen();
        // The delete all action, after confirmation, must leave no routing point at all, including
        // the start and the destination.
        points.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_all));
        FirstStart.idle();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        assertEquals(0, nav.getRoutingPoints().length);
        assertEquals(0, ((ListView) points.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    private static android.widget.EditText findEditText(View view)
    {
        if (view instanceof android.widget.EditText)
            return (android.widget.EditText) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
            {
                android.widget.EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
