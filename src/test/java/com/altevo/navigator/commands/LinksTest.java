package com.altevo.navigator.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.RoutingPoint;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.map.MapActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A link of another app (geo:) opens the running navigator, whose route gets the link's place as destination. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest
{
    private final FirstStart start = new FirstStart();
    private ActivityController<MapActivity> linked;

    @After
    public void stop()
    {
        if (linked != null)
            linked.pause().stop().destroy();
        start.close();
        start.server.stop(0);
    }

    @Test
    public void geoLinkBecomesTheDestination() throws Exception
    {
        start.firstStart();
        start.close();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:48.1486,17.1077?z=15"));
        linked = Robolectric.buildActivity(MapActivity.class, link).setup();
        long end = System.currentTimeMillis() + 10_000;
        RoutingPoint[] points = RtgNav.getInstance().getRoutingPoints();
        while (points.length == 0 && System.currentTimeMillis() < end)
        {
            FirstStart.idle();
            start.answerDialog();
            points = RtgNav.getInstance().getRoutingPoints();
        }
        assertTrue(start.steps.toString(), points.length > 0);
        RoutingPoint destination = points[points.length - 1];
        assertEquals(48.1486 * 3_600_000, destination.lat, 40);
        assertEquals(17.1077 * 3_600_000, destination.lon, 40);
    }
}
