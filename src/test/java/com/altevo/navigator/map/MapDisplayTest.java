/*
 * Exercises the map's display in Robolectric through four tests that share the start fixture; the
 * places controller is set only while My Places is open. latestDialog and chooseItem pick from the
 * most recent AlertDialog. recordedTab launches My Places for a result and builds it from the
 * intent the shadow captured. cellAction taps the info panel, along interpolates positions on the
 * straight line between two routing points, and drawnText collects the text a view draws. The
 * tests cover the NMEA recorder and replay panels, the exit and rating dialogs, the info-panel
 * cells while simulating, and lanes, signpost and speed camera while navigating.
 */
package com.altevo.navigator.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.RoutingPoint;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.engine.EngineCore;
import com.altevo.navigator.gps.GPS2;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator.gps.Fixes;
import com.altevo.navigator.gps.io.GpsDataFragment;
import com.altevo.navigator.gps.io.IOManager;
import com.altevo.navigator.myplaces.MyPlacesActivity;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** What the map shows while navigating or replaying: the NMEA replay and recorder controls, the info panel's cells, lanes, signposts and speed-camera warnings; and leaving the program. */
@RunWith(RobolectricTestRunner.class)
public class MapDisplayTest
{
    private final FirstStart start = new FirstStart();
    /**
     * Set by recordedTab and nulled by a test once it has destroyed the activity, so stop() only
     * destroys one that is still open.
     */
    private ActivityController<MyPlacesActivity> places;

    @After
    public void stop()
    {
        if (places != null)
            places.pause().stop().destroy();
        MapUser.leaveNoRoute();
        start.close();
        start.server.stop(0);
    }

