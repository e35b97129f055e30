/*
 * Tests the My Places screen from the map side: a favourite added from the map, the current route
 * saved as a planned route, and the whole life of planned routes. Each test starts the map through
 * the shared first-start fixture, then opens My Places with open, which builds the activity from
 * the intent the map started for result. Routes are set up directly through the RtgNav singleton
 * and checked there after each action, so a test checks storage as well as the list. The dialog
 * and row helpers of FavouritesTest are reused for the routes tab, and stop cleans up after each
 * test the same way.
 */
package com.altevo.navigator.myplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.RoutingPoint;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.map.MapUser;
import com.altevo.navigator.routeinfo.RouteInfoActivity;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** My Places: a favourite added from the map is listed, saved and loaded again; the current route is saved as a planned route. */
@RunWith(RobolectricTestRunner.class)
public class MyPlacesTest
{
    /**
     * Fixture shared with the other tests of the app; restart in the first test simulates the next
     * start of the app.
     */
    private final FirstStart start = new FirstStart();
    /**
     * Destroyed after the test unless the test already destroyed it and set it to null.
     */
    private ActivityController<MyPlacesActivity> places;

    @After
    public void stop()
    {
        if (places != null)
            places.pause().stop().destroy();
        MapUser.leaveNoRoute();
        start.close();
        start.server.stop(0);
    }

    /** My Places as the map opens it (request 10) for the intent the map started. */
    private MyPlacesActivity open(MapActivity map)
    {
        // The map may start My Places itself, as launchAddFavourite does, so the intent is taken
        // from what the map recorded and checked to target My Places.
        Intent intent = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(MyPlacesActivity.class.getName(), intent.getComponent().getClassName());
        places = Robolectric.buildActivity(MyPlacesActivity.class, intent).setup();
        FirstStart.idle();
        return places.get();
    }

    @Test
    public void favouriteAddedFromTheMapIsListedSavedAndLoadedAtTheNextStart()
    {
        MapActivity map = start.firstStart();
        // The longitude comes before the latitude here: 14.4214 as 51 917 040 and 50.0875 as 180
        // 315 000, both in degrees times 3 600 000, with 241.5 m of elevation.
        MyPlacesActivity.launchAddFavourite(map, "Office", 14 * 3600000 + 1517040, 50 * 3600000 + 315000, 241.5);
        MyPlacesActivity activity = open(map);

        FavouritesFragment favourites = (FavouritesFragment) activity.getSupportFragmentManager().findFragmentByTag("f0");
        assertNotNull(favourites);
        // The view tree as text, so a failed check prints what the list showed.
        String shown = FirstStart.viewTree(favourites.recyclerView, "");
        assertTrue(shown, shown.contains("Office"));
        File file = NavigatorApplication.instance.favourites.getFile();
        // The favourite is already on disk while My Places is open.
        assertTrue(file.getPath(), file.exists());

        places.pause().stop().destroy();
        places = null;
        start.close();
        // The restart reads the favourites again, so the checks below show what was saved and
        // loaded, not what was kept in memory.
        start.restart();
        ArrayList<SearchableDraggableItem> items = NavigatorApplication.instance.favourites.getItems();
        assertEquals(1, items.size());
        SearchableDraggableItem.FavouritePlace place = (SearchableDraggableItem.FavouritePlace) items.get(0);
        assertEquals("Office", place.name);
        assertEquals(50 * 3600000 + 315000, place.latitude);
        assertEquals(14 * 3600000 + 1517040, place.longitude);
        assertEquals(241.5, place.elevation, 0.01);
    }

    @Test
    public void theCurrentRouteIsSavedFromThePlannedRoutesTab()
    {
        MapActivity map = start.firstStart();
        RtgNav nav = RtgNav.getInstance();
        // A route of two points: Start at 50.0875, 14.4214 and Hillford at 50.21, 14.83.
        nav.addRoutePoint(2, 50 * 3600000 + 315000, "Start", false, 14 * 3600000 + 1517040, 0);
        nav.addRoutePoint(1, 50 * 3600000 + 756000, "Hillford", false, 14 * 3600000 + 2988000, 0);
        map.startActivityForResult(new Intent(map, MyPlacesActivity.class), 10);
        MyPlacesActivity activity = open(map);
        // Page 1 is the planned routes tab; the fab then saves the current route instead of a
        // favourite.
        activity.viewPager.setCurrentItem(1, false);
        FirstStart.idle();

        activity.fab.performClick();
        FirstStart.idle();
        // The name offered for the route is accepted.
        start.answerDialog();

        MyRoutesFragment routes = (MyRoutesFragment) activity.getSupportFragmentManager().findFragmentByTag("f1");
        assertEquals(1, routes.adapter.getItemCount());
        SearchableDraggableItem.Route route = (SearchableDraggableItem.Route) routes.adapter.rootGroup.children.get(0);
        // The route's path is the key RtgNav stores and reads the route under.
        assertTrue(route.path, nav.routeExists(route.path));
        String shown = FirstStart.viewTree(routes.recyclerView, "");
        assertTrue(shown, shown.contains(route.name));
        // The saved set keeps the points in order, Hillford last.
        ArrayList<RoutingPoint> saved = nav.readSet(route.path);
        assertEquals(2, saved.size());
        assertEquals("Hillford", saved.get(1).name);
    }

