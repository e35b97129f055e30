package com.altevo.navigator.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.RoutingPoint;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.map.MapUser;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/** The keep-alive service: started with its notification when the app goes to the background, stopped when it comes back. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveServiceTest
{
    private final FirstStart start = new FirstStart();

    @After
    public void stop()
    {
        start.close();
        start.server.stop(0);
    }

    /** The first start of the keep-alive service (the billing library's bind to the store is counted as well). */
    private static Intent keepAliveStart()
    {
        return shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .filter(i -> i.getComponent() != null && NavigatorService.class.getName().equals(i.getComponent().getClassName()))
                .findFirst().orElse(null);
    }

    @Test
    public void serviceRunsInTheBackgroundOnlyAndStopsInTheForeground()
    {
        start.firstStart();
        start.close();
        // what the manifest's lifecycle provider does on a device (Robolectric starts none); the set-up screens
        // that the first start left open are not counted
        ProcessLifecycleOwner.Companion.init$lifecycle_process_release(RuntimeEnvironment.getApplication());
        start.restart();
        start.close();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent started = keepAliveStart();
        assertEquals(NavigatorService.class.getName(), started.getComponent().getClassName());
        ServiceController<NavigatorService> service = Robolectric.buildService(NavigatorService.class, started).create().startCommand(0, 1);
        assertEquals(141, shadowOf(service.get()).getLastForegroundNotificationId());

        start.restart();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(NavigatorService.instance);
    }

    @Test
    public void quitFromTheMenuSavesTheRouteAndStopsTheServices()
    {
        MapActivity map = MapUser.openMap(start);
        MapUser.leaveNoRoute();
        MapUser.planRoute(MapUser.mapFragment());
        RoutingPoint[] planned = RtgNav.getInstance().getRoutingPoints();
        // the app went to the background once: the keep-alive service runs
        NavigatorApplication app = NavigatorApplication.instance;
        app.onAppBackgrounded();
        Intent started = keepAliveStart();
        ServiceController<NavigatorService> service = Robolectric.buildService(NavigatorService.class, started).create().startCommand(0, 1);
        assertTrue(NavigatorService.instance != null);

        map.onBackPressed(); // the map goes back to the menu
        FirstStart.idle();
        assertEquals("MENU", MapActivity.fragmentsManager.getCurrentScreen());
        map.onBackPressed(); // the menu asks whether to quit
        FirstStart.idle();
        start.answerDialog();
        assertTrue(map.isFinishing());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(NavigatorService.instance);
        assertTrue(!app.tcpServer.thread.isAlive() || waitEnd(app.tcpServer.thread));
        ArrayList<RoutingPoint> saved = RtgNav.getInstance().readSet("default_set");
        assertEquals(planned.length, saved.size());
        assertEquals(planned[planned.length - 1].lat, saved.get(saved.size() - 1).lat);
        MapUser.leaveNoRoute();
    }

    private static boolean waitEnd(Thread thread)
    {
        try
        {
            thread.join(10_000);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        return !thread.isAlive();
    }
}
