package com.altevo.navigator.myplaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.RoutingPoint;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.map.MapActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;

/** My Places: a favourite added from the map is listed, saved and loaded again; the current route is saved as a planned route. */
@RunWith(RobolectricTestRunner.class)
public class MyPlacesTest
{
    private final FirstStart start = new FirstStart();
    private ActivityController<MyPlacesActivity> places;

    @After
    public void stop()
    {
        if (places != null)
            places.pause().stop().destroy();
        start.close();
        start.server.stop(0);
    }

    /** My Places as the map opens it (request 10) for the intent the map started. */
    private MyPlacesActivity open(MapActivity map)
    {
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
        MyPlacesActivity.launchAddFavourite(map, "Office", 14 * 3600000 + 1517040, 50 * 3600000 + 315000, 241.5);
        MyPlacesActivity activity = open(map);

        FavouritesFragment favourites = (FavouritesFragment) activity.getSupportFragmentManager().findFragmentByTag("f0");
        assertNotNull(favourites);
        String shown = FirstStart.viewTree(favourites.recyclerView, "");
        assertTrue(shown, shown.contains("Office"));
        File file = NavigatorApplication.instance.favourites.getFile();
        assertTrue(file.getPath(), file.exists());

        places.pause().stop().destroy();
        places = null;
        start.close();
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
        nav.addRoutePoint(2, 50 * 3600000 + 315000, "Start", false, 14 * 3600000 + 1517040, 0);
        nav.addRoutePoint(1, 50 * 3600000 + 756000, "Hillford", false, 14 * 3600000 + 2988000, 0);
        map.startActivityForResult(new Intent(map, MyPlacesActivity.class), 10);
        MyPlacesActivity activity = open(map);
        activity.viewPager.setCurrentItem(1, false);
        FirstStart.idle();

        activity.fab.performClick();
        FirstStart.idle();
        start.answerDialog();

        MyRoutesFragment routes = (MyRoutesFragment) activity.getSupportFragmentManager().findFragmentByTag("f1");
        assertEquals(1, routes.adapter.getItemCount());
        SearchableDraggableItem.Route route = (SearchableDraggableItem.Route) routes.adapter.rootGroup.children.get(0);
        assertTrue(route.path, nav.routeExists(route.path));
        String shown = FirstStart.viewTree(routes.recyclerView, "");
        assertTrue(shown, shown.contains(route.name));
        ArrayList<RoutingPoint> saved = nav.readSet(route.path);
        assertEquals(2, saved.size());
        assertEquals("Hillford", saved.get(1).name);
    }
}
