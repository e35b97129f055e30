package com.altevo.navigator.gps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.map.MapActivity;

import org.robolectric.RuntimeEnvironment;

/** GPS fixes as the platform's GPS provider delivers them to the app's listeners. */
public final class Fixes
{
    private Fixes()
    {
    }

    /**
     * The first start, then the map shown again after another screen, as when the user comes back to it: it resumes,
     * and with the app initialized it starts the GPS.
     */
    public static MapActivity startWithGps(FirstStart start)
    {
        // each test's app is a new process: the receiver singleton of an earlier test's app is not its own
        GPS2.instance = null;
        MapActivity map = start.firstStart();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(map);
        instrumentation.callActivityOnResume(map);
        FirstStart.idle();
        return map;
    }

    public static void fix(double lat, double lon, double alt, long time)
    {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(alt);
        location.setAccuracy(5);
        location.setSpeed(10);
        location.setTime(time);
        location.setElapsedRealtimeNanos(time * 1_000_000L);
        shadowOf(lm).simulateLocation(location);
        FirstStart.idle();
    }
}
