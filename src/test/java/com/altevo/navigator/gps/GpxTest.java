/*
 * Covers the GPX and NMEA files behind My Places' Recorded tab, using simulated fixes and real
 * files in the app's directories. Tests record fixes with the tab's button or its auto-save
 * switch, then parse the resulting file with GPXParser or read its NMEA lines. They open GPX, NMEA
 * and routing-point files through the map's handleIntentData and confirm the import dialogs. Other
 * tests use the per-file actions and the multi-select mode, and replay a track until navigation's
 * position reaches its last point. The helpers recordedTab, chooseItem and tapFile all act on the
 * latest dialog, so each step has to finish its dialog before the next one opens.
 */
package com.altevo.navigator.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.RoutingPoint;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.gps.io.GPXParsedData;
import com.altevo.navigator.gps.io.GPXParser;
import com.altevo.navigator.gps.io.GpsDataFragment;
import com.altevo.navigator.gps.io.IOManager;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.myplaces.MyPlacesActivity;
import com.altevo.navigator.preferences.ChosenFolder;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/** Recorded tracks: recording a GPX track from My Places, opening GPX files, replaying a track into navigation. */
@RunWith(RobolectricTestRunner.class)
public class GpxTest
{
    /**
     * Fix time in epoch milliseconds, giving a time of day of 14:40:00.000 UTC; the tests add
     * whole seconds, or 345 ms, to it.
     */
    private static final long T0 = 1_797_000_000_000L;

    private final FirstStart start = new FirstStart();
    /**
     * Kept so that stop() can take My Places through pause, stop and destroy when a test opened
     * it.
     */
    private ActivityController<MyPlacesActivity> places;

    @After
    public void stop()
    {
        if (places != null)
            places.pause().stop().destroy();
        start.close();
        start.server.stop(0);
    }

    /** The Recorded tab of My Places, opened from the map. */
    private GpsDataFragment recordedTab(MapActivity map)
    {
        // The map starts My Places for a result with request code 10; the activity is then built
        // from the intent that the shadow captured, so it gets exactly what the map sent.
        map.startActivityForResult(new Intent(map, MyPlacesActivity.class), 10);
        places = Robolectric.buildActivity(MyPlacesActivity.class, shadowOf(map).getNextStartedActivityForResult().intent).setup();
        // Page 2 is the Recorded tab; the change is made without animation, and idle() lets the
        // page's fragment be created before it is looked up under the tag "f2".
        places.get().viewPager.setCurrentItem(2, false);
        FirstStart.idle();
        return (GpsDataFragment) places.get().getSupportFragmentManager().findFragmentByTag("f2");
    }

    private static void chooseItem(int item)
    {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks row item of the latest AlertDialog's list, so the dialog must be on top when this
        // is called.
        dialog.getListView().performItemClick(null, item, item);
        FirstStart.idle();
    }

