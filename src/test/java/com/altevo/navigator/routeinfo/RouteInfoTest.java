package com.altevo.navigator.routeinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.widget.ListView;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.gps.GPS2;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.map.MapUser;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

/** The route info screen opened from the menu: its routing points, reversing them, and its navigate button, whose result the map acts on. */
@RunWith(RobolectricTestRunner.class)
public class RouteInfoTest
{
    private final FirstStart start = new FirstStart();

    @After
    public void stop()
    {
        MapUser.leaveNoRoute();
        start.close();
        start.server.stop(0);
    }

    @Test
    public void routingPointsAreListedReversedAndTheNavigateButtonStartsNavigationOnTheMap()
    {
        MapActivity activity = MapUser.openMap(start);
        MapUser.planRoute(MapUser.mapFragment());
        RtgNav nav = RtgNav.getInstance();
        String startName = nav.getRoutingPoints()[0].name;
        String finishName = nav.getRoutingPoints()[1].name;

        activity.onMenuItemAction(R.id.menu_menu);
        FirstStart.idle();
        activity.findViewById(R.id.menu_routeinfo).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RouteInfoActivity.class.getName(), started.intent.getComponent().getClassName());
        RouteInfoActivity info = Robolectric.buildActivity(RouteInfoActivity.class, started.intent).setup().get();
        FirstStart.idle();

        ListView points = info.findViewById(android.R.id.list);
        assertEquals(2, points.getAdapter().getCount());

        info.onOptionsItemSelected(new RoboMenuItem(R.id.action_reverse_route));
        FirstStart.idle();
        assertEquals(finishName, nav.getRoutingPoints()[0].name);
        assertEquals(startName, nav.getRoutingPoints()[1].name);

        LocationManager locations = GPS2.getInstance(activity).locationManager; // the one the GPS check asks
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        info.findViewById(R.id.fabNavigate).performClick();
        FirstStart.idle();
        Intent result = shadowOf(info).getResultIntent();
        assertEquals("navigate", result.getStringExtra(info.getString(R.string.extra_action)));
        shadowOf(activity).receiveResult(started.intent, shadowOf(info).getResultCode(), result);
        MapUser.comeBack(start);
        MapUser.waitFor("navigation", () -> NavigationStatus.isNavigating(true));
    }
}
