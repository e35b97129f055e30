package com.altevo.navigator.odometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.location.Location;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.gps.Fixes;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The odometer of the map's tools: the chosen odometer counts the distance of the GPS fixes, the other stays. */
@RunWith(RobolectricTestRunner.class)
public class OdometerTest
{
    private final FirstStart start = new FirstStart();
    private ActivityController<OdometerActivity> screen;

    @After
    public void stop()
    {
        if (screen != null)
            screen.pause().stop().destroy();
        start.close();
        start.server.stop(0);
    }

    private static float distance(double lat1, double lon1, double lat2, double lon2)
    {
        float[] d = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, d);
        return d[0];
    }

    @Test
    public void businessOdometerChosenOnTheScreenCountsTheDistanceOfTheFixes()
    {
        MapActivity map = Fixes.startWithGps(start);
        screen = Robolectric.buildActivity(OdometerActivity.class, new Intent(map, OdometerActivity.class)).setup();
        FirstStart.idle();
        OdometersFragment odometers = null;
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments())
            if (f instanceof OdometersFragment)
                odometers = (OdometersFragment) f;
        assertNotNull(odometers);
        odometers.activeOdometerSpinner.setSelection(0); // business
        FirstStart.idle();
        assertEquals(Odometer.OdometerType.ODOMETER_BUSINESS, Odometer.instance.type);
        float business = Odometer.businessDistance;
        float privateKm = Odometer.privateDistance;

        long t = System.currentTimeMillis() / 1000 * 1000;
        Fixes.fix(50.0875, 14.4214, 200, t);
        Fixes.fix(50.0900, 14.4300, 200, t + 30_000);
        Fixes.fix(50.0950, 14.4400, 200, t + 60_000);

        float driven = distance(50.0875, 14.4214, 50.0900, 14.4300) + distance(50.0900, 14.4300, 50.0950, 14.4400);
        assertEquals(business + driven, Odometer.businessDistance, 5);
        assertEquals(privateKm, Odometer.privateDistance, 0.01);
        assertEquals(Odometer.businessDistance, PreferenceManager.getDefaultSharedPreferences(map)
                .getFloat(map.getString(R.string.cfg_odo_business), -1), 0.01);
        assertEquals(Odometer.businessDistance, odometers.businessOdometer.value, 0.01);
    }
}
