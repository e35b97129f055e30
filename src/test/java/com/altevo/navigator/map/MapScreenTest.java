/*
 * Exercises the map screen under Robolectric by feeding it synthetic touch and key events,
 * simulated GPS fixes and preference changes, then asserting on static map state (MapViewCache's
 * centre and zoom, MapModeManager's mode, the flags of MapFragment and HUD) and on the dialogs,
 * toasts and intents the screen produces. The touch helper builds the multi-finger MotionEvents
 * from which the drag, double-tap, pinch, long-press and measuring gestures are assembled.
 * holdMap, choices and choose drive the navigation-actions dialog by its visible texts, and
 * setUpSlot reassigns a toolbar slot by a held press. Tests that need navigation go through
 * navigate, which leaves the map in the driver's view. Because these statics outlive a test,
 * newProcess resets them before each one and stop clears the route and shuts the fixture down
 * after it.
 */
package com.altevo.navigator.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ListAdapter;

import androidx.preference.PreferenceManager;

import com.altevo.navigator.Core;
import com.altevo.navigator.FirstStart;
import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.SoundsPlayer;
import com.altevo.navigator.billing.purchases.PurchasableItem;
import com.altevo.navigator.billing.purchases.PurchasedItem;
import com.altevo.navigator.engine.EngineCore;
import com.altevo.navigator.gps.Fixes;
import com.altevo.navigator.gps.GPS2;
import com.altevo.navigator.linkeditor.LinkParamsEditor;
import com.altevo.navigator.myplaces.MyPlacesActivity;
import com.altevo.navigator.myplaces.SearchableDraggableItem;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator.search.NearestActivity;
import com.altevo.navigator.utils.SingleChoiceIcoDlg;
import com.altevo.navigator.vehiclesmanager.VehiclesProfile;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main map screen: browsing the map, its mode button, toolbar actions and the navigation-actions dialog. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest
{
    /**
     * A new fixture for each test, since JUnit creates a fresh instance of the class for every
     * test method.
     */
    private final FirstStart start = new FirstStart();

    @Before
    public void newProcess()
    {
        // each test's app is a new process: the singletons of an earlier test's app are not its own
        GPS2.instance = null;
        // A mode manager left by an earlier test is released from Core and removed from RtgNav's
        // navigation listeners before the field is nulled; nulling alone would leave it registered
        // with the RtgNav instance this test goes on using.
        if (MapModeManager.instance != null)
        {
            Core.release(MapModeManager.instance);
            RtgNav.getInstance().removeNavigationListener(MapModeManager.instance);
        }
        MapModeManager.instance = null;
        // The fragments manager, the fullscreen, HUD and mute flags and the theme statics go back
        // to their start values, so a test that changed them cannot change how the next test's
        // activity is built.
        MapActivity.fragmentsManager = null;
        MapFragment.fullscreen = false;
        HUD.hudShown = false;
        SoundsPlayer.volumeMuted = false;
        MpfcActivity.currentUiMode = 0;
        MpfcActivity.lastThemeName = "";
        MpfcActivity.themeChangePending = false;
    }

    @After
    public void stop()
    {
        // The route is cleared while the app still holds it, before the fixture is closed and its
        // server stopped.
        MapUser.leaveNoRoute();
        start.close();
        start.server.stop(0);
    }

    /**
     * Builds one MotionEvent that carries every finger given, dispatches it to the view and
     * recycles it. Finger i gets pointer id i at pointer index i, so in a pinch the second finger
     * is index 1. That is the index the tests shift into ACTION_POINTER_DOWN and ACTION_POINTER_UP
     * with ACTION_POINTER_INDEX_SHIFT. Callers pass the same down time for every event of one
     * gesture, while time advances.
     */
    private static void touch(View view, long down, long time, int action, float[]... fingers)
    {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers.length];
        for (int i = 0; i < fingers.length; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = fingers[i][0];
            coords[i].y = fingers[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The trailing arguments are meta state, button state, x and y precision, device id, edge
        // flags, source and flags; only the two precisions are nonzero, at 1.
        MotionEvent event = MotionEvent.obtain(down, time, action, fingers.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to MotionEvent's pool right after dispatch; nothing in the tests
        // keeps a reference to it.
        event.recycle();
    }

    @Test
    public void dragDoubleTapPinchZoomBarAndKeysMoveAndZoomTheMap()
    {
        MapActivity activity = MapUser.openMap(start);
        MapFragment fragment = MapUser.mapFragment();
        View map = fragment.mapView;

        // drag the map to the right: the centre goes west
        int lon = MapViewCache.lon, lat = MapViewCache.lat;
        // All four events share the down time t; the finger moves 100 px to the right in two 50 px
        // steps over 60 ms, as one gesture.
        long t = SystemClock.uptimeMillis();
        touch(map, t, t, MotionEvent.ACTION_DOWN, new float[] {100, 200});
        touch(map, t, t + 20, MotionEvent.ACTION_MOVE, new float[] {150, 200});
        touch(map, t, t + 40, MotionEvent.ACTION_MOVE, new float[] {200, 200});
        touch(map, t, t + 60, MotionEvent.ACTION_UP, new float[] {200, 200});
        FirstStart.idle();
        // Dragging the content to the right brings the area to the west into view, so the centre's
        // longitude drops; the purely horizontal drag must leave the latitude within 3 units.
        assertTrue(MapViewCache.lon < lon);
        assertEquals(lat, MapViewCache.lat, 3);
        // A drag is not a tap, so the tap toolbar stays gone.
        assertEquals(View.GONE, fragment.toolbar.getVisibility());

        // double tap: the map zooms in to half the distance, the zoom bar shows and no toolbar
        int zoom = MapViewCache.zoom;
        // The second down comes 150 ms after the first, inside Android's default double-tap
        // timeout, so the two taps read as one double tap.
        t = SystemClock.uptimeMillis();
        touch(map, t, t, MotionEvent.ACTION_DOWN, new float[] {150, 150});
        touch(map, t, t + 50, MotionEvent.ACTION_UP, new float[] {150, 150});
        touch(map, t + 150, t + 150, MotionEvent.ACTION_DOWN, new float[] {150, 150});
        touch(map, t + 150, t + 200, MotionEvent.ACTION_UP, new float[] {150, 150});
        FirstStart.idle();
        // For example, a zoom of 1000 before must be between 499 and 501 after; the delta of 1
        // allows for rounding of the halved value.
        assertEquals(zoom / 2, MapViewCache.zoom, 1);
        assertEquals(View.VISIBLE, fragment.zoomBar.getVisibility());

        // pinch: two fingers spread apart zoom in
        zoom = MapViewCache.zoom;
        t = SystemClock.uptimeMillis();
        touch(map, t, t, MotionEvent.ACTION_DOWN, new float[] {150, 150});
        // The second finger lands 100 px below the first, at y 150 and 250; index 1 in the action
        // marks it as the pointer going down.
        touch(map, t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[] {150, 150}, new float[] {150, 250});
        // Each of the ten moves pushes both fingers 15 px further out. At i = 10 they sit at y 0
        // and 400, 400 px apart or four times the starting gap, and the pointer-up and up events
        // reuse those end positions.
        for (int i = 1; i <= 10; i++)
            touch(map, t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, new float[] {150, 150 - 15 * i}, new float[] {150, 250 + 15 * i});
        touch(map, t, t + 240, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[] {150, 0}, new float[] {150, 400});
        touch(map, t, t + 250, MotionEvent.ACTION_UP, new float[] {150, 0});
        FirstStart.idle();
        // The zoom must end below 70% of its earlier value; the message prints both values if it
        // does not.
        assertTrue(MapViewCache.zoom + " < " + zoom, MapViewCache.zoom < zoom * 0.7);

        // the zoom bar dragged to its top zooms in furthest (the bar ignores the first step of a drag)
        zoom = MapViewCache.zoom;
        VerticalZoomBar bar = fragment.zoomBar;
        for (int i = 1; i <= 4; i++)
            bar.setProgress(bar.getMax() * i / 4);
        assertTrue(MapViewCache.zoom < zoom);
        // Progress 0, the top of the bar, must give exactly Map.MAX_ZOOM.
        bar.setProgress(0);
        assertEquals(Map.MAX_ZOOM, MapViewCache.zoom);

        // keys: the D-pad scrolls a quarter of the view, + and - zoom
        lon = MapViewCache.lon;
        // Keys go straight to the activity's onKeyDown: D-pad right must move the centre east and
        // D-pad up must move it north.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(MapViewCache.lon > lon);
        lat = MapViewCache.lat;
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(MapViewCache.lat > lat);
        zoom = MapViewCache.zoom;
        activity.onKeyDown(KeyEvent.KEYCODE_NUMPAD_ADD, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_NUMPAD_ADD));
        // For example, from zoom 1000 the add key must give Math.round(1000 * 0.8f) = 800.
        assertEquals(Math.round(zoom * 0.8f), MapViewCache.zoom);
        // Subtract must undo the step to within 1, so 800 has to come back to 999 to 1001.
        activity.onKeyDown(KeyEvent.KEYCODE_NUMPAD_SUBTRACT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_NUMPAD_SUBTRACT));
        assertEquals(zoom, MapViewCache.zoom, 1);
    }

    /**
     * A tap at view pixel (1, 1): down and up 50 ms apart under one down time, followed by
     * FirstStart.idle() before the caller asserts.
     */
    private static void press(View view)
    {
        long t = SystemClock.uptimeMillis();
        touch(view, t, t, MotionEvent.ACTION_DOWN, new float[] {1, 1});
        touch(view, t, t + 50, MotionEvent.ACTION_UP, new float[] {1, 1});
        FirstStart.idle();
    }

    @Test
    public void modeButtonCyclesCentreRotateAndTheNavigationViewsAndAsksForCalibrationOrGps()
    {
        MapActivity activity = MapUser.openMap(start);
        MapFragment fragment = MapUser.mapFragment();
        MapModeManager modes = MapModeManager.getInstance();
        View button = fragment.modeButton;
        // The map-compass preference is committed, which writes it synchronously, before the first
        // press.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(activity.getString(R.string.cfg_map_compass), true).commit();
        FirstStart.idle();

        // no GPS: the button asks to switch it on
        LocationManager locations = GPS2.getInstance(activity).locationManager; // the one the button asks
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Turning off the network provider as well leaves no location provider enabled.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // the map opens centred on the position, north up (the mode manager is told of the core started before it)
        MapUser.waitFor("centre", () -> modes.mode == MapModeManager.Mode.MODE_CENTER);
        // Robolectric's drawable shadow records the resource id a drawable was created from, so
        // the button's icon is checked by that id.
        assertEquals(R.drawable.ic_gps_north_fixed_white_24dp, shadowOf(fragment.modeButton.getDrawable()).getCreatedFromResId());
        press(button);
        assertEquals(MapModeManager.Mode.MODE_CENTER, modes.mode);
        // The press keeps centre mode and shows the activity's managed dialog with id 20 instead;
        // it is dismissed so it does not stay up over the later presses.
        assertEquals(Integer.valueOf(20), shadowOf(activity).getLastShownDialogId());
        activity.dismissDialog(20);

        // A fix gives the app a position, so the next press advances the mode instead of asking
        // for GPS.
        Fixes.fix(50.08, 14.42, 200, System.currentTimeMillis());
        press(button);
        MapUser.waitFor("centre and rotate", () -> modes.mode == MapModeManager.Mode.MODE_CENTER_ROTATE);
        // Centre-and-rotate sets the static CompassIndicator.visible, keeps the map centred and
        // shows the fragment's compass view.
        assertTrue(CompassIndicator.visible && modes.centered);
        assertEquals(View.VISIBLE, fragment.compassIndicator.getVisibility());
        // A further press returns to plain centre mode, so outside navigation these two presses
        // form a round trip.
        press(button);
        MapUser.waitFor("centre", () -> modes.mode == MapModeManager.Mode.MODE_CENTER);

        // a compass that turns the map but is not calibrated: the toast asks to calibrate it and the mode stays
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
        // Both the compass system feature and the compass-sensor preference are set, so the press
        // tries to turn the map by the sensor.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(activity.getString(R.string.cfg_map_compass_sensor), true).commit();
        press(button);
        // The toast only has to start with msg_compass_calibration, so text appended after it is
        // allowed.
        MapUser.waitFor("the calibration toast", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.msg_compass_calibration)));
        assertEquals(MapModeManager.Mode.MODE_CENTER, modes.mode);

        // navigating: driver view, local map, route overview, driver view
        navigate(activity, fragment);
        // After navigate the mode is the driver view, and each press must reach the next mode of
        // this array in order; the last entry closes the cycle on the driver view.
        for (MapModeManager.Mode next : new MapModeManager.Mode[] {MapModeManager.Mode.MODE_NAV_LOCAL_MAP,
                MapModeManager.Mode.MODE_NAV_ROUTE_OVERVIEW, MapModeManager.Mode.MODE_NAV_DRIVER_VIEW})
        {
            press(button);
            // Each step is polled rather than read once, naming the awaited mode if it never
            // comes.
            MapUser.waitFor(next.name(), () -> MapModeManager.getInstance().mode == next);
        }
    }

    /** A press held on the map opens the navigation-actions dialog; returns its list of choices. */
    private static androidx.appcompat.app.AlertDialog holdMap(MapFragment fragment)
    {
        // The finger goes down at (160, 200), and the main looper's clock is moved 50 ms past the
        // long-press timeout so the long press fires while the finger is still down.
        long t = SystemClock.uptimeMillis();
        touch(fragment.mapView, t, t, MotionEvent.ACTION_DOWN, new float[] {160, 200});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        // The up event keeps the gesture's down time t but carries the uptime after the wait.
        touch(fragment.mapView, t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, new float[] {160, 200});
        FirstStart.idle();
        // The held press must open an androidx AlertDialog; any other dialog class fails this
        // cast.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A held press is not a tap, so the tap toolbar must be gone.
        assertEquals(View.GONE, fragment.toolbar.getVisibility());
        return dialog;
    }

    /**
     * Reads a list dialog's entries as the toString of each adapter item. Works for both
     * android.app and androidx AlertDialogs, since android.app.Dialog itself has no getListView;
     * any other dialog class fails the androidx cast.
     */
    private static List<String> choices(android.app.Dialog dialog)
    {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = (dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getListView()
                : ((androidx.appcompat.app.AlertDialog) dialog).getListView()).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            texts.add(adapter.getItem(i).toString());
        return texts;
    }

    /**
     * Clicks the entry whose text equals choice exactly, at its index; a missing text fails with
     * the whole list in the message instead of clicking index -1.
     */
    private static void choose(androidx.appcompat.app.AlertDialog dialog, String choice)
    {
        int i = choices(dialog).indexOf(choice);
        assertTrue(choice + " in " + choices(dialog), i >= 0);
        dialog.getListView().performItemClick(null, i, i);
        FirstStart.idle();
    }

    @Test
    public void navigationActionsDialogOffersAndDoesItsActionsWhenIdleAndWhileNavigating()
    {
        MapActivity activity = MapUser.openMap(start);
        MapFragment fragment = MapUser.mapFragment();
        RtgNav nav = RtgNav.getInstance();

        // idle: dehighlight, fullscreen, map scale, POI types
        nav.highlights.add(3);
        // One highlight is added first, so there is something for dehighlight to clear.
        androidx.appcompat.app.AlertDialog dialog = holdMap(fragment);
        // When idle the list must be exactly these four entries, in this order.
        assertEquals(Arrays.asList(activity.getString(R.string.dehighlight), activity.getString(R.string.fullscreen_on),
                activity.getString(R.string.pref_scale), activity.getString(R.string.pref_poitypes)), choices(dialog));
        choose(dialog, activity.getString(R.string.dehighlight));
        assertTrue(nav.highlights.isEmpty());

        choose(holdMap(fragment), activity.getString(R.string.pref_scale));
        // The scale choice adds a dialog fragment tagged MapScaleDialogFragment; it is dismissed
        // and idled away so the next held press opens the actions dialog again.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("MapScaleDialogFragment").isAdded());
        ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MapScaleDialogFragment")).dismiss();
        FirstStart.idle();

        choose(holdMap(fragment), activity.getString(R.string.pref_poitypes));
        // The POI-types choice shows a DisabledPoisDlg, dismissed the same way.
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.altevo.navigator.preferences.DisabledPoisDlg);
        ShadowDialog.getLatestDialog().dismiss();
        FirstStart.idle();

        // navigating (the screen kept on as set): stop, detour, sound, nearest-POI panel
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(activity.getString(R.string.cfg_app_displayon), true).commit();
        // comeBack runs after the keep-screen-on preference is committed, and the window's
        // FLAG_KEEP_SCREEN_ON must then be set.
        MapUser.comeBack(start);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        navigate(activity, fragment);

        // The guidance stream SoundsPlayer uses is set to volume 5 before the dialog is opened.
        SoundsPlayer.audioManager.setStreamVolume(SoundsPlayer.streamType, 5, 0); // the device's guidance volume is up
        dialog = holdMap(fragment);
        // While navigating the list holds seven entries: the navigation actions lead and the idle
        // entries follow. Dehighlight is gone, because the highlights were cleared above.
        assertEquals(Arrays.asList(activity.getString(R.string.stop_navigation), activity.getString(R.string.detour_detour),
                activity.getString(R.string.sound_disable), activity.getString(R.string.near_poi_distance_show),
                activity.getString(R.string.fullscreen_on), activity.getString(R.string.pref_scale),
                activity.getString(R.string.pref_poitypes)), choices(dialog));
        choose(dialog, activity.getString(R.string.sound_disable));
        assertTrue(SoundsPlayer.volumeMuted);
        // After muting, the same slot, index 2, reads sound_enable.
        assertEquals(activity.getString(R.string.sound_enable), choices(holdMap(fragment)).get(2));
        // This dialog is only opened to read it, and is cancelled without a choice.
        ShadowDialog.getLatestDialog().cancel();
        // the next position shows the no-sound icon; a tap on it turns the sound on again
        Fixes.fix(50.081, 14.421, 200, System.currentTimeMillis());
        // A fix after muting lets the fragment show the no-sound icon.
        MapUser.waitFor("the no-sound icon", () -> fragment.noSoundImage.getVisibility() == View.VISIBLE);
        fragment.noSoundImage.performClick();
        // The click unmutes and hides the icon at once, with no idle in between.
        assertFalse(SoundsPlayer.volumeMuted);
        assertEquals(View.GONE, fragment.noSoundImage.getVisibility());

        // the nearest-POI panel: showing it asks for the category along the route
        choose(holdMap(fragment), activity.getString(R.string.near_poi_distance_show));
        MapUser.waitFor("the category choice", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent category = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(NearestActivity.class.getName(), category.getComponent().getClassName());
        // The NearestActivity started from here carries find-where 4, where the toolbar's nearest
        // action in another test sends 2.
        assertEquals(4, category.getIntExtra(activity.getString(R.string.extra_find_where), 0));

        // detour: start and length, then cancelled
        choose(holdMap(fragment), activity.getString(R.string.detour_detour));
        // The detour asks twice: first for its start, whose first entry is detour_first_junction
        // and is taken here, then for its length, where the second entry is taken.
        androidx.appcompat.app.AlertDialog starts = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.detour_first_junction), choices(starts).get(0));
        starts.getListView().performItemClick(null, 0, 0);
        FirstStart.idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        MapUser.waitFor("the detour", () -> nav.detourActive);
        // While a detour is active the held-press list offers detour_cancel.
        choose(holdMap(fragment), activity.getString(R.string.detour_cancel));
        MapUser.waitFor("the detour cancelled", () -> !nav.detourActive);

        choose(holdMap(fragment), activity.getString(R.string.stop_navigation));
        MapUser.waitFor("navigation stopped", () -> !NavigationStatus.isNavigating(true));
    }

    /**
     * Depth-first search from root: root itself first, then each child in order. Returns the first
     * view of the given type, or null when the tree holds none.
     */
    private static <T extends View> T find(View root, Class<T> type)
    {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++)
            {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Waits for an activity started for result, takes it off the shadow's queue and checks that it
     * targets screen; because it is taken, a later call sees only the starts that follow it.
     */
    private static Intent startedFor(MapActivity activity, Class<?> screen)
    {
        MapUser.waitFor(screen.getSimpleName(), () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void mapToolbarAddsWaypointEditsLinkFindsNearestAddsFavouriteNavigatesHereAndItsSlotsAreSetUp()
    {
        MapActivity activity = MapUser.openMap(start);
        MapFragment fragment = MapUser.mapFragment();
        RtgNav nav = RtgNav.getInstance();
        // A planned route is in place before the toolbar taps, so the waypoint action has a route
        // to join.
        MapUser.planRoute(fragment);

        // A tap at (160, 200) gives the map toolbar, whose item 2 is pressed; hasWaypoints turning
        // true shows the point joined the route.
        MapUser.pressItem(MapUser.tapMap(fragment, 160, 200), 2);
        MapUser.waitFor("the waypoint", nav::hasWaypoints);

        // edit link: the link editor for the tapped link
        MapUser.pressItem(MapUser.tapMap(fragment, 160, 220), 3);
        // The link editor is the activity's managed dialog with id 9, fetched through the shadow
        // to check it is showing.
        assertEquals(Integer.valueOf(9), shadowOf(activity).getLastShownDialogId());
        LinkParamsEditor editor = (LinkParamsEditor) shadowOf(activity).getDialogById(9);
        assertTrue(editor.isShowing());
        editor.dismiss();

        // nearest places around the tapped point
        MapToolbar toolbar = MapUser.tapMap(fragment, 160, 220);
        // screenToCoords fills tapped for the same pixel as the tap, with longitude at index 0 and
        // latitude at index 1, as the extras checked below show.
        int[] tapped = new int[2];
        fragment.app.map.screenToCoords(tapped, 160, 220);
        MapUser.pressItem(toolbar, 4);
        Intent nearest = startedFor(activity, NearestActivity.class);
        // Here find-where is 2, not the 4 sent from the navigation-actions dialog.
        assertEquals(2, nearest.getIntExtra(activity.getString(R.string.extra_find_where), 0));
        assertEquals(tapped[1], nearest.getIntExtra(activity.getString(R.string.extra_lat), 0));
        assertEquals(tapped[0], nearest.getIntExtra(activity.getString(R.string.extra_lon), 0));

        // favourite: named in a dialog, then added by My Places
        MapUser.pressItem(MapUser.tapMap(fragment, 160, 220), 5);
        android.app.Dialog named = ShadowDialog.getLatestDialog();
        // The name goes into the first EditText found in the dialog's view tree.
        find(named.getWindow().getDecorView(), android.widget.EditText.class).setText("Depot");
        ((androidx.appcompat.app.AlertDialog) named).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        Intent favourite = startedFor(activity, MyPlacesActivity.class);
        // MyPlacesActivity is built and set up with the intent, so that screen adds the favourite
        // itself; the test then looks for it in the application's favourites root.
        Robolectric.buildActivity(MyPlacesActivity.class, favourite).setup();
        FirstStart.idle();
        boolean added = false;
        // added is ORed over every item, so any favourite named Depot at the tapped latitude
        // passes, wherever it sits in the root.
        for (Object item : NavigatorApplication.instance.favourites.getRoot().items)
            added |= item instanceof SearchableDraggableItem.FavouritePlace && "Depot".equals(((SearchableDraggableItem.FavouritePlace) item).name)
                    && ((SearchableDraggableItem.FavouritePlace) item).latitude == tapped[1];
        assertTrue(added);

        // places nearby: the map panned a little (no longer centred), then a tap on a place of the map data lists it
        long t0 = SystemClock.uptimeMillis();
        // A 40 px drag to the right under its own down time pans the map off centre.
        touch(fragment.mapView, t0, t0, MotionEvent.ACTION_DOWN, new float[] {100, 300});
        touch(fragment.mapView, t0, t0 + 20, MotionEvent.ACTION_MOVE, new float[] {140, 300});
        touch(fragment.mapView, t0, t0 + 40, MotionEvent.ACTION_UP, new float[] {140, 300});
        FirstStart.idle();
        // The first place EngineCore.nearest returns for the new centre, with a count of 1, is
        // projected back to screen pixels, and the tap lands on it after rounding.
        EngineCore.Place place = EngineCore.nearest(MapViewCache.lat, MapViewCache.lon, null, 1).get(0);
        float[] at = new float[2];
        fragment.app.map.toScreen(at, place.lat, place.lon);
        toolbar = MapUser.tapMap(fragment, Math.round(at[0]), Math.round(at[1]));
        // Item 14 is only pressed once the fragment holds results for the tap.
        MapUser.waitFor("the places at the tap", () -> fragment.nearestResults != null);
        MapUser.pressItem(toolbar, 14);
        List<String> listed = choices(ShadowDialog.getLatestDialog());
        // The first listed entry must begin with the place's name; the message prints the whole
        // list.
        assertTrue(listed.toString(), listed.get(0).startsWith(place.name));
        ShadowDialog.getLatestDialog().dismiss();

        // a press held on a slot sets it up: slot 7 becomes "share"
        setUpSlot(MapUser.tapMap(fragment, 160, 220), 7, activity.getString(R.string.share_position));
        // Setting up slot 7 stores SHARE under the cfg_map_toolbar_ key with the slot number
        // appended, and a new toolbar then carries item id 13 in that slot.
        assertEquals("SHARE", PreferenceManager.getDefaultSharedPreferences(activity).getString(activity.getString(R.string.cfg_map_toolbar_) + 7, ""));
        assertEquals(13, MapUser.tapMap(fragment, 160, 220).items.get(7).itemId);

        // navigate here: the tapped point becomes the destination and navigation starts
        shadowOf(GPS2.getInstance(activity).locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A different pixel, (200, 100), becomes the destination; tapped is reused for its
        // coordinates.
        toolbar = MapUser.tapMap(fragment, 200, 100);
        fragment.app.map.screenToCoords(tapped, 200, 100);
        MapUser.pressItem(toolbar, 12);
        // Navigate-here first shows a WaypointsDlg, which is answered before navigation can start.
        MapUser.waitFor("the waypoints to confirm", () -> ShadowDialog.getLatestDialog() instanceof WaypointsDlg);
        start.answerDialog();
        MapUser.waitFor("navigation", () -> NavigationStatus.isNavigating(true));
        // The last routing point's latitude must be within 2 of the tapped latitude.
        assertEquals(tapped[1], nav.getRoutingPoints()[nav.getRoutingPoints().length - 1].lat, 2);
        // the first position on the route (the route is computed again from the first fix) turns the map to the
        // driver's view, where the toolbar offers the navigation actions
        Fixes.fix(50.08, 14.42, 200, System.currentTimeMillis());
        // The two fixes are identical and stamped one second apart, with an idle between them.
        FirstStart.idle();
        Fixes.fix(50.08, 14.42, 200, System.currentTimeMillis() + 1000);
        MapUser.waitFor("the driver's view", () -> MapModeManager.getInstance().mode == MapModeManager.Mode.MODE_NAV_DRIVER_VIEW);
    }

    /** Plans a route by taps, switches the GPS on and starts navigation from the menu action (waypoints confirmed). */
    private void navigate(MapActivity activity, MapFragment fragment)
    {
        MapUser.planRoute(fragment);
        shadowOf(GPS2.getInstance(activity).locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity.onMenuItemAction(R.id.menu_navigate);
        FirstStart.idle();
        // The WaypointsDlg is answered only when it is the latest dialog and still showing;
        // otherwise the wait for navigation follows straight away.
        if (ShadowDialog.getLatestDialog() instanceof WaypointsDlg && ShadowDialog.getLatestDialog().isShowing())
            start.answerDialog();
        MapUser.waitFor("navigation", () -> NavigationStatus.isNavigating(true));
        // the first position on the route (the route is computed again from the first fix) turns the map to the
        // driver's view, where the toolbar offers the navigation actions
        Fixes.fix(50.08, 14.42, 200, System.currentTimeMillis());
        FirstStart.idle();
        Fixes.fix(50.08, 14.42, 200, System.currentTimeMillis() + 1000);
        MapUser.waitFor("the driver's view", () -> MapModeManager.getInstance().mode == MapModeManager.Mode.MODE_NAV_DRIVER_VIEW);
    }

    @Test
    public void hudIsBoughtFirstThenShowsMirrorableAndPictureInPictureAndFullscreenHideTheControls()
    {
        // The picture-in-picture feature is declared on the application's package manager before
        // the map opens.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        MapActivity activity = MapUser.openMap(start);
        MapFragment fragment = MapUser.mapFragment();
        navigate(activity, fragment);

        // picture-in-picture when the user leaves while navigating: only the manoeuvre shows
        activity.onUserLeaveHint();
        // onUserLeaveHint during navigation must put the activity into picture-in-picture; the
        // test then calls the mode-change callback itself, passing the current configuration.
        assertTrue(activity.isInPictureInPictureMode());
        activity.onPictureInPictureModeChanged(true, activity.getResources().getConfiguration());
        FirstStart.idle();
        // In picture-in-picture only the small manoeuvre panel is visible; the full panel and the
        // mode button are gone.
        assertEquals(View.VISIBLE, fragment.manouvrePanelPip.getVisibility());
        assertEquals(View.GONE, fragment.manouvrePanel.getVisibility());
        assertEquals(View.GONE, fragment.modeButton.getVisibility());
        MapUser.comeBack(start);
        // Coming back hides the small panel again.
        assertEquals(View.GONE, fragment.manouvrePanelPip.getVisibility());

        // HUD not bought: the app says so and the map stays
        MapUser.pressItem(MapUser.tapMap(fragment, 160, 200), 9);
        // Without a HUD purchase, item 9 only shows the hud_not_purchased toast, and the map view
        // stays visible.
        assertEquals(activity.getString(R.string.hud_not_purchased), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, fragment.mapView.getVisibility());

        // bought (set by the test): the mirrored HUD panels replace the map, the switch turns the mirroring
        NavigatorApplication.instance.getBillingHelper().billingManager.purchasedItems.add(new PurchasedItem(
                PurchasableItem.Type.SUBSCRIPTION, "subscription_premium_hud", true, "1", "", "", "t", "", true));
        // With the purchase added to billingManager.purchasedItems, the same item hides the map
        // view and shows the HUD manoeuvre panel and the mirror switch.
        MapUser.pressItem(MapUser.tapMap(fragment, 160, 200), 9);
        assertEquals(View.GONE, fragment.mapView.getVisibility());
        assertEquals(View.VISIBLE, fragment.hudManouvrePanel.getVisibility());
        assertEquals(View.VISIBLE, fragment.mirrorSwitch.getVisibility());
        boolean mirrored = HUD.isMirrored(activity);
        fragment.mirrorSwitch.performClick();
        // The switch must turn the mirrored state over, whichever way it started.
        assertEquals(!mirrored, HUD.isMirrored(activity));
        // the menu leaves the HUD
        activity.onMenuItemAction(R.id.menu_menu);
        FirstStart.idle();
        activity.onMenuItemAction(R.id.menu_map);
        FirstStart.idle();
        // Going to the menu and back to the map leaves the HUD: hudShown is false and the map view
        // is visible again.
        assertFalse(HUD.hudShown);
        assertEquals(View.VISIBLE, fragment.mapView.getVisibility());

        // fullscreen on and off from the navigation actions
        choose(holdMap(fragment), activity.getString(R.string.fullscreen_on));
        // Fullscreen sets the static MapFragment.fullscreen and makes the info panel INVISIBLE;
        // the held dialog then offers fullscreen_off in its place.
        assertTrue(MapFragment.fullscreen);
        assertEquals(View.INVISIBLE, fragment.infoPanel.getVisibility());
        choose(holdMap(fragment), activity.getString(R.string.fullscreen_off));
        assertFalse(MapFragment.fullscreen);
    }

    @Test
    public void menuVehicleButtonSelectsTheActiveVehicleProfile()
    {
        MapActivity activity = start.firstStart();
        MenuFragment menu = (MenuFragment) MapActivity.fragmentsManager.findFragment("MENU");
        VehiclesProfile profiles = VehiclesProfile.getInstance();
        // The active profile's name before the change, compared case-insensitively with the grid
        // texts.
        String before = profiles.getActiveProfileName();

        menu.selectVehicleButton.performClick();
        FirstStart.idle();
        SingleChoiceIcoDlg choice = (SingleChoiceIcoDlg) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.active_car_profile), choice.title);
        int other = -1;
        // The loop stops at the first entry whose text differs from the active name; other stays
        // -1 if every entry matches.
        for (int i = 0; i < choice.gridView.getAdapter().getCount() && other < 0; i++)
            if (!((SingleChoiceIcoDlg.TextAndIcon) choice.gridView.getAdapter().getItem(i)).text.equalsIgnoreCase(before))
                other = i;
        String chosen = ((SingleChoiceIcoDlg.TextAndIcon) choice.gridView.getAdapter().getItem(other)).text;
        choice.gridView.performItemClick(null, other, other);
        FirstStart.idle();
        // The chosen text becomes the active profile's name and the dialog closes on the choice.
        assertEquals(chosen, profiles.getActiveProfileName());
        assertFalse(choice.isShowing());
    }

    /** A canvas that keeps the texts drawn on it (what the user reads), and draws nothing. */
    private static final class Texts extends Canvas
    {
        /**
         * Texts in the order they were drawn, so tests can index them.
         */
        final List<String> texts = new ArrayList<>();

        Texts()
        {
            // A Canvas needs a mutable bitmap to draw into; a 400 by 600 ARGB_8888 one serves, as
            // nothing is painted on it.
            super(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888));
        }

        /**
         * Only this String overload is recorded, and it draws nothing; texts drawn through other
         * drawText overloads are not kept.
         */
        @Override
        public void drawText(String text, float x, float y, Paint paint)
        {
            texts.add(text);
        }
    }

    @Test
    public void dragMeasuresItsDistanceAfterAZoomAndTheScaleBarShowsKilometres()
    {
        MapActivity activity = MapUser.openMap(start);
        MapFragment fragment = MapUser.mapFragment();
        DistanceMeasuring measuring = fragment.distanceMeasuring;
        View map = fragment.mapView;

        // zoomed in by a double tap, then a short drag of 60 px
        long t = SystemClock.uptimeMillis();
        // A double tap at (150, 150) zooms in before the measured drag.
        touch(map, t, t, MotionEvent.ACTION_DOWN, new float[] {150, 150});
        touch(map, t, t + 50, MotionEvent.ACTION_UP, new float[] {150, 150});
        touch(map, t + 150, t + 150, MotionEvent.ACTION_DOWN, new float[] {150, 150});
        touch(map, t + 150, t + 200, MotionEvent.ACTION_UP, new float[] {150, 150});
        FirstStart.idle();
        t = SystemClock.uptimeMillis();
        // A one-finger drag of 60 px, from x 100 to 160 at y 200, over 60 ms must turn measuring
        // on.
        touch(map, t, t, MotionEvent.ACTION_DOWN, new float[] {100, 200});
        touch(map, t, t + 20, MotionEvent.ACTION_MOVE, new float[] {130, 200});
        touch(map, t, t + 40, MotionEvent.ACTION_MOVE, new float[] {160, 200});
        touch(map, t, t + 60, MotionEvent.ACTION_UP, new float[] {160, 200});
        FirstStart.idle();
        assertTrue(measuring.measuring);

        Texts canvas = new Texts();
        measuring.draw(canvas);
        // the arrow's label: the 60 px at the shown metres per pixel, in km
        double metres = 60.0 * MapViewCache.zoom / MapViewCache.width;
        // For example, a zoom of 3000 over a width of 300 px gives 10 m per pixel, so the 60 px
        // are 600 m and the label should read 0.6 km, within 0.6 * 0.1 + 0.01 = 0.07.
        String label = canvas.texts.get(0);
        assertTrue(label, label.endsWith("km"));
        // The number is the label without its last two characters, the km unit.
        assertEquals(metres / 1000, Double.parseDouble(label.substring(0, label.length() - 2)), metres / 1000 * 0.1 + 0.01);
        assertEquals(label, canvas.texts.get(1)); // outline, then fill
        // the scale bar: ticks from 0, then its unit
        assertEquals("0", canvas.texts.get(2));
        // Only the first tick and the unit are fixed; the ticks in between depend on the zoom and
        // are not checked.
        assertEquals("km", canvas.texts.get(canvas.texts.size() - 1));

        // a move with two fingers is no measuring
        t = SystemClock.uptimeMillis();
        // The second finger goes down 100 px below the first, both move 30 px right together, and
        // then they lift.
        touch(map, t, t, MotionEvent.ACTION_DOWN, new float[] {100, 200});
        touch(map, t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[] {100, 200}, new float[] {100, 300});
        touch(map, t, t + 30, MotionEvent.ACTION_MOVE, new float[] {130, 200}, new float[] {130, 300});
        touch(map, t, t + 40, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[] {130, 200}, new float[] {130, 300});
        touch(map, t, t + 50, MotionEvent.ACTION_UP, new float[] {130, 200});
        FirstStart.idle();
        // The two-finger move must leave measuring off, although the one-finger drag before it had
        // turned it on.
        assertFalse(measuring.measuring);
    }

    /** A press held on a toolbar slot opens its setup; the slot then holds the item of the label. */
    private static void setUpSlot(MapToolbar toolbar, int index, String label)
    {
        // The slot is taken from toolbar.buttons by index and held for 600 ms of main-looper time
        // before the finger lifts, so its setup opens.
        long t = SystemClock.uptimeMillis();
        View slot = (View) toolbar.buttons.get(index);
        touch(slot, t, t, MotionEvent.ACTION_DOWN, new float[] {1, 1});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        touch(slot, t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, new float[] {1, 1});
        // The setup is a SingleChoiceIcoDlg; the first entry whose text equals label exactly is
        // clicked, then idled.
        SingleChoiceIcoDlg setup = (SingleChoiceIcoDlg) ShadowDialog.getLatestDialog();
        for (int i = 0; i < setup.gridView.getAdapter().getCount(); i++)
            if (((SingleChoiceIcoDlg.TextAndIcon) setup.gridView.getAdapter().getItem(i)).text.equals(label))
            {
                setup.gridView.performItemClick(null, i, i);
                FirstStart.idle();
                return;
            }
        // A label missing from the grid fails the test, naming that label.
        throw new AssertionError("no " + label);
    }

    @Test
    public void navigationToolbarTurnsMapModeAndNightSharesDetoursSkipsAWaypointAndShowsTheFirstManoeuvre()
    {
        MapActivity activity = MapUser.openMap(start);
        MapFragment fragment = MapUser.mapFragment();
        RtgNav nav = RtgNav.getInstance();
        MapUser.planRoute(fragment);
        // A waypoint is added before navigating, so skip waypoint has one to skip.
        MapUser.pressItem(MapUser.tapMap(fragment, 160, 200), 2);
        MapUser.waitFor("the waypoint", nav::hasWaypoints);
        navigate(activity, fragment);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // 2D/3D is a setting the toolbar turns over
        String modes = prefs.getString(activity.getString(R.string.cfg_nav_map_modes), "0");
        MapUser.pressItem(MapUser.tapMap(fragment, 160, 200), 10);
        // The map-modes setting is read with a default of 0, and after item 10 it must hold the
        // other of 0 and 1.
        assertEquals("0".equals(modes) ? "1" : "0", prefs.getString(activity.getString(R.string.cfg_nav_map_modes), ""));

        // share: a geo: link of the spot in the chooser
        MapUser.pressItem(MapUser.tapMap(fragment, 160, 200), 13);
        // The share item starts a chooser whose wrapped EXTRA_INTENT is an ACTION_SEND whose text
        // begins with geo:.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).startsWith("geo:"));

        // detour from the toolbar, then its button cancels it
        MapUser.pressItem(MapUser.tapMap(fragment, 160, 200), 6);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        FirstStart.idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The detour takes the first entry of both of its lists; item 7 then cancels it.
        MapUser.waitFor("the detour", () -> nav.detourActive);
        MapUser.pressItem(MapUser.tapMap(fragment, 160, 200), 7);
        MapUser.waitFor("the detour cancelled", () -> !nav.detourActive);

        // a slot set up as "skip waypoint" skips the next waypoint
        setUpSlot(MapUser.tapMap(fragment, 160, 200), 0, activity.getString(R.string.skip_waypoint));
        // Slot 0 is stored as SKIPWAYPOINT under cfg_nav_toolbar_ with the slot number appended,
        // and its item 15 then skips the only waypoint.
        assertEquals("SKIPWAYPOINT", prefs.getString(activity.getString(R.string.cfg_nav_toolbar_) + 0, ""));
        MapUser.pressItem(MapUser.tapMap(fragment, 160, 200), 15);
        MapUser.waitFor("the waypoint skipped", () -> !nav.hasWaypoints());

        // first manoeuvre: the map shows the route's first segment
        MapUser.pressItem(MapUser.tapMap(fragment, 160, 200), 8);
        // Item 8 switches straight to MODE_NAV_MAN_OVERVIEW; the mode button then brings back the
        // driver view.
        assertEquals(MapModeManager.Mode.MODE_NAV_MAN_OVERVIEW, MapModeManager.getInstance().mode);

        // back in the driver's view, day/night turns the theme over (the activity is then built again in it)
        press(fragment.modeButton);
        MapUser.waitFor("the driver's view", () -> MapModeManager.getInstance().mode == MapModeManager.Mode.MODE_NAV_DRIVER_VIEW);
        // The night state is read before item 11, and cfg_night_mode must then be on if it was day
        // and off if it was night.
        boolean night = MpfcActivity.isNightMode();
        MapUser.pressItem(MapUser.tapMap(fragment, 160, 200), 11);
        assertEquals(night ? "off" : "on", prefs.getString(activity.getString(R.string.cfg_night_mode), ""));
    }
}
