/*
 * Checks the GPS status screen that the map's tools open, using simulated fixes and simulated
 * satellite status. Each test starts the app with the GPS receiver running through
 * Fixes.startWithGps. It then builds a GPSActivity and feeds it fixes and GnssStatus updates
 * through the platform's LocationManager shadow. The tests read the screen's text fields and the
 * receiver info that its sky plot and signal-bar views share. A restart button must clear the
 * stored position or the satellite status and reconnect the receiver. Drawing both views into a
 * bitmap checks that they can draw with satellites and also with no status at all.
 */
package com.altevo.navigator.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

/** The GPS status screen of the map's tools: the position of the receiver's fixes, and its restart. */
@RunWith(RobolectricTestRunner.class)
public class GpsStatusTest
{
    private final FirstStart start = new FirstStart();
    /**
     * Kept so that stop() can pause, stop and destroy the screen; it stays null in a test that
     * never opens the screen.
     */
    private ActivityController<GPSActivity> screen;

    @After
    public void stop()
    {
        if (screen != null)
            screen.pause().stop().destroy();
        start.close();
        start.server.stop(0);
    }

    @Test
    public void showsThePositionOfTheFixesAndRestartClearsIt()
    {
        MapActivity map = Fixes.startWithGps(start);
        // setup() takes the activity through create, start and resume, so it is listening before
        // the first fix.
        screen = Robolectric.buildActivity(GPSActivity.class, new Intent(map, GPSActivity.class)).setup();
        GPSActivity activity = screen.get();
        Fixes.fix(50.0875, 14.4214, 230, System.currentTimeMillis());

        // The latitude is shown with ten decimals in the default locale, such as 50.0875000000.
        // For the longitude only the first four decimals are compared, so further digits from the
        // double's rounding do not matter.
        assertEquals(String.format(Locale.getDefault(), "%.10f", 50.0875), ((TextView) activity.findViewById(R.id.latitude)).getText().toString());
        String lon = ((TextView) activity.findViewById(R.id.longitude)).getText().toString();
        assertTrue(lon, lon.startsWith(String.format(Locale.getDefault(), "%.4f", 14.4214)));
        assertEquals(LocationManager.GPS_PROVIDER, ((TextView) activity.findViewById(R.id.provider)).getText().toString());

        activity.findViewById(R.id.restart).performClick();
        FirstStart.idle();
        // A restart forgets the last location and leaves the receiver connected again.
        assertNull(activity.gpsinfo.location);
        assertTrue(GPS2.instance.connected);
    }

    @Test
    public void theSatellitesOfTheReceiverAreCountedAndDrawnInTheSkyPlotAndTheSignalBars()
    {
        MapActivity map = Fixes.startWithGps(start);
        screen = Robolectric.buildActivity(GPSActivity.class, new Intent(map, GPSActivity.class)).setup();
        GPSActivity activity = screen.get();
        Fixes.fix(50.0875, 14.4214, 230, System.currentTimeMillis());
        // The arguments are constellation, satellite number, signal strength, elevation, azimuth,
        // then flags for ephemeris, almanac and use in the fix. Both GPS satellites are used in
        // the fix; the Galileo one is not.
        android.location.GnssStatus status = new android.location.GnssStatus.Builder()
                .addSatellite(android.location.GnssStatus.CONSTELLATION_GPS, 5, 42, 60, 120, true, true, true, false, 0, false, 0)
                .addSatellite(android.location.GnssStatus.CONSTELLATION_GPS, 12, 30, 25, 250, true, true, true, false, 0, false, 0)
                .addSatellite(android.location.GnssStatus.CONSTELLATION_GALILEO, 7, 12, 10, 30, false, true, false, false, 0, false, 0)
                .build();
        LocationManager locations = GPS2.instance.locationManager; // the one the receiver listens to
        shadowOf(locations).simulateGnssStatus(status);
        // The text field is checked only after a further fix, one second later, has followed the
        // status.
        Fixes.fix(50.0876, 14.4215, 230, System.currentTimeMillis() + 1000);

        // The field shows used over total: two satellites used in the fix out of three reported
        // gives "2/3".
        assertEquals("2/3", ((TextView) activity.findViewById(R.id.satellites)).getText().toString());
        assertEquals(3, activity.earthView.gpsinfo.gnssStatus.getSatelliteCount());
        // The sky plot and the signal bars are given the same info object as the screen, so one
        // status update reaches all three.
        assertEquals(activity.gpsinfo, activity.signalsView.gpsinfo);
        // both views draw the three satellites
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(600, 300, android.graphics.Bitmap.Config.ARGB_8888);
        // layout() gives each view a size before draw(); the test passes when drawing throws
        // nothing.
        activity.earthView.layout(0, 0, 300, 300);
        activity.earthView.draw(new android.graphics.Canvas(bitmap));
        activity.signalsView.layout(0, 0, 600, 200);
        activity.signalsView.draw(new android.graphics.Canvas(bitmap));
    }

    @Test
    public void theSkyPlotAndTheSignalBarsAreDrawnAfterARestartForgotTheSatellites()
    {
        MapActivity map = Fixes.startWithGps(start);
        screen = Robolectric.buildActivity(GPSActivity.class, new Intent(map, GPSActivity.class)).setup();
        GPSActivity activity = screen.get();
        android.location.GnssStatus status = new android.location.GnssStatus.Builder()
                .addSatellite(android.location.GnssStatus.CONSTELLATION_GPS, 5, 42, 60, 120, true, true, true, false, 0, false, 0)
                .build();
        shadowOf(GPS2.instance.locationManager).simulateGnssStatus(status);
        FirstStart.idle();
        // A single status update is enough to fill the shared info, with its one satellite.
        assertEquals(1, activity.earthView.gpsinfo.gnssStatus.getSatelliteCount());

        activity.findViewById(R.id.restart).performClick();
        FirstStart.idle();
        // After a restart the satellite status is null, and both views must still draw without it.
        assertNull(activity.earthView.gpsinfo.gnssStatus);
        // both views are drawn again with no satellite status
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(600, 300, android.graphics.Bitmap.Config.ARGB_8888);
        activity.earthView.layout(0, 0, 300, 300);
        activity.earthView.draw(new android.graphics.Canvas(bitmap));
        activity.signalsView.layout(0, 0, 600, 200);
        activity.signalsView.draw(new android.graphics.Canvas(bitmap));
    }

    @Test
    public void theFirstStartStartsTheReceiverWhileTheMapIsInFront()
    {
        // each test's app is a new process: the receiver singleton of an earlier test's app is not its own
        GPS2.instance = null;
        // firstStart() alone, with no pause and resume of the map, must already initialize the GPS
        // and create the IO manager.
        start.firstStart();
        com.altevo.navigator.NavigatorApplication app = com.altevo.navigator.NavigatorApplication.instance;
        assertTrue(app.gpsInitialized);
        assertTrue(app.ioManager != null);
        Fixes.fix(50.0875, 14.4214, 230, System.currentTimeMillis());
        // The fix reaches the receiver's own location, compared to within 1e-6 degrees.
        assertEquals(50.0875, GPS2.instance.getLocation().getLatitude(), 1e-6);
    }
}
