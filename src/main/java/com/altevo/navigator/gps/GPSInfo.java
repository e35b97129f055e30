package com.altevo.navigator.gps;

import android.graphics.Color;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.Location;

import com.altevo.navigator.NavigatorApplication;

import java.util.ArrayList;

/**
 * What the GPS status screen shows: the last fix, the satellite status, and the satellites with a
 * signal. The colours tell satellites used in the fix, with ephemeris, and without it apart.
 */
public class GPSInfo
{
    public static int usedInFixColor = Color.rgb(0x2e, 0x9d, 0x3e);
    public static int ephemerisColor = Color.rgb(0xf0, 0xa0, 0x20);
    public static int noEphemerisColor = Color.rgb(0x9e, 0x9e, 0x9e);

    public Location location = null;
    public GnssStatus gnssStatus = null;
    public final ArrayList<GpsSatellite> satellites = new ArrayList<>();

    /** Restarts the GPS receiver and forgets what it reported. */
    public void restart()
    {
        location = null;
        gnssStatus = null;
        satellites.clear();
        NavigatorApplication app = NavigatorApplication.instance;
        if (app == null)
            return;
        GPS2 gps = GPS2.getInstance(app);
        gps.disconnect(true);
        gps.disconnect(false);
    }
}
