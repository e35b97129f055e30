/*
 * Covers two things the launcher starts, both built on FirstStart and its steps list. The first
 * test starts the program three times. The first start must show the what's-new screen and a plain
 * restart must not. A restart after the confirmed version is reset to "0" must show it again and
 * store whats_new_version as confirmed. The second test adds a favourite through MyPlacesActivity
 * and checks that it became the only dynamic shortcut. It then launches MapActivity with that
 * shortcut's intent and waits until RtgNav holds a destination near the favourite's coordinates.
 */
package com.altevo.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import androidx.preference.PreferenceManager;

import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.map.MapUser;
import com.altevo.navigator.myplaces.MyPlacesActivity;
import com.altevo.navigator.whatsnew.NavigatorWhatsNew;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** What the launcher starts: the what's-new screen once per version, and the shortcuts to the user's places. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest
{
    private final FirstStart start = new FirstStart();
    /**
     * This is an extra activity the test opened; stop() destroys it if a test ends before doing so
     * itself.
     */
    private ActivityController<?> other;

    @After
    public void stop()
    {
        if (other != null)
            other.pause().stop().destroy();
        start.close();
        start.server.stop(0);
    }

    @Test
    public void whatsNewShowsAgainOnlyAfterAnUpdate()
    {
        start.firstStart();
        // The steps list names every screen and dialog that start-up opened, which makes the
        // failure message readable.
        assertTrue(start.steps.toString(), start.steps.contains(NavigatorWhatsNew.class.getName()));
        start.close();
        // The list is cleared so the check after the restart sees only what the second start
        // opened.
        start.steps.clear();
        start.restart();
        assertFalse(start.steps.toString(), start.steps.contains(NavigatorWhatsNew.class.getName()));
        start.close();

        // an update: the new version starts in a new process, with the settings of the version before
        NavigatorApplication app = NavigatorApplication.instance;
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.cfg_app_whats_new_page_confirmed_version), "0").commit();
        // restart() resets only appRunning and initialized. Clearing the cached installation
        // together with the preference stands for the fresh process of the new version.
        app.installation = null;
        start.restart();
        assertTrue(start.steps.toString(), start.steps.contains(NavigatorWhatsNew.class.getName()));
        // Confirming the screen writes the current whats_new_version over the "0" set above.
        assertEquals(app.getString(R.string.whats_new_version), PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getString(R.string.cfg_app_whats_new_page_confirmed_version), ""));
    }

    @Test
    public void shortcutOfAFavouriteNavigatesToIt()
    {
        MapActivity map = start.firstStart();
        MapUser.leaveNoRoute();
        // This gives lat = 48 × 3600000 + 540000 = 173340000 and lon = 17 × 3600000 + 360000 =
        // 61560000; the check at the end allows 40 units either way.
        int lat = 48 * 3600000 + 540000, lon = 17 * 3600000 + 360000;
        MyPlacesActivity.launchAddFavourite(map, "Depot", lon, lat, 0);
        // launchAddFavourite only requests MyPlacesActivity, so the test takes the started intent
        // and runs that activity itself.
        Intent places = shadowOf(map).getNextStartedActivityForResult().intent;
        other = Robolectric.buildActivity(MyPlacesActivity.class, places).setup();
        FirstStart.idle();
        // The places activity is closed before the shortcuts are read.
        other.pause().stop().destroy();
        other = null;

        List<ShortcutInfo> shortcuts = map.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals(1, shortcuts.size());
        assertEquals("Depot", shortcuts.get(0).getShortLabel().toString());
        // The first map activity is closed so the shortcut's intent starts a new one, as a tap on
        // the launcher shortcut would.
        start.close();
        other = Robolectric.buildActivity(MapActivity.class, shortcuts.get(0).getIntent()).setup();
        // answerDialog confirms any question the new start asks while the test waits for the
        // destination.
        MapUser.waitFor("the shortcut's destination", () -> {
            start.answerDialog();
            return RtgNav.getInstance().hasDestination();
        });
        // The favourite is expected as the last routing point, the destination.
        RoutingPoint[] points = RtgNav.getInstance().getRoutingPoints();
        assertEquals(lat, points[points.length - 1].lat, 40);
        assertEquals(lon, points[points.length - 1].lon, 40);
        MapUser.leaveNoRoute();
    }
}
