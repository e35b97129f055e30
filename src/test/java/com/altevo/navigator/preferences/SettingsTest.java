/*
 * Drives the settings screen through Robolectric as a user reaches it from the map. openSettings
 * clicks the map's settings button, checks the recorded start-for-result intent, and builds the
 * SettingsActivity from that intent. header finds a top-level preference by its title on the
 * HeaderFragment held in R.id.settings. Both helpers are public and static, and other test classes
 * reuse them to reach deeper screens. Each test gets its own FirstStart, which the @After method
 * closes before stopping its server.
 */
package com.altevo.navigator.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.altevo.navigator.Core;
import com.altevo.navigator.FirstStart;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The settings screen as the user reaches it from the menu: its headers, and a changed setting reaching the engine. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
    /**
     * JUnit 4 creates a new instance for each test method, so each test gets its own start and no
     * test sees another's.
     */
    private final FirstStart start = new FirstStart();

    @After
    public void stop()
    {
        // Runs after every test, including a failing one; the start is closed first and its server
        // stopped afterwards with a delay of zero.
        start.close();
        start.server.stop(0);
    }

    /** The menu's settings button, as MapActivity starts it (request 6). */
    public static SettingsActivity openSettings(MapActivity activity)
    {
        activity.findViewById(R.id.menu_settings).performClick();
        FirstStart.idle();
        // The click only records the start in the activity's shadow and launches nothing, so the
        // test takes the recorded intent and builds the activity itself below.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(6, started.requestCode);
        // setup() takes the activity through create, start, resume and visible, so the returned
        // screen has its fragments attached.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        FirstStart.idle();
        return settings;
    }

    /**
     * Scans only the top level of the header screen and returns the first preference whose title
     * matches. contentEquals is used because getTitle returns a CharSequence rather than a String.
     * A missing title fails the test instead of returning null.
     */
    public static Preference header(SettingsActivity settings, String title)
    {
        // Assumes the HeaderFragment is still the fragment in R.id.settings; if a sub-screen is
        // showing, this cast throws.
        PreferenceScreen screen = ((HeaderFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings)).getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++)
            if (title.contentEquals(screen.getPreference(i).getTitle()))
                return screen.getPreference(i);
        throw new AssertionError("no header " + title);
    }

    @Test
    public void eachHeaderOpensItsScreenAndBackReturnsToTheHeaders()
    {
        SettingsActivity settings = openSettings(start.firstStart());
        PreferenceScreen screen = ((HeaderFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings)).getPreferenceScreen();
        // a new user is not at the internal testing level: its header is hidden
        assertFalse(screen.findPreference(settings.getString(R.string.pref_testing_header)).isVisible());
        int opened = 0;
        for (int i = 0; i < screen.getPreferenceCount(); i++)
        {
            Preference pref = screen.getPreference(i);
            // Headers without a fragment, and hidden ones such as the testing header, are skipped
            // and do not count.
            if (pref.getFragment() == null || !pref.isVisible())
                continue;
            pref.performClick();
            FirstStart.idle();
            // A header can open a dialog instead of replacing the container, so a DialogFragment
            // found among the fragments takes the place of whatever sits in R.id.settings.
            Fragment shown = settings.getSupportFragmentManager().findFragmentById(R.id.settings);
            for (Fragment f : settings.getSupportFragmentManager().getFragments())
                if (f instanceof DialogFragment)
                    shown = f;
            assertNotNull(pref.getTitle().toString(), shown);
            assertEquals(pref.getTitle().toString(), pref.getFragment(), shown.getClass().getName());
            assertEquals(pref.getTitle().toString(), settings.titleView.getText().toString());
            // A dialog is closed with dismiss; a full screen is left through up navigation, which
            // must report that it handled the event.
            if (shown instanceof DialogFragment)
                ((DialogFragment) shown).dismiss();
            else
                assertTrue(settings.onSupportNavigateUp());
            FirstStart.idle();
            // The headers must be showing again before the next iteration, because the next click
            // is made on the header screen.
            assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.settings) instanceof HeaderFragment);
            opened++;
        }
        assertEquals(12, opened);
    }

    @Test
    public void aChangedNavigationSettingReachesTheEngine()
    {
        SettingsActivity settings = openSettings(start.firstStart());
        String key = settings.getString(R.string.cfg_nav_autozoom);
        assertTrue(Core.getBooleanProperty(key, false));
        header(settings, "Navigation").performClick();
        FirstStart.idle();
        PreferenceFragmentCompat navigation = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        CheckBoxPreference autozoom = navigation.findPreference(key);
        autozoom.performClick();
        FirstStart.idle();
        assertFalse(autozoom.isChecked());
        assertFalse(Core.getBooleanProperty(key, true));
    }
}