    private static AlertDialog latestDialog()
    {
        // The cast fails with ClassCastException if the latest dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void chooseItem(int item)
    {
        // Passes no view; the item index serves as both position and id.
        latestDialog().getListView().performItemClick(null, item, item);
        FirstStart.idle();
    }

    /** My Places opened from the map, on its Recorded tab. */
    private GpsDataFragment recordedTab(MapActivity map)
    {
        // Robolectric records the request instead of starting the activity, so the next line
        // builds My Places from the recorded intent, and setup() takes it through create, start
        // and resume.
        map.startActivityForResult(new Intent(map, MyPlacesActivity.class), 10);
        places = Robolectric.buildActivity(MyPlacesActivity.class, shadowOf(map).getNextStartedActivityForResult().intent).setup();
        // Switches to page 2 without smooth scrolling; its fragment is then found by the tag f2,
        // which matches that page.
        places.get().viewPager.setCurrentItem(2, false);
        FirstStart.idle();
        return (GpsDataFragment) places.get().getSupportFragmentManager().findFragmentByTag("f2");
    }

    /**
     * Base time in milliseconds for the fixes in the navigation test, which are spaced 1000 ms
     * apart.
     */
    private static final long T0 = 1_797_000_000_000L;

    @Test
    public void theRecorderPanelPausesAndStopsTheRecordingAndTheReplayPanelSeeksAndStopsTheReplay() throws Exception
    {
        MapActivity map = Fixes.startWithGps(start);
        map.findViewById(R.id.menu_map).performClick();
        FirstStart.idle();
        MapFragment fragment = MapUser.mapFragment();
        IOManager io = NavigatorApplication.instance.ioManager;

        // recording started in My Places, then back on the map
        recordedTab(map);
        places.get().fab.performClick();
        FirstStart.idle();
        chooseItem(0); // NMEA
        assertTrue(io.recorder.isRecording());
        // My Places is destroyed before the test returns to the map, so the recorder panel is
        // checked with only the map in front.
        places.pause().stop().destroy();
        places = null;
        MapUser.comeBack(start);
        assertEquals(View.VISIBLE, fragment.nmeaRecorderView.getVisibility());
        // The pause button toggles: the first click pauses and the second resumes.
        fragment.nmeaPause.performClick();
        FirstStart.idle();
        assertTrue(io.recorder.isPaused());
        fragment.nmeaPause.performClick();
        FirstStart.idle();
        assertFalse(io.recorder.isPaused());
        fragment.nmeaRecorderStop.performClick();
        FirstStart.idle();
        assertFalse(io.recorder.isRecording());
        assertEquals(View.GONE, fragment.nmeaRecorderView.getVisibility());

        // a track replayed from My Places: five fixes 5 s apart
        File track = new File(io.gpxDirectory, "walk.gpx");
        // Creates the GPX directory in case it does not exist yet, so the FileWriter can open the
        // file.
        track.getParentFile().mkdirs();
        StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\"><trk><name>Walk</name><trkseg>");
        for (int i = 0; i < 5; i++)
            gpx.append("<trkpt lat=\"50.0").append(8 + i).append("\" lon=\"14.42\"><time>2026-12-17T08:00:").append(i * 5 + 10).append("Z</time></trkpt>");
        try (FileWriter out = new FileWriter(track))
        {
            out.write(gpx.append("</trkseg></trk></gpx>\n").toString());
        }
        GpsDataFragment recorded = recordedTab(map);
        // The row is found by file name; indexOf gives -1 if the file is not listed.
        int row = recorded.files.indexOf("walk.gpx");
        recorded.listView.performItemClick(null, row, row);
        FirstStart.idle();
        chooseItem(1); // replay
        places.pause().stop().destroy();
        places = null;
        // The replay must be playing before the map comes back, or the panel would have nothing to
        // show.
        MapUser.waitFor("the replay", io.player::isPlaying);
        MapUser.comeBack(start);
        MapUser.waitFor("the replay panel", () -> fragment.nmeaPlayerView.getVisibility() == View.VISIBLE);
        // The seek bar's max reaching 5 is taken as the sign that the replay has reported its
        // first position.
        MapUser.waitFor("the first position", () -> fragment.nmeaSeek.getMax() == 5);

        // the user moves the seek bar to the end: the replay jumps there and the time shows the track's length
        for (int i = 0; i < 3; i++)
            fragment.nmeaSeek.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Three right-arrow presses move the seek bar, and the test waits for the player's index
        // and the bar to reach at least 3.
        MapUser.waitFor("the seek", () -> io.player.currentIndex >= 3);
        MapUser.waitFor("the seek bar", () -> fragment.nmeaSeek.getProgress() >= 3);
        assertEquals("0:00:20", fragment.nmeaTime.getText().toString());

        fragment.nmeaStop.performClick();
        // The test waits for two things in turn: first for the player to become inactive, and then
        // for the panel to hide.
        MapUser.waitFor("the replay stopped", () -> !io.player.isActive());
        MapUser.waitFor("the replay panel hidden", () -> fragment.nmeaPlayerView.getVisibility() != View.VISIBLE);
    }

    @Test
    public void exitAsksForARatingOnceAndOtherwiseAsksWhetherToExit()
    {
        MapActivity activity = MapUser.openMap(start);
        NavigatorApplication app = NavigatorApplication.instance;

        // a user who has rated already is only asked whether to exit; no keeps the program running
        app.preferences.edit().putBoolean(activity.getString(R.string.cfg_exitrate), false).commit();
        activity.onMenuItemAction(R.id.menu_exit);
        FirstStart.idle();
        AlertDialog question = latestDialog();
        assertEquals(activity.getString(R.string.app_exit_question), ((android.widget.TextView) question.findViewById(android.R.id.message)).getText().toString());
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        FirstStart.idle();
        // Negative dismisses the question and leaves the activity running.
        assertFalse(activity.isFinishing());

        // a new user is asked for a rating: "like" opens the store page, is not asked again, and the program ends
        app.preferences.edit().putBoolean(activity.getString(R.string.cfg_exitrate), true).commit();
        activity.onMenuItemAction(R.id.menu_exit);
        FirstStart.idle();
        AlertDialog rate = latestDialog();
        // The rating dialog must be a new dialog, not the question shown before.
        assertTrue(rate != question);
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        // Robolectric records the started intent; a VIEW action is what opens the store page.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The read defaults to true, so false here proves that the flag was written.
        assertFalse(app.preferences.getBoolean(activity.getString(R.string.cfg_exitrate), true));
        assertTrue(activity.isFinishing());
    }

