/*
 * Runs two start-up scenarios over FirstStart, whose steps list records each screen and dialog it
 * answered. The first checks that a new user passes the initial set-up and permission screens and
 * ends on the MENU screen. From there the map button switches to MAP and the menu key switches
 * back. The second closes the first start and restarts with the same data, expecting
 * initialization with nothing answered at all.
 */
package com.altevo.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.map.MapFragment;
import com.altevo.navigator.map.MenuFragment;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The program's start: a new user goes through the first-run set-up to the menu and the map; a second start asks nothing. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    private final FirstStart start = new FirstStart();

    @After
    public void stop()
    {
        start.close();
        start.server.stop(0);
    }

    @Test
    public void firstStartEndsOnTheMenuFromWhichTheMapOpensAndTheMenuKeyReturns()
    {
        MapActivity activity = start.firstStart();
        // Including the steps in the message shows what start-up did open when a check fails.
        assertTrue(start.steps.toString(), start.steps.contains(NavigatorInitialSetup.class.getName()));
        assertTrue(start.steps.toString(), start.steps.contains(NavigatorPermissions.class.getName()));
        assertEquals("MENU", MapActivity.fragmentsManager.getCurrentScreen());
        assertTrue(MapActivity.fragmentsManager.findFragment("MENU") instanceof MenuFragment);

        // MapActivity.fragmentsManager is static, so the screen name is read without going through
        // the activity.
        activity.findViewById(R.id.menu_map).performClick();
        FirstStart.idle();
        assertEquals("MAP", MapActivity.fragmentsManager.getCurrentScreen());
        assertTrue(MapActivity.fragmentsManager.findFragment("MAP") instanceof MapFragment);

        // The key event goes straight to onKeyDown rather than through window dispatch.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        FirstStart.idle();
        assertEquals("MENU", MapActivity.fragmentsManager.getCurrentScreen());
    }

    @Test
    public void secondStartWithTheSameDataAsksNothing()
    {
        start.firstStart();
        start.close();
        // The list is cleared so the emptiness check below refers to the restart alone.
        start.steps.clear();
        start.restart();
        assertTrue(NavigatorApplication.instance.initialized);
        assertFalse(start.steps.toString(), start.steps.contains(NavigatorInitialSetup.class.getName()));
        // An empty list means no screen, permission request, data choice or dialog was answered,
        // which is stricter than the set-up check above.
        assertTrue(start.steps.toString(), start.steps.isEmpty());
    }
}
