package com.altevo.navigator.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator_pro_truck.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What a user does on the map screen in these tests: open it from the menu, tap the map, press a toolbar button. */
public final class MapUser
{
    private MapUser() {}

    /** Opens the map from the menu of a first start. */
    public static MapActivity openMap(FirstStart start)
    {
        MapActivity activity = start.firstStart();
        activity.findViewById(R.id.menu_map).performClick();
        FirstStart.idle();
        assertEquals("MAP", MapActivity.fragmentsManager.getCurrentScreen());
        return activity;
    }

    public static MapFragment mapFragment()
    {
        return (MapFragment) MapActivity.fragmentsManager.findFragment("MAP");
    }

    public static void waitFor(String what, BooleanSupplier done)
    {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            FirstStart.idle();
        }
    }

    private static void touch(View view, int action, long down, int x, int y)
    {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A short tap on the map at (x, y); the toolbar shows once no second tap follows. */
    public static MapToolbar tapMap(MapFragment fragment, int x, int y)
    {
        long down = SystemClock.uptimeMillis();
        touch(fragment.mapView, MotionEvent.ACTION_DOWN, down, x, y);
        touch(fragment.mapView, MotionEvent.ACTION_UP, down, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        FirstStart.idle();
        assertEquals(View.VISIBLE, fragment.toolbar.getVisibility());
        return fragment.toolbar;
    }

    /** Presses the toolbar button of the action itemId. */
    public static void pressItem(MapToolbar toolbar, int itemId)
    {
        for (int i = 0; i < toolbar.items.size(); i++)
            if (toolbar.items.get(i).itemId == itemId)
            {
                View button = (View) toolbar.buttons.get(i);
                long down = SystemClock.uptimeMillis();
                touch(button, MotionEvent.ACTION_DOWN, down, 1, 1);
                touch(button, MotionEvent.ACTION_UP, down, 1, 1);
                FirstStart.idle();
                return;
            }
        throw new AssertionError("toolbar has no item " + itemId);
    }

    /** The map activity paused and resumed, as Android does when the user comes back from a screen it started. */
    public static void comeBack(FirstStart start)
    {
        try
        {
            java.lang.reflect.Field field = FirstStart.class.getDeclaredField("controller");
            field.setAccessible(true);
            ((org.robolectric.android.controller.ActivityController<?>) field.get(start)).pause().resume();
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
        FirstStart.idle();
    }

    /** The engine's singletons outlive a test's application: no navigation and no points are left for the next test. */
    public static void leaveNoRoute()
    {
        RtgNav nav = RtgNav.getInstance();
        if (com.altevo.navigator.navigation.NavigationStatus.isNavigating(true))
            nav.stopNavigation();
        nav.deleteAllRoutingPoints();
    }

    /** Sets the start and the finish of a route by taps on the map and the toolbar's set start (0) and set finish (1). */
    public static void planRoute(MapFragment fragment)
    {
        RtgNav nav = RtgNav.getInstance();
        pressItem(tapMap(fragment, 100, 120), 0);
        waitFor("the start", nav::hasDeparture);
        pressItem(tapMap(fragment, 220, 300), 1);
        waitFor("the finish", nav::hasDestination);
    }
}