    private static File write(File file, String body) throws IOException
    {
        // Creates the parent folders first, since the target directories may not exist yet in a
        // fresh app.
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file))
        {
            // Wraps the body in a GPX 1.1 root element, so callers pass only tracks or routes.
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
                    + body + "</gpx>\n");
        }
        return file;
    }

    /**
     * Three track points one second apart; the last one, 50.21 and 14.83, is where the replay test
     * expects navigation to end up.
     */
    private static final String TRACK = "<trk><name>Ride</name><trkseg>"
            + "<trkpt lat=\"50.0875\" lon=\"14.4214\"><ele>200</ele><time>2026-12-17T08:00:00Z</time></trkpt>"
            + "<trkpt lat=\"50.0900\" lon=\"14.4300\"><ele>210</ele><time>2026-12-17T08:00:01Z</time></trkpt>"
            + "<trkpt lat=\"50.2100\" lon=\"14.8300\"><ele>250</ele><time>2026-12-17T08:00:02Z</time></trkpt>"
            + "</trkseg></trk>\n";

    @Test
    public void recordingChosenAsGpxWritesEachFixAsATrackPoint() throws Exception
    {
        MapActivity map = Fixes.startWithGps(start);
        GpsDataFragment recorded = recordedTab(map);
        // The first click opens a format choice, where item 1 is GPX and item 0 is NMEA; the
        // second click below stops recording.
        places.get().fab.performClick();
        FirstStart.idle();
        chooseItem(1); // GPX
        IOManager io = NavigatorApplication.instance.ioManager;
        assertTrue(io.recorder.isRecording());

        // Each fix becomes one track point, so three fixes give one segment of three points.
        Fixes.fix(50.0875, 14.4214, 200, T0);
        Fixes.fix(50.0900, 14.4300, 205, T0 + 1000);
        Fixes.fix(50.0950, 14.4400, 210, T0 + 2000);
        places.get().fab.performClick();
        FirstStart.idle();

        assertFalse(io.recorder.isRecording());
        File file = io.recorder.file;
        // A GPX recording lands in the GPX directory and is listed on the tab by its file name.
        assertEquals(io.gpxDirectory, file.getParentFile());
        assertTrue(recorded.files.toString(), recorded.files.contains(file.getName()));
        GPXParsedData data = GPXParser.parse(new FileInputStream(file), file.getName());
        assertEquals(1, data.tracks.size());
        assertEquals(3, data.tracks.get(0).segments.get(0).size());
        assertEquals(50.0900, data.tracks.get(0).segments.get(0).get(1).latitude, 1e-6);
        assertEquals(14.4400, data.tracks.get(0).segments.get(0).get(2).longitude, 1e-6);
    }

    /** My places' recorded tab, with auto-save switched on as NMEA. */
    private void autoSaveAsNmea(MapActivity map)
    {
        recordedTab(map);
        places.get().autoRecordSwitch.performClick();
        FirstStart.idle();
        chooseItem(0); // NMEA
    }

    @Test
    public void autoSaveSwitchedOnAsNmeaRecordsTheFixesUntilItIsSwitchedOff() throws Exception
    {
        MapActivity map = Fixes.startWithGps(start);
        autoSaveAsNmea(map);
        IOManager io = NavigatorApplication.instance.ioManager;
        assertTrue(io.recorder.isRecording());

        Fixes.fix(50.0875, 14.4214, 200, T0);
        Fixes.fix(50.0900, 14.4300, 205, T0 + 1000);
        // The switch is turned off after two fixes, so the third fix is not recorded.
        places.get().autoRecordSwitch.performClick();
        FirstStart.idle();
        Fixes.fix(50.0950, 14.4400, 210, T0 + 2000);

        assertFalse(io.recorder.isRecording());
        File file = io.recorder.file;
        assertEquals(io.nmeaDirectory, file.getParentFile());
        String[] lines = new String(java.nio.file.Files.readAllBytes(file.toPath()), "US-ASCII").split("\r\n");
        // Two fixes give four lines, a GGA and an RMC sentence for each, split on "\r\n".
        assertEquals(4, lines.length);
        assertTrue(lines[0], lines[0].startsWith("$GPGGA,"));
        // The second fix's GGA carries its position in degrees and minutes: 50.0900 is 50° and
        // 0.09 × 60 = 5.4′, written 5005.4000; 14.4300 is 14° and 25.8′, written 01425.8000.
        assertTrue(lines[2], lines[2].contains(",5005.4000,N,01425.8000,E,"));
        assertTrue(lines[3], lines[3].startsWith("$GPRMC,"));
    }

    @Test
    public void anNmeaRecordingWritesTheTimeOfEachFixInHundredthsOfASecond() throws Exception
    {
        MapActivity map = Fixes.startWithGps(start);
        autoSaveAsNmea(map);
        Fixes.fix(50.0875, 14.4214, 200, T0 + 345); // 14:40:00.345 UTC
        places.get().autoRecordSwitch.performClick();
        FirstStart.idle();

        File file = NavigatorApplication.instance.ioManager.recorder.file;
        String[] lines = new String(java.nio.file.Files.readAllBytes(file.toPath()), "US-ASCII").split("\r\n");
        // A fix time of 14:40:00.345 is written as 144000.34: the fraction is kept to hundredths
        // by dropping the last digit, not by rounding.
        assertTrue(lines[0], lines[0].startsWith("$GPGGA,144000.34,"));
        assertTrue(lines[1], lines[1].startsWith("$GPRMC,144000.34,"));
    }

    @Test
    public void openedGpxFilesPutTheirTrackIntoRecordedAndTheirRouteIntoPlannedRoutes() throws Exception
    {
        MapActivity map = Fixes.startWithGps(start);
        File dir = new File(map.getCacheDir(), "downloads");
        File trackFile = write(new File(dir, "ride.gpx"), TRACK);
        File routeFile = write(new File(dir, "trip.gpx"), "<rte><name>Trip</name>"
                + "<rtept lat=\"50.0875\" lon=\"14.4214\"><name>Demo City</name></rtept>"
                + "<rtept lat=\"49.9500\" lon=\"14.1200\"><name>Lakeview</name></rtept>"
                + "<rtept lat=\"50.2100\" lon=\"14.8300\"><name>Hillford</name></rtept></rte>\n");

        // The same import steps serve both files: a GPX file with a track and one with a route.
        for (File file : new File[] {trackFile, routeFile})
        {
            assertTrue(map.handleIntentData(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))));
            DialogFragment importDialog = null;
            // Parsing finishes some time after the intent is handled, so the dialog is looked for
            // after each of at most 200 idle() calls.
            for (int i = 0; i < 200 && importDialog == null; i++)
            {
                FirstStart.idle();
                importDialog = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag("GPX Import Dialog");
            }
            assertNotNull(importDialog);
            Dialog dialog = importDialog.getDialog();
            // Selects everything in the file, then imports it; answerDialog() then handles the
            // dialog that follows the import.
            dialog.findViewById(R.id.buttonGPXSelectAll).performClick();
            dialog.findViewById(R.id.buttonGPXImport).performClick();
            FirstStart.idle();
            start.answerDialog();
        }

        // The track is copied into the GPX directory under its own file name, keeping its three
        // points.
        File imported = new File(NavigatorApplication.instance.ioManager.gpxDirectory, "ride.gpx");
        assertTrue(imported.getPath(), imported.exists());
        GPXParsedData track = GPXParser.parse(new FileInputStream(imported), imported.getName());
        assertEquals(3, track.tracks.get(0).segments.get(0).size());
        // The route becomes a saved route named after its <name>, with its three points in file
        // order.
        assertTrue(RtgNav.getInstance().routeExists("Trip"));
        ArrayList<RoutingPoint> points = RtgNav.getInstance().readSet("Trip");
        assertEquals(3, points.size());
        assertEquals("Hillford", points.get(2).name);
    }

    @Test
    public void anOpenedNmeaFileIsImportedAsARecordedGpxTrack() throws Exception
    {
        MapActivity map = Fixes.startWithGps(start);
        File file = new File(new File(map.getCacheDir(), "downloads"), "drive.nmea");
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), ("$GPGGA,080000,5005.2500,N,01425.2840,E,1,08,0.9,200.0,M,46.9,M,,*47\r\n"
                + "$GPRMC,080000,A,5005.2500,N,01425.2840,E,10.0,0.0,171226,,,A*6C\r\n"
                + "$GPGGA,080001,5005.4000,N,01425.8000,E,1,08,0.9,210.0,M,46.9,M,,*47\r\n"
                + "$GPRMC,080001,A,5005.4000,N,01425.8000,E,10.0,0.0,171226,,,A*6C\r\n").getBytes("US-ASCII"));
        File gpx = NavigatorApplication.instance.ioManager.gpxDirectory;
        // Counts the files already in the GPX directory, so the import can be shown to add exactly
        // one; a directory that does not exist yet counts as zero.
        int before = gpx.exists() ? gpx.list().length : 0;

        assertTrue(map.handleIntentData(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))));
        FirstStart.idle();
        DialogFragment info = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag("ImportInfoDialogFragment");
        assertNotNull(info);
        info.getDialog().findViewById(R.id.buttonImport).performClick();
        FirstStart.idle();

        File[] files = gpx.listFiles();
        assertEquals(before + 1, files.length);
        for (File f : files)
            if (f.lastModified() >= file.lastModified())
                assertEquals(2, GPXParser.parse(new FileInputStream(f), f.getName()).tracks.get(0).segments.get(0).size());
    }

    @Test
    public void replayOfARecordedTrackFeedsItsPositionsIntoNavigation() throws Exception
    {
        MapActivity map = Fixes.startWithGps(start);
        IOManager io = NavigatorApplication.instance.ioManager;
        write(new File(io.gpxDirectory, "ride.gpx"), TRACK);
        GpsDataFragment recorded = recordedTab(map);
        // Tapping a file opens its action list, where item 1 replays it, and My Places finishes so
        // the map takes over.
        int row = recorded.files.indexOf("ride.gpx");
        recorded.listView.performItemClick(null, row, row);
        FirstStart.idle();
        chooseItem(1); // replay
        assertTrue(places.get().isFinishing());

        long end = System.currentTimeMillis() + 15_000;
        RtgNav nav = RtgNav.getInstance();
        // navigation keeps positions as degrees times 3,600,000, so 50.21 is 180,756,000. The loop
        // runs idle() until that value is reached or 15 s pass, and the assertions then allow 2
        // units either way.
        while (nav.posLat != (int) Math.round(50.21 * 3600000) && System.currentTimeMillis() < end)
            FirstStart.idle();
        assertEquals(50.21 * 3600000, nav.posLat, 2);
        assertEquals(14.83 * 3600000, nav.posLon, 2);
    }

    /** Types a text into the input dialog on top and confirms it. */
    private static void typeAndConfirm(String text)
    {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The input is looked up by android.R.id.edit first; if the dialog's layout has no view
        // with that id, the first EditText in its view tree is used.
        android.widget.EditText input = dialog.getWindow().getDecorView().findViewById(android.R.id.edit);
        if (input == null)
            input = firstEdit(dialog.getWindow().getDecorView());
        input.setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
    }

    private static android.widget.EditText firstEdit(android.view.View view)
    {
        // Depth-first over the view tree, returning the first EditText in child order, or null
        // when there is none.
        if (view instanceof android.widget.EditText)
            return (android.widget.EditText) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
            {
                android.widget.EditText found = firstEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    private static void tapFile(GpsDataFragment recorded, String name, int action)
    {
        int row = recorded.files.indexOf(name);
        // The message carries the file name and the whole list, so a missing file is easy to see
        // in the failure.
        assertTrue(name + " " + recorded.files, row >= 0);
        recorded.listView.performItemClick(null, row, row);
        FirstStart.idle();
        chooseItem(action);
    }

    @Test
    public void recordedFilesAreShownRenamedSavedSharedSelectedDeletedAndShownOnTheMap() throws Exception
    {
        MapActivity map = Fixes.startWithGps(start);
        IOManager io = NavigatorApplication.instance.ioManager;
        write(new File(io.gpxDirectory, "ride.gpx"), TRACK);
        write(new File(io.gpxDirectory, "walk.gpx"), TRACK);
        File nmea = new File(io.nmeaDirectory, "drive.nmea");
        nmea.getParentFile().mkdirs();
        java.nio.file.Files.write(nmea.toPath(), "$GPRMC,080000,A,5005.2500,N,01425.2840,E,10.0,0.0,171226,,,A*6C\r\n".getBytes("US-ASCII"));
        GpsDataFragment recorded = recordedTab(map);
        MyPlacesActivity activity = places.get();
        // Two GPX files and one NMEA file are listed together on the tab.
        assertEquals(3, recorded.files.size());

        // info: the file's content, read-only
        tapFile(recorded, "ride.gpx", 7);
        DialogFragment info = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ImportInfoDialogFragment");
        assertNotNull(info);
        String shown = FirstStart.viewTree(info.getDialog().getWindow().getDecorView(), "");
        // The dump of the dialog's views must contain the track's name from TRACK.
        assertTrue(shown, shown.contains("Ride"));
        assertEquals(View.GONE, info.getDialog().findViewById(R.id.buttonImport).getVisibility()); // no import here
        info.dismiss();
        FirstStart.idle();

        // rename
        tapFile(recorded, "ride.gpx", 2);
        typeAndConfirm("morning");
        assertTrue(new File(io.gpxDirectory, "morning.gpx").exists());
        assertFalse(new File(io.gpxDirectory, "ride.gpx").exists());
        assertTrue(recorded.files.toString(), recorded.files.contains("morning.gpx"));

        // save as: a copy where the user chooses
        tapFile(recorded, "morning.gpx", 6);
        org.robolectric.shadows.ShadowActivity.IntentForResult saveAs = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, saveAs.intent.getAction());
        File copy = new File(activity.getCacheDir(), "copy.gpx");
        shadowOf(activity).receiveResult(saveAs.intent, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(copy)));
        FirstStart.idle();
        assertEquals(new File(io.gpxDirectory, "morning.gpx").length(), copy.length());

        // share: the file through the app's file provider
        tapFile(recorded, "morning.gpx", 5);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertNotNull(share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());

        // multi-select: select all, then none again, keeps the mode; saving then copies nothing
        recorded.listView.setItemChecked(recorded.files.indexOf("walk.gpx"), true);
        FirstStart.idle();
        android.view.ActionMode.Callback modes = (android.view.ActionMode.Callback) listField(recorded.listView, "mMultiChoiceModeCallback");
        android.view.ActionMode mode = (android.view.ActionMode) listField(recorded.listView, "mChoiceActionMode");
        assertNotNull(mode);
        // Select-all toggles: the first click checks all three files, the second unchecks them
        // all, while the mode stays active.
        modes.onActionItemClicked(mode, new org.robolectric.fakes.RoboMenuItem(R.id.menu_select_all));
        assertEquals(3, recorded.adapter.checkedItems.size());
        modes.onActionItemClicked(mode, new org.robolectric.fakes.RoboMenuItem(R.id.menu_select_all));
        assertEquals(0, recorded.adapter.checkedItems.size());
        // Saving with nothing checked still asks for a folder but copies no file into it.
        modes.onActionItemClicked(mode, new org.robolectric.fakes.RoboMenuItem(R.id.menu_save));
        File folder = new File(activity.getCacheDir(), "folder");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new Intent().setData(ChosenFolder.pick(folder)));
        FirstStart.idle();
        assertEquals(0, folder.list().length);

        // two files checked, saved to a folder the user chooses, then deleted
        recorded.listView.setItemChecked(recorded.files.indexOf("walk.gpx"), true);
        recorded.listView.setItemChecked(recorded.files.indexOf("drive.nmea"), true);
        FirstStart.idle();
        assertEquals(2, recorded.adapter.checkedItems.size());
        // Saving with files checked opens a folder-tree picker, and each checked file is copied
        // with the same length under its own name.
        modes.onActionItemClicked(mode, new org.robolectric.fakes.RoboMenuItem(R.id.menu_save));
        org.robolectric.shadows.ShadowActivity.IntentForResult folderPicker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, folderPicker.intent.getAction());
        shadowOf(activity).receiveResult(folderPicker.intent, android.app.Activity.RESULT_OK, new Intent().setData(ChosenFolder.pick(folder)));
        FirstStart.idle();
        assertEquals(new File(io.gpxDirectory, "walk.gpx").length(), new File(folder, "walk.gpx").length());
        assertEquals(nmea.length(), new File(folder, "drive.nmea").length());
        // Deleting the checked files asks for confirmation; after the positive button, only
        // morning.gpx is left.
        modes.onActionItemClicked(mode, new org.robolectric.fakes.RoboMenuItem(R.id.menu_delete));
        FirstStart.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        assertFalse(nmea.exists());
        assertFalse(new File(io.gpxDirectory, "walk.gpx").exists());
        assertEquals(java.util.Collections.singletonList("morning.gpx"), recorded.files);

        // show on map: the map shows the track
        tapFile(recorded, "morning.gpx", 0);
        assertTrue(activity.isFinishing());
        shadowOf(map).receiveResult(new Intent(map, MyPlacesActivity.class), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        FirstStart.idle();
        assertEquals("MAP", MapActivity.fragmentsManager.getCurrentScreen());
        // The map screen is in front, and the track player holds the full path of the shown file.
        assertEquals(new File(io.gpxDirectory, "morning.gpx").getPath(), io.nmeaPlayer.trackName);
    }

    @Test
    public void deleteAllEmptiesTheRecordedTab() throws Exception
    {
        MapActivity map = Fixes.startWithGps(start);
        IOManager io = NavigatorApplication.instance.ioManager;
        write(new File(io.gpxDirectory, "ride.gpx"), TRACK);
        write(new File(io.gpxDirectory, "walk.gpx"), TRACK);
        GpsDataFragment recorded = recordedTab(map);
        // Action 3 deletes the one file at once, with no confirmation.
        tapFile(recorded, "walk.gpx", 3);
        assertFalse(new File(io.gpxDirectory, "walk.gpx").exists());
        assertEquals(1, recorded.files.size());
        // Action 4 deletes all files after confirmation, leaving no .gpx file and an empty list.
        tapFile(recorded, "ride.gpx", 4);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        assertEquals(0, IOManager.listFiles(io.gpxDirectory, ".gpx").size());
        assertTrue(recorded.files.isEmpty());
    }

    /** The list's action mode and its multi-choice callback, which the mode's buttons call. */
    private static Object listField(android.widget.ListView list, String name) throws Exception
    {
        // getDeclaredField on AbsListView itself, since these fields are declared there and not on
        // ListView; setAccessible opens them for reading.
        java.lang.reflect.Field field = android.widget.AbsListView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(list);
    }

    @Test
    public void anOpenedRoutingPointsFileBecomesTheRouteWhenImported() throws Exception
    {
        MapActivity map = Fixes.startWithGps(start);
        File file = new File(new File(map.getCacheDir(), "downloads"), "trip.rtp");
        file.getParentFile().mkdirs();
        // Three points in ;-separated fields; the fourth field of Lakeview's line is 1, and that
        // point comes back disabled.
        java.nio.file.Files.write(file.toPath(), ("2;180315000;51917040;0;Demo City\n"
                + "3;179820000;50832000;1;Lakeview\n"
                + "1;180756000;53388000;0;Hillford\n").getBytes("UTF-8"));
        assertTrue(map.handleIntentData(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))));
        DialogFragment importDialog = null;
        for (int i = 0; i < 200 && importDialog == null; i++)
        {
            FirstStart.idle();
            importDialog = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag("Routing Points Import Dialog");
        }
        assertNotNull(importDialog);
        AlertDialog dialog = (AlertDialog) importDialog.getDialog();
        // The import dialog lists one row per line of the file.
        assertEquals(3, dialog.getListView().getAdapter().getCount());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        RoutingPoint[] points = RtgNav.getInstance().getRoutingPoints();
        assertEquals(3, points.length);
        // The points keep the order of the file's lines, whatever their first field says.
        assertEquals("Demo City", points[0].name);
        assertEquals("Lakeview", points[1].name);
        assertTrue(points[1].disabled);
        assertFalse(points[0].disabled);
        assertEquals("Hillford", points[2].name);
        assertTrue(RtgNav.getInstance().hasDestination());
        // Removes the imported points at the end of the test.
        RtgNav.getInstance().deleteAllRoutingPoints();
    }
}
