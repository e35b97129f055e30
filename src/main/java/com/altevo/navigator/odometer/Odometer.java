package com.altevo.navigator.odometer;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.format.Time;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.gps.GPS2;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator.search.NearestResult;
import com.altevo.navigator.search.NearestResults;
import com.altevo.navigator.search.Search;
import com.altevo.navigator_pro_truck.R;

import java.io.File;
import java.util.Vector;

/**
 * Odometer class collects currently driven route length and counts driven distance and
 * similar information the same way as standard car odometer.
 */
public class Odometer implements GPS2.GPSListener, RtgNav.NavigationListener, SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Static access to the class instance.
     */
    public static Odometer instance = null;

    /**
     * Types of odometer counting.
     */
    public enum OdometerType
    {
        ODOMETER_BUSINESS,  // odometer collecting business distance
        ODOMETER_PRIVATE,   // odometer collecting private distance
        ODOMETER_OFF        // odometer not collecting distance
    }

    // current odometer type
    public OdometerType type = OdometerType.ODOMETER_OFF;

    // app preferences
    public final SharedPreferences preferences;

    // repeated (consecutive) journeys separation parameter.
    public int separationSeconds = 300;

    /**
     * Structure holding information about a location/place name.
     */
    static public class LocationName
    {
        /**
         * Single line label of the location.
         */
        public String label;

        /**
         * Multi line label of the location.
         */
        public String multiLineLabel;
          /**
         * A GPS coordinates label
         */
        public String coordinates;
        
    } // class LocationName()

    // last positions for calculating traveled distances.
    public Location lastLocation = null;
    public Location currentLocation = null;
    public Location journeyStartLocation = null;
    public Location journeyEndLocation = null;

    // last reference time
    public long lastUpdateTime = 0;

    /**
     * Elapsed fix time of the current journey in milliseconds, taken from the GPS timestamps of
     * its start and end points. It is 0 while either point is missing.
     */
    public long getJourneyDuration()
    {
        synchronized(lock)
        {
            if ((journeyStartLocation != null) && (journeyEndLocation != null))
                return journeyEndLocation.getTime() - journeyStartLocation.getTime();
            else
                return 0;
        }
    }

    // recent journey histories for the case of repeated navigation to the same target
    public final RecentJourneyData recentJourneys = new RecentJourneyData();

    // total distances of the individual odometers
    public static float businessDistance = 0.0f;
    /**
     * Totals in meters, shared across instances and persisted on every fix that moves.
     */
    public static float privateDistance = 0.0f;

    // journey type assigned to the recorded journeys
    public Journey.JourneyType journeyType = Journey.JourneyType.E_JOURNEY_UNKNOWN;

    // current traveled journey distance
    public float journeyDistance = (float) 0.0;

    // guards the journey state
    public final Object lock = new Object();

    // name of the location where the current journey started
    public LocationName lastLocationName = null;

    // storage of the recorded journeys
    public final OdometerData data;

    // behaviour - start/end journey by real routing, or always collect data
    public boolean behaviourEnabled = false;

    // set when routing
    public boolean navigating = false;
    
    // constructor
    public Odometer(NavigatorApplication application)
    {
        // Set first so the static reference exists for everything the constructor calls.
        instance = this;
        // set as listener for getting information about navigation status
        RtgNav.getInstance().addNavigationListener(this);

        // load settings
        preferences = PreferenceManager.getDefaultSharedPreferences(application.getBaseContext());
        // This runs before data is assigned. That is harmless: any reset it triggers stores a
        // journey only when start and end locations exist, and both are still null here. A stored
        // type of OFF does nothing, since type already starts as OFF.
        loadOdometerType( application, preferences );

        businessDistance = preferences.getFloat(application.getString(R.string.cfg_odo_business), 0.0f);
        privateDistance = preferences.getFloat(application.getString(R.string.cfg_odo_private), 0.0f);
        behaviourEnabled = preferences.getBoolean( application.getString(R.string.cfg_odo_behaviour), false );
        // In seconds. A gap of at least this long between fixes starts a new journey.
        separationSeconds = preferences.getInt( application.getString(R.string.cfg_odo_seconds_to_separate_journeys), 300 );

        preferences.registerOnSharedPreferenceChangeListener(this);
        
        // Journeys are kept in the odometer folder of the installation data directory, created
        // here if absent.
        File directory = new File(application.getInstallation().dataDirectory, "odometer");

        OdometerData d = new OdometerData();
        d.firstIndex = -1;
        d.lastIndex = -1;
        d.directory = directory;
        directory.mkdirs();
        data = d;
    } // constructor

    @Override
    public void onNavigationStateChanged(boolean routing, NavigationStatus.Status status)
    {
        // it is interesting only if we are in some mode where we want to separate journeys by real routing
        if (behaviourEnabled)
        {
            // stopped routing if we are doing this behaviour mode, then store odometer data
            if (navigating && (!routing) )
            {
                synchronized (lock)
                {
                    finishJourney(NavigatorApplication.appContext);
                    // the next fix starts a new journey with a fresh start point and zero distance
                    lastLocation = null;
                }
            }
        }

        // Updated after the check so the check sees the previous state. A journey is finished only
        // on a transition from routing to not routing while behaviour mode is on.
        navigating = routing;
    } // onNavigationStateChanged()

    @Override
    public void onRouteStarted()
    {
    } // onRouteStarted()

    @Override
    public void onRouteStopped()
    {
    } // onRouteStopped()

    @Override
    public void onGpsStatusChanged(int gpsSignalLevel)
    {
    } // onGpsStatusChanged()

    
    public void loadOdometerType(Context context, SharedPreferences preferences)
    {
        OdometerType new_odometer_type = OdometerType.ODOMETER_OFF;
        // The stored value is the enum ordinal as a string, as written by
        // OdometerActivity.setOdometerType. The default "2" is ODOMETER_OFF. A value other than 0
        // to 2 throws here, so the enum order must stay fixed.
        String s = preferences.getString(context.getString(R.string.cfg_odo_type), "2");
        if (s != null)
        {
            new_odometer_type = OdometerType.values()[Integer.parseInt(s)];
        }

        // When the type is unchanged, the running journey is kept.
        if( new_odometer_type == type )
            return;
        // the running journey is stored under the type it was driven under
        finishJourney(context);
        type = new_odometer_type;
        switch (type)
        {
            case ODOMETER_BUSINESS:
                journeyType = Journey.JourneyType.E_JOURNEY_BUSINESS;
                break;
            case ODOMETER_PRIVATE:
                journeyType = Journey.JourneyType.E_JOURNEY_PRIVATE;
                break;
            case ODOMETER_OFF:
                journeyType = Journey.JourneyType.E_JOURNEY_UNKNOWN;
                break;
        }
        // The previous journey was already stored above under its old journey type. The new
        // journey then starts from the current position.
        resetJourney(context); 
    }

    /**
     * Method that computes name of the location for user and nearest important places.
     *
     * @param context - current application context
     * @param location - odometer journey location to find label name for.
     * @return single line, multi line and coordinates labels of the location
     */
    public static LocationName lookupLocationName(Context context, Location location)
    {
        // Degrees times 3,600,000, the same scaling userJourney undoes. 50.5° becomes 181,800,000,
        // and ±180° stays inside int range at 648,000,000. The cast truncates toward zero.
        int latt_micro_degrees = (int)(location.getLatitude() * 60.0 * 60.0 * 1000.0);
        int long_micro_degrees = (int)(location.getLongitude() * 60.0 * 60.0 * 1000.0);

        LocationName location_name = new LocationName();
        location_name.label = formatCoordinates(latt_micro_degrees, long_micro_degrees, false);
        location_name.multiLineLabel = formatCoordinates(latt_micro_degrees, long_micro_degrees, true);
        location_name.coordinates = formatCoordinates(latt_micro_degrees, long_micro_degrees, false);
        // stays set only while no nameless result was skipped
        boolean first_named = true;
        NearestResults result = Search.getInstance().findNearest(latt_micro_degrees, long_micro_degrees);
        Vector<NearestResult> results = null;
        if (result != null)
            results = result.items;
        if (results != null)
        {
            for (NearestResult r : results)
            {
                // An entry with neither name nor description is skipped, and any later named entry
                // then gets the "near" prefix even when close.
                if (r.name.isEmpty() && r.description.isEmpty())
                {
                    first_named = false;
                    continue;
                }
                if( !r.description.isEmpty() )
                {
                    location_name.label = r.name + " (" + r.description + ")";
                    location_name.multiLineLabel = r.name + " (" + r.description + ")";
                }
                else
                {
                    location_name.label = r.name;
                    location_name.multiLineLabel = r.name;
                }
                // A plain name is used only for the first result, and only when its distance is at
                // most 100.
                if (first_named && r.getDistanceMeters() <= 100)
                    return location_name;

                // the place is not close enough or not the first result, so add "near" prefix to the labels
                location_name.label = context.getString(R.string.text_near) + " " + location_name.label;
                location_name.multiLineLabel = context.getString(R.string.text_near) + " " + location_name.multiLineLabel;
                break;
            }
        }
        // otherwise the coordinates labels
        return location_name;
    }

    /**
     * Inputs use the same 1/3,600,000-degree units as lookupLocationName. The replacements turn
     * Location.convert's colons into degree and minute marks, e.g. "50:30:0" becomes 50°30'0".
     */
    public static String formatCoordinates(int latt_micro_degrees, int long_micro_degrees, boolean visual)
    { 
        // format in degree-minute-second format.
        String latt_string = Location.convert((double) latt_micro_degrees / (60.0 * 60 * 1000), Location.FORMAT_SECONDS);
        String long_string = Location.convert((double) long_micro_degrees / (60.0 * 60 * 1000) , Location.FORMAT_SECONDS);
        latt_string = latt_string.replaceFirst(":","\u00B0").replaceFirst(":", "'");
        long_string = long_string.replaceFirst(":","\u00B0").replaceFirst(":", "'");
        latt_string = latt_string + "\"";
        long_string = long_string + "\"";
        if( visual )
            return latt_string + "\n" + long_string;
        else
            return latt_string + "," + long_string;
    }

    /**
     * Stores the totals and the running journey (at shutdown).
     */
    public void save(Context context)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(context.getString(R.string.cfg_odo_business), businessDistance);
        editor.putFloat(context.getString(R.string.cfg_odo_private), privateDistance);
        editor.apply();
        finishJourney(context);
    }

    /**
     * finish the current journey and collect it to the history.
     *
     */
    public void finishJourney(Context context)
    {
        // getJourneyDuration locks the same object again. Java monitors are reentrant, so this
        // does not deadlock.
        synchronized (lock)
        {
            if( ( journeyStartLocation != null ) && ( journeyEndLocation != null ) )
            {
                // Journeys shorter than 30 s of fix time are not stored, but they are still
                // cleared below.
                if (getJourneyDuration() >= 30000) // very short journey < 30 second usually failed
                {
                    // distance between start and end
                    float[] res1 = new float[1];
                    Location.distanceBetween(journeyStartLocation.getLatitude(), journeyStartLocation.getLongitude(),
                            journeyEndLocation.getLatitude(), journeyEndLocation.getLongitude(), res1);
                    // This is the straight-line start-to-end distance, not journeyDistance, so a
                    // round trip ending within 50 m of its start is also dropped.
                    if (res1[0] < 50) // very short journey < 50 meters, usually failed
                    {
                        journeyStartLocation = null;
                        journeyEndLocation = null;
                        return;
                    }

                    LocationName start_location_name = lookupLocationName(context, journeyStartLocation);
                    LocationName end_location_name = lookupLocationName(context, journeyEndLocation);

                    Time start_time = new Time("UTC");
                    Time end_time = new Time("UTC");
                    start_time.set(journeyStartLocation.getTime());
                    end_time.set(journeyEndLocation.getTime());
                    // The distance is stored as whole meters, truncated by the cast.
                    data.addJourney(journeyType, start_time, start_location_name.label, start_location_name.coordinates, 
                            end_time, end_location_name.label, end_location_name.coordinates, (int)journeyDistance);

                    OdometerActivity activity = OdometerActivity.instance;
                    if( activity != null )
                    {
                        HistoryFragment tab = (HistoryFragment)activity
                            .getSupportFragmentManager().findFragmentByTag("android:switcher:2131428931:1");
                        if (tab != null)
                        {
                            tab.getActivity().runOnUiThread(tab.updateViewRunner());
                        }
                    }

                } // if (getJourneyDuration() >= 30000)

                // Cleared whether or not the journey was stored, so the same journey is never
                // added twice.
                journeyStartLocation = null;
                journeyEndLocation = null;
            }
        } // synchronized (lock)
    }

    /**
     * Method that initializes new journey with zero distance and accepting location as start of
     * this new journey.
     */
    public void resetJourney( Context context)
    {
        synchronized (lock)
        {
            // The running journey is stored before its state is wiped.
            finishJourney(context);

            // These are copies, so later changes to currentLocation do not move the new journey's
            // start or end. With no current fix both stay null and finishJourney records nothing
            // until they are set again.
            journeyStartLocation = currentLocation != null ? new Location(currentLocation) : null;
            journeyEndLocation = currentLocation != null ? new Location(currentLocation) : null;
            journeyDistance = (float) 0.0;
            lastLocationName = null;
            recentJourneys.items.clear();
            OdometerActivity activity = OdometerActivity.instance;
            if( activity != null )
                activity.updateOdometerDisplay(
                        activity.getResources().getString(R.string.text_unknown), 0.0f, 0);
        } // synchronized (lock)
    }

    /**
     * Records a new position fix and updates the odometers and the current journey.
     */
    private void userJourney(int lat, int lon, int speed, int second, int year, int month, int monthDay, int hour, int minute)
    {
        Context context = NavigatorApplication.appContext;
        synchronized (lock)
        {
            Time time = new Time("UTC");
            currentLocation = new Location("");
            // Input units are 1/3,600,000 degree, the inverse of lookupLocationName's scaling.
            double latt = lat / 3600000.0;
            double lng = lon / 3600000.0;
            currentLocation.setLatitude(latt);
            currentLocation.setLongitude(lng);
            currentLocation.setSpeed(speed);
            // Time.set takes a 0-based month, while the month passed in is treated as 1-based. The
            // fix time is interpreted as UTC.
            time.set(second, minute, hour, monthDay, month - 1, year); // month is 0 - based
            currentLocation.setTime(time.toMillis(false));

            // This is stamped before the zero-distance return, so a stationary fix still postpones
            // the fix-lost journey reset.
            lastUpdateTime = System.currentTimeMillis();

            if( lastLocation != null ) // have last location, skip the problems of the first odometer start
            {
                float[] res = new float[1];
                Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(),
                                                currentLocation.getLatitude(), currentLocation.getLongitude(), res);
                // For an identical position nothing else changes: lastLocation and the journey end
                // stay at the earlier fix.
                if (res[0] == 0.0f)
                    return;

                // Only the active type's total grows.
                if (type == OdometerType.ODOMETER_BUSINESS)
                {
                    businessDistance += res[0];
                }
                else if (type == OdometerType.ODOMETER_PRIVATE)
                {
                    privateDistance += res[0];
                }

                // Written on every moving fix. apply() stores asynchronously, so this callback
                // does not wait on disk.
                SharedPreferences.Editor sp_editor = preferences.edit();
                sp_editor.putFloat(context.getString(R.string.cfg_odo_business), businessDistance);
                sp_editor.putFloat(context.getString(R.string.cfg_odo_private), privateDistance);
                sp_editor.apply();

                long time_diff = currentLocation.getTime() - lastLocation.getTime();
                // When a new journey starts, this fix's step counts toward the totals but not
                // toward the new journey's distance, because resetJourney zeroes it and uses this
                // fix as the start. With separationSeconds at 300 the gap threshold is 300,000 ms.
                if( recentJourneys.matchesRecentJourney(currentLocation.getTime(), currentLocation.getLatitude(), currentLocation.getLongitude(), res[0]) 
                        || (time_diff >= separationSeconds * 1000L) ) // a recent journey point or a long gap starts a new journey
                {
                    resetJourney(context);
                    lastLocationName = lookupLocationName(context, currentLocation); // we should get new start address
                }
                else
                {
                    journeyDistance += res[0];
                    journeyEndLocation = new Location(currentLocation);
                }
            }
            else // first measurement
            {
                // On the first fix only the start is set. journeyEndLocation stays null until the
                // next moving fix, so a journey needs at least two moving fixes to be recorded.
                lastLocationName = lookupLocationName(context, currentLocation);
                journeyDistance = (float)0.0;
                journeyStartLocation = new Location(currentLocation);
            }
            // Stored as a copy so the next fix measures from this one.
            lastLocation = new Location(currentLocation);

            OdometerActivity activity = OdometerActivity.instance;
            if( activity != null )
            {
                String location_label = lastLocationName != null && lastLocationName.multiLineLabel != null ? 
                    lastLocationName.multiLineLabel :
                    activity.getResources().getString(R.string.text_unknown);

                OdometersFragment tab0 = (OdometersFragment)activity.getSupportFragmentManager().findFragmentByTag("android:switcher:2131428931:0");
                if (tab0 != null)
                    tab0.updateOdometers( businessDistance, privateDistance );

                // Elapsed time is shown only when the fix is later than the journey start;
                // otherwise 0 is shown.
                if( journeyStartLocation != null && currentLocation.getTime() > journeyStartLocation.getTime() )
                    activity.updateOdometerDisplay(location_label, journeyDistance, currentLocation.getTime() - journeyStartLocation.getTime());
                else
                    activity.updateOdometerDisplay(location_label, journeyDistance, 0); 
            }
        } // synchronized (lock)
    } // userJourney()

    /**
     * react on lost gps fix: starts a new journey if no position came for the separation time.
     *
     */
    @Override
    public void onGpsFixLost()
    {
        // in the behaviour mode distances are collected only while navigating
        if ((behaviourEnabled) && (!navigating))
            return;
    
        synchronized(lock)
        {
            // 0 means no fix since the last such reset, so the reset fires at most once per
            // outage.
            if (lastUpdateTime > 0)
                if ((System.currentTimeMillis() - lastUpdateTime) >= (separationSeconds * 1000L))
                {
                    // Cleared first so that resetJourney starts the new journey with no start or
                    // end point.
                    currentLocation = null;
                    resetJourney(NavigatorApplication.appContext);
                    // lastLocation is kept, so the first fix after the outage is measured from the
                    // last position before it.
                    lastUpdateTime = 0;
                }
        }
    } // onGpsFixLost()

    /**
     * react on gained gps fix.
     *
     */
    @Override
    public void onGpsFixGained()
    {
    }

    @Override
    public void onGpsDisabled()
    {
    }

    /**
     * react on new position
     *
     * @param fix true if fix, false if not
     */
    @Override
    public void onPositionUpdate(int lat, int lon, int alt, int radius,
                                    int dir, int speed, int sattelites_count,
                                    int year, int month, int day, int hour, int minute, int second,
                                    boolean fix, float horizontal_accuracy)
    {
        // Nothing is counted while the odometer is off, not even the fix-lost timeout.
        if (type == OdometerType.ODOMETER_OFF)
            return;
        // in the behaviour mode distances are collected only while navigating
        if ((behaviourEnabled) && (!navigating))
            return;
        // An update without a fix is treated as a possible fix loss.
        if( fix )
            userJourney( lat,  lon,  speed,  second,  year,  month,  day,  hour,  minute);
        else
        {
            // reset journey if fix lost so long time.
            onGpsFixLost();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
    {
        Context c = NavigatorApplication.appContext;

        // A null key reloads every setting watched here.
        if( ( key == null ) || ( key.equals(c.getString(R.string.cfg_odo_type )) ) )
        {
            loadOdometerType( c, preferences );
        }

        if( ( key == null ) || ( key.equals(c.getString(R.string.cfg_odo_behaviour )) ) )
        {
            behaviourEnabled = preferences.getBoolean( c.getString(R.string.cfg_odo_behaviour), false );
        }

    }
} // class Odometer