    /** A tap on the first cell of the info panel and the action chosen from its menu. */
    private static void cellAction(InfoPanel cells, String action)
    {
        // Both events share one downTime and touch (2, 2), inside the first cell, with no meta
        // state; each event is recycled after dispatch.
        long down = android.os.SystemClock.uptimeMillis();
        for (int a : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP})
        {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(down, down, a, 2, 2, 0);
            cells.dispatchTouchEvent(event);
            event.recycle();
        }
        FirstStart.idle();
        AlertDialog menu = latestDialog();
        android.widget.ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItem(i).toString().equals(action))
            {
                menu.getListView().performItemClick(null, i, i);
                FirstStart.idle();
                return;
            }
        // Fails the test if the cell's menu lacks the action.
        throw new AssertionError("no " + action);
    }

    @Test
    public void whileSimulatingTheManoeuvrePanelShowsTheNextTurnAndTheInfoPanelCellsAreAddedSetUpResizedAndRemoved()
    {
        MapActivity activity = MapUser.openMap(start);
        MapFragment fragment = MapUser.mapFragment();
        MapUser.planRoute(fragment);
        activity.onMenuItemAction(R.id.menu_menu);
        FirstStart.idle();
        activity.findViewById(R.id.menu_tools).performClick();
        FirstStart.idle();
        ((ToolsDlg) activity.getSupportFragmentManager().findFragmentByTag("TOOLS")).getDialog().findViewById(R.id.tools_simulate_route).performClick();
        FirstStart.idle();
        activity.findViewById(R.id.menu_map).performClick();
        MapUser.waitFor("the manoeuvre panel", () -> fragment.manouvrePanel.getVisibility() == View.VISIBLE
                && fragment.manouvrePanel.distanceView.getText().length() > 0);

        android.content.SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity);
        InfoPanel cells = fragment.infoPanel.buttonsPanel;
        assertEquals(View.VISIBLE, fragment.infoPanel.getVisibility());
        // Three cells at the start; adding one makes 4 and stores the count in the preferences.
        assertEquals(3, cells.panelCount);
        cellAction(cells, activity.getString(R.string.panel_add));
        assertEquals(4, cells.panelCount);
        assertEquals(4, prefs.getInt(activity.getString(R.string.cfg_app_infopanel_count), 0));

        cellAction(cells, activity.getString(R.string.panel_setup));
        android.widget.AdapterView<?> types = findAdapterView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Picks 5 unless the cell already shows 5, then 6, so the assert below proves that the
        // type changed. The list position is used as the type value.
        int type = cells.panels.get(0).type == 5 ? 6 : 5;
        types.performItemClick(null, type, type);
        FirstStart.idle();
        assertEquals(type, cells.panels.get(0).type);
        assertEquals(type, prefs.getInt(activity.getString(R.string.cfg_nav_info_panel_0), -1));

        cellAction(cells, activity.getString(R.string.panel_resize));
        // Resize item 2 should store a size above the default of 1.
        latestDialog().getListView().performItemClick(null, 2, 2);
        FirstStart.idle();
        assertTrue(prefs.getFloat(activity.getString(R.string.cfg_app_infopanel_size), 1f) > 1f);

        cellAction(cells, activity.getString(R.string.panel_remove));
        assertEquals(3, cells.panelCount);
        assertEquals(3, prefs.getInt(activity.getString(R.string.cfg_app_infopanel_count), 0));
    }

    /** The position the metres along the straight route from one point to another, in degrees (lat, lon). */
    private static double[] along(RoutingPoint from, RoutingPoint to, int metres)
    {
        // Fraction of the straight distance; for example, 150 m of a 1000 m span gives f = 0.15.
        double f = metres / (double) EngineCore.distance(from.lat, from.lon, to.lat, to.lon);
        // Interpolates linearly in raw coordinates, then divides by 3,600,000 to get the degrees
        // the doc comment promises.
        return new double[] {(from.lat + (to.lat - from.lat) * f) / 3600000.0, (from.lon + (to.lon - from.lon) * f) / 3600000.0};
    }

    /** The texts a view draws. */
    private static String drawnText(View view)
    {
        // Robolectric's shadow canvas records drawText calls; each text is put on its own line,
        // and the result is empty if nothing was drawn.
        android.graphics.Canvas canvas = new android.graphics.Canvas();
        view.draw(canvas);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
            texts.append(shadowOf(canvas).getDrawnTextEvent(i).text).append('\n');
        return texts.toString();
    }

    @Test
    public void whileNavigatingTheLanesSignpostAndSpeedCameraAheadShowAndGoWhenPassed() throws Exception
    {
        // Resets static state that an earlier test in the same run may have left behind.
        GPS2.instance = null;
        Scout.lastNavigating = false;
        MapActivity activity = MapUser.openMap(start);
        MapFragment fragment = MapUser.mapFragment();
        MapUser.planRoute(fragment);
        RoutingPoint[] points = RtgNav.getInstance().getRoutingPoints();
        RoutingPoint from = points[0], to = points[points.length - 1];

        // map data with lanes, a signpost and a speed camera (of a chosen camera source) 150 m along the route
        double[] signs = along(from, to, 150);
        // Tab-separated latitude and longitude appended to each place line, so the lanes, signpost
        // and camera all lie at the same point.
        String at = "\t" + signs[0] + "\t" + signs[1];
        NavigatorApplication app = NavigatorApplication.instance;
        Files.write(new File(app.getInstallation().getMapsDir(), "signs_osm.mca").toPath(), ("sheet_id=signs_osm\npurpose=map\ndata_set=earth_osm\n"
                + "place\tRing Road lanes\tlanes" + at + "\tleft|straight*|straight*+right\n"
                + "place\tAirport\tsignpost" + at + "\nplace\tCamera\tspeed_camera" + at + "\n").getBytes(StandardCharsets.UTF_8));
        // Selects the new sheet as the camera source and re-initialises the core so that the sheet
        // is loaded.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.cfg_scout_sources), "signs_osm").commit();
        app.initCore(app.language);

        Fixes.fix(from.lat / 3600000.0, from.lon / 3600000.0, 0, T0);
        activity.onMenuItemAction(R.id.menu_navigate);
        MapUser.waitFor("navigation", () -> NavigationStatus.isNavigating(true));
        drawnText(fragment.scoutView); // the warning view redrawn when navigation starts
        double[] near = along(from, to, 10);
        // A fix 10 m along the route puts the objects at 150 m about 140 m ahead, and the assert
        // below allows ±2 m.
        Fixes.fix(near[0], near[1], 0, T0 + 1000);
        assertEquals(View.VISIBLE, fragment.lanePanel.getVisibility());
        assertTrue(fragment.lanePanel.getBitmapImage() != null);
        assertEquals(View.VISIBLE, fragment.signpostPanel.getVisibility());
        assertTrue(fragment.signpostPanel.getBitmapImage() != null);
        assertTrue(String.valueOf(Scout.distance), Math.abs(Scout.distance - 140) <= 2 && Scout.level == 1);
        int distance = Scout.distance;
        // Waits until the warning view draws just the distance, on a single line.
        MapUser.waitFor("the warning's blink", () -> drawnText(fragment.scoutView).equals(distance + "\n"));

        double[] passed = along(from, to, 250);
        // A fix at 250 m is 100 m past the objects.
        Fixes.fix(passed[0], passed[1], 0, T0 + 2000);
        // the manoeuvre panel shows the distance from this fix, not from the one before
        assertEquals(com.altevo.navigator.Core.formatDistance(RtgNav.getInstance().route.length - 250, 1, 0, 3).replace(" ", ""),
                fragment.manouvrePanel.distanceView.getText().toString().replace(" ", ""));
        assertEquals(View.GONE, fragment.lanePanel.getVisibility());
        assertEquals(View.GONE, fragment.signpostPanel.getVisibility());
        assertEquals(3, Scout.level);
        // Once the camera is passed, the warning view draws nothing.
        assertEquals("", drawnText(fragment.scoutView));
    }

    /**
     * Same depth-first search as in editText, here for the first AdapterView; it finds the type
     * list in the setup dialog.
     */
    private static android.widget.AdapterView<?> findAdapterView(View view)
    {
        if (view instanceof android.widget.AdapterView)
            return (android.widget.AdapterView<?>) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
            {
                android.widget.AdapterView<?> found = findAdapterView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