    @Test
    public void plannedRoutesAreFiledSortedRenamedSharedDeletedAndFollowedOnTheMap() throws Exception
    {
        MapActivity map = start.firstStart();
        RtgNav nav = RtgNav.getInstance();
        nav.addRoutePoint(2, 50 * 3600000 + 315000, "Start", false, 14 * 3600000 + 1517040, 0);
        nav.addRoutePoint(1, 50 * 3600000 + 756000, "Hillford", false, 14 * 3600000 + 2988000, 0);
        map.startActivityForResult(new Intent(map, MyPlacesActivity.class), 10);
        MyPlacesActivity activity = open(map);
        activity.viewPager.setCurrentItem(1, false);
        FirstStart.idle();
        MyRoutesFragment routes = (MyRoutesFragment) activity.getSupportFragmentManager().findFragmentByTag("f1");
        // Each press of the fab saves the same current route under another name, giving three
        // routes.
        for (String name : new String[] {"Work", "Alps", "Coast"})
        {
            activity.fab.performClick();
            FirstStart.idle();
            FavouritesTest.typeAndConfirm(name);
        }

        // sorted by name, in the list and in the stored order
        shadowOf(activity).clickMenuItem(R.id.action_sort_alphabetically_routes);
        assertEquals("Alps", routes.adapter.rootGroup.children.get(0).name);
        // Sorting also reorders the stored sets, so Alps comes first there as well.
        assertEquals("Alps", nav.allRoutingPointsSets()[0]);

        // a folder, and Alps moved into it by multi-select
        shadowOf(activity).clickMenuItem(R.id.action_add_group_routes);
        FavouritesTest.typeAndConfirm("Trips");
        // The long press starts multi-select; Alps is then ticked and moved into Trips with the
        // folder's move button.
        FavouritesTest.row(routes.recyclerView, routes.adapter, "Work").performLongClick();
        FirstStart.idle();
        FavouritesTest.row(routes.recyclerView, routes.adapter, "Alps").performClick();
        FavouritesTest.row(routes.recyclerView, routes.adapter, "Trips").findViewById(R.id.move).performClick();
        FirstStart.idle();
        FavouritesTest.confirm();
        // Multi-select has to end before the tree is reloaded.
        routes.finishActionMode();
        FirstStart.idle();
        routes.adapter.reload(); // the tree as stored
        SearchableDraggableItem.Group trips = null;
        // The folder is the only group at the top, so the loop finds Trips.
        for (SearchableDraggableItem item : routes.adapter.rootGroup.children)
            if (item instanceof SearchableDraggableItem.Group)
                trips = (SearchableDraggableItem.Group) item;
        assertEquals("Trips", trips.name);
        assertEquals(1, trips.children.size());
        assertEquals("Alps", trips.children.get(0).name);
        // Trips, Work and Coast remain at the top.
        assertEquals(3, routes.adapter.rootGroup.children.size());

        // the route menu: rename, share as GPX, route info, delete
        String[] actions = activity.getResources().getStringArray(R.array.myroutes_action_list);
        FavouritesTest.row(routes.recyclerView, routes.adapter, "Work").performClick();
        FirstStart.idle();
        FavouritesTest.chooseAction(actions, "Rename");
        FavouritesTest.typeAndConfirm("Office");
        // Renaming renames the stored route, not just the row.
        assertTrue(nav.routeExists("Office"));
        assertFalse(nav.routeExists("Work"));

        // shared as GPX: the file holds the route's points, the current route (now none) stays
        nav.deleteAllRoutingPoints();
        FavouritesTest.row(routes.recyclerView, routes.adapter, "Office").performClick();
        FirstStart.idle();
        FavouritesTest.chooseAction(actions, "Share as GPX");
        // The chooser is started later on the main thread, so the test waits until it is recorded.
        MapUser.waitFor("the share chooser", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Uri shared = share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        String gpx = new String(activity.getContentResolver().openInputStream(shared).readAllBytes(), StandardCharsets.UTF_8);
        // Hillford's 50.21 and 14.83 are written with seven decimals as a route point.
        assertTrue(gpx, gpx.contains("<rtept lat=\"50.2100000\" lon=\"14.8300000\"><name>Hillford</name>"));
        // Sharing leaves the current route as it was, empty.
        assertEquals(0, nav.getRoutingPoints().length);

        FavouritesTest.row(routes.recyclerView, routes.adapter, "Coast").performClick();
        FirstStart.idle();
        FavouritesTest.chooseAction(actions, "Route info");
        ShadowActivity.IntentForResult info = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RouteInfoActivity.class.getName(), info.intent.getComponent().getClassName());

        FavouritesTest.row(routes.recyclerView, routes.adapter, "Coast").performClick();
        FirstStart.idle();
        // Deleting asks first; after confirming, Office and Trips remain at the top.
        FavouritesTest.chooseAction(actions, "Delete");
        FavouritesTest.confirm();
        assertFalse(nav.routeExists("Coast"));
        assertEquals(2, routes.adapter.rootGroup.children.size());

        // follow a route of the folder on the map: its points are loaded and the map calculates it
        FavouritesTest.row(routes.recyclerView, routes.adapter, "Trips").performClick();
        FirstStart.idle();
        FavouritesTest.row(routes.recyclerView, routes.adapter, "Alps").performClick();
        FirstStart.idle();
        // The route's points are loaded into the current route before My Places finishes, so the
        // map gets two points with its result.
        FavouritesTest.chooseAction(actions, "Follow on map");
        assertTrue(activity.isFinishing());
        assertEquals(2, nav.getRoutingPoints().length);
        // The result is handed to the map, which Robolectric does not do by itself; the map then
        // calculates the route.
        shadowOf(map).receiveResult(new Intent(map, MyPlacesActivity.class), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        MapUser.comeBack(start);
        assertEquals("MAP", MapActivity.fragmentsManager.getCurrentScreen());
        MapUser.waitFor("the route", nav::hasRoute);
    }
}
