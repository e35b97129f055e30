package com.altevo.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The set-up's choosers: the app colour theme and the search engine, each stored for the next screens. */
@RunWith(RobolectricTestRunner.class)
public class ChoosersTest
{
    private final FirstStart start = new FirstStart();

    @After
    public void stop()
    {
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
        setup.onPreferenceStartFragment(null, entry);
        FirstStart.idle();
        Fragment chooser = setup.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(chooser instanceof NavigatorChooseAppColorTheme);
        ((RadioGroup) chooser.requireView().findViewById(R.id.app_color_themes_radiogroup)).check(R.id.app_color_theme_white);
        FirstStart.idle();
        assertEquals("NavigatorMaterialThemeDay_white", prefs.getString("day_color_theme_id", ""));

        NavigatorChooseSearchEngine engines = Robolectric.buildActivity(NavigatorChooseSearchEngine.class).setup().get();
        engines.onBackPressed();
        assertFalse(engines.isFinishing());
        ((RadioGroup) engines.findViewById(R.id.search_engines_radiogroup)).check(R.id.search_engine_mpfc);
        engines.findViewById(R.id.okButton).performClick();
        assertTrue(engines.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(engines).getResultCode());
        assertEquals("search_engine_mpfc", prefs.getString(engines.getString(R.string.cfg_current_search_engine), ""));
    }
}
