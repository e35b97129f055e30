/*
 * Screen showing GPS details. While resumed it registers with the GPS2 singleton as both location
 * and status listener, and it removes itself on pause. It keeps one GPSInfo that gathers the
 * latest satellite data and hands that same object to EarthView and SignalsView on each update.
 * refreshView copies location values and used/total satellite counts into text fields on the UI
 * thread. updateFix passes fix values to a FixUpdateRunnable on the UI thread.
 */
package com.altevo.navigator.gps;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import unnamed.FixUpdateRunnable;
import unnamed.NotificationComparator;

public class GPSActivity extends MpfcActivity implements GPS2.GPSListener, GPS2.GPSStatusListener
{
    public static final int DEFAULT_VALUE = 0;

    public GPSInfo gpsinfo = null;
    public EarthView earthView = null;
    public SignalsView signalsView = null;
    public TextView latitudeView = null;
    public TextView longitudeView = null;
    public TextView altitudeView = null;
    public TextView azimuthView = null;
    public TextView speedView = null;
    public TextView satellitesView = null;
    public TextView systimeView = null;
    public TextView gpstimeView = null;
    public TextView providerView = null;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before onCreate and setContentView so the inflated views pick it up.
        super.setTheme(getThemeStyle(this));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_info);
        // Created before onResume registers any listener, so callbacks and the restart button
        // always find it.
        gpsinfo = new GPSInfo();
        earthView = findViewById(R.id.earth);
        signalsView = findViewById(R.id.signals);
        latitudeView = findViewById(R.id.latitude);
        longitudeView = findViewById(R.id.longitude);
        altitudeView = findViewById(R.id.altitude);
        azimuthView = findViewById(R.id.azimuth);
        speedView = findViewById(R.id.speed);
        satellitesView = findViewById(R.id.satellites);
        systimeView = findViewById(R.id.systime);
        gpstimeView = findViewById(R.id.gpstime);
        providerView = findViewById(R.id.provider);
        findViewById(R.id.restart).setOnClickListener(
            new View.OnClickListener() { @Override public void onClick(View view)
            { gpsinfo.restart(); }
        });

        ImageView imageView = findViewById(R.id.icon);
        // SRC_IN keeps the icon's shape and alpha but paints it white.
        imageView.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        MpfcActivity.setupToolbarLayout(findViewById(R.id.my_toolbar), findViewById(R.id.container),
                  false, findViewById(R.id.restart), getResources());
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        GPS2 gps = GPS2.getInstance(this);
        // Removal happens under GPS2's listenersLock; onResume adds the status listener under
        // statusListenersLock, so both registrations are undone here and callbacks stop while
        // paused.
        synchronized(gps.listenersLock) {
            gps.listeners.remove(this);
        }
        GPS2.getInstance(this).removeStatusListener(this);
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // Registration is paired with onPause so updates only arrive while the screen is visible.
        GPS2 gps = GPS2.getInstance(this);
        gps.addListener(this);
        gps = GPS2.getInstance(this);
        synchronized(gps.statusListenersLock) {
            gps.statusListeners.add(this);
        }
    }

    @Override 
    public final void refreshView()
    {
        runOnUiThread(new Runnable() { @Override public void run() 
        {
            // Without a location the text fields keep their previous values.
            Location location =  gpsinfo.location;
            if(location != null)
            {
                latitudeView.setText(String.format(Locale.getDefault(), "%.10f", location.getLatitude()));
                longitudeView.setText(String.format(Locale.getDefault(), "%.10f", location.getLongitude()));
                altitudeView.setText(String.format(Locale.getDefault(), "%.10f", location.getAltitude()));
                azimuthView.setText(String.format(Locale.getDefault(), "%.7f", location.getBearing()));
                speedView.setText(String.format(Locale.getDefault(), "%.7f", location.getSpeed()));
                long time = location.getTime();
                // Both time fields show the location's timestamp in 12-hour hh:mm:ss form.
                systimeView.setText(DateFormat.format("hh:mm:ss", location.getTime()).toString());
                Date gpsTime = new Date(time);
                gpstimeView.setText(DateFormat.format("hh:mm:ss", gpsTime).toString());
                providerView.setText(location.getProvider());
            }
            if(gpsinfo != null)
            {
                GnssStatus gnssStatus = gpsinfo.gnssStatus;
                // Example: 10 satellites with 7 used in the fix shows "7/10"; a null or empty
                // status leaves the old text.
                if(gnssStatus != null && gnssStatus.getSatelliteCount() > 0)
                {
                    int inUse = 0;
                    for(int i = 0; i < gnssStatus.getSatelliteCount(); ++i)
                    {
                        if(gnssStatus.usedInFix(i))
                            inUse += 1;
                    }
                    satellitesView.setText(String.format(Locale.getDefault(), "%d/%d", inUse, gnssStatus.getSatelliteCount()));
                }
            }
        }});
    }

    @Override 
    public final void updateSatellites(GpsStatus status)
    {
        // The shared list is cleared and refilled, so SignalsView labels always reflect only the
        // latest status.
        Iterator<GpsSatellite> iterator = status.getSatellites().iterator();
        ArrayList<GpsSatellite> satellites = gpsinfo.satellites;
        satellites.clear();
        // keep only satellites with a signal
        while(iterator.hasNext())
        {
            GpsSatellite satellite = iterator.next();
            // Satellites without a positive signal-to-noise value are dropped.
            if(satellite.getSnr() > 0.0F)
                satellites.add(satellite);
        }
        // The sorted order decides which label lands in which slot of SignalsView.
        Collections.sort(satellites, new NotificationComparator(2));
        earthView.setGPSInfo(gpsinfo);
        signalsView.setGPSInfo(gpsinfo);
    }

    @Override 
    public final void updateGnssStatus(GnssStatus status) 
    {
        // Both views redraw through postInvalidate, so this works off the UI thread.
        gpsinfo.gnssStatus = status;
        earthView.setGPSInfo(gpsinfo);
        signalsView.setGPSInfo(gpsinfo);
    }

    /**
     * Fix values arrive from GPS2 and are applied on the UI thread.
     */
    @Override 
    public final void updateFix(int lat, int lon, int alt, int radius, int dir, int speed, int satellites,
            int year, int month, int day, int hour, int minute, int second, boolean fix, float horizontalAccuracy)
    {
        // Arguments are forwarded in a different order than received (lon, lat, satellites, dir,
        // speed, alt, radius, then year to second), and fix and horizontalAccuracy are not passed
        // on. Keep this mapping when changing either signature.
        runOnUiThread(new FixUpdateRunnable(this, lon, lat, satellites, dir, speed, alt, radius, year, month, day, hour, minute, second));
    }

}
