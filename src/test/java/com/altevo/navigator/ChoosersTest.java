/*
 * Robolectric tests that run the first start through FirstStart and then exercise two flows. One
 * drives the colour theme chooser inside the set-up activity and the search engine chooser
 * activity, checking the stored preferences. The other switches the night mode preference between
 * on, off and auto. For auto, the last known place is simulated on the equator where it is local
 * midnight or noon. Each night check also compares the applied mode with the theme style the
 * screens get.
 */
package com.altevo.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.map.MapUser;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The choosers: the app colour theme and the search engine, each stored for the next screens; day, night or automatic mode. */
@RunWith(RobolectricTestRunner.class)
public class ChoosersTest
{
    private final FirstStart start = new FirstStart();

    @After
    public void stop()
    {
        // The server is stopped with no delay after each test, so later tests do not find it still
        // running.
        start.close();
        start.server.stop(0);
    }

    @Test
    public void colourThemeAndSearchEngineChoicesAreStored()
    {
        start.firstStart();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(NavigatorApplication.instance);

        // the set-up's "App colour theme" entry opens the chooser in the set-up screen
        NavigatorInitialSetup setup = Robolectric.buildActivity(NavigatorInitialSetup.class).setup().get();
        Preference entry = new Preference(setup);
        entry.setFragment(NavigatorChooseAppColorTheme.class.getName());
        // The chooser fragment is looked up in the container only after idling, once the pending
        // work has run.
        setup.onPreferenceStartFragment(null, entry);
        FirstStart.idle();
        Fragment chooser = setup.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(chooser instanceof NavigatorChooseAppColorTheme);
        ((RadioGroup) chooser.requireView().findViewById(R.id.app_color_themes_radiogroup)).check(R.id.app_color_theme_white);
        FirstStart.idle();
        assertEquals("NavigatorMaterialThemeDay_white", prefs.getString("day_color_theme_id", ""));

        NavigatorChooseSearchEngine engines = Robolectric.buildActivity(NavigatorChooseSearchEngine.class).setup().get();
        // Back is pressed before any choice to check that the chooser stays open.
        engines.onBackPressed();
        assertFalse(engines.isFinishing());
        ((RadioGroup) engines.findViewById(R.id.search_engines_radiogroup)).check(R.id.search_engine_mpfc);
        engines.findViewById(R.id.okButton).performClick();
        assertTrue(engines.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(engines).getResultCode());
        assertEquals("search_engine_mpfc", prefs.getString(engines.getString(R.string.cfg_current_search_engine), ""));
    }

    @Test
    public void nightModeOnOffAndAutomaticBySunAtTheUsersPlace()
    {
        MapActivity map = MapUser.openMap(start);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(map);
        String key = map.getString(R.string.cfg_night_mode);
        prefs.edit().putString(key, "on").commit();
        FirstStart.idle();
        assertTrue(isNight(map));
        prefs.edit().putString(key, "off").commit();
        FirstStart.idle();
        assertFalse(isNight(map));

        // automatic: at the equator, where it is midnight now, then where it is noon now
        double utcHours = (System.currentTimeMillis() % 86_400_000L) / 3_600_000.0;
        // Local solar time is UTC plus longitude/15 hours, so longitude -utcHours*15 is at
        // midnight; at 06:00 UTC this is -90.
        lastLocation(map, -utcHours * 15);
        prefs.edit().putString(key, "auto").commit();
        FirstStart.idle();
        assertTrue(isNight(map));
        // Writing auto twice would leave the value unchanged, so going through on makes the next
        // auto write a real change after the place moves.
        prefs.edit().putString(key, "on").commit();
        // (12 - utcHours)*15 is where it is noon; at 06:00 UTC this is 90.
        lastLocation(map, (12 - utcHours) * 15);
        prefs.edit().putString(key, "auto").commit();
        FirstStart.idle();
        assertFalse(isNight(map));
    }

    /** The applied mode, and the theme that the screens take. */
    private static boolean isNight(MapActivity map)
    {
        boolean night = MpfcActivity.isNightMode();
        assertEquals("applied " + night, night, MpfcActivity.getThemeStyle(map) == R.style.NavigatorMaterialThemeNight);
        return night;
    }

    /** The last known place, in the location service of each screen that asks (each context has its own). */
    private static void lastLocation(Context context, double longitude)
    {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(0);
        // Wraps any longitude into [-180, 180): for -450, -450 % 360 = -90, +540 = 450, % 360 =
        // 90, -180 = -90.
        location.setLongitude(((longitude % 360) + 540) % 360 - 180);
        location.setTime(System.currentTimeMillis());
        for (Context c : new Context[] {context, MapActivity.instance})
        {
            LocationManager manager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
            // The network provider is enabled before a location is simulated for it.
            shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
            shadowOf(manager).simulateLocation(location);
        }
    }
}
