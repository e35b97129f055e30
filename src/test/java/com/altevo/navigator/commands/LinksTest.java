/*
 * Checks how the map screen handles ACTION_VIEW intents from other apps: geo: links,
 * altevo.navigator: links, web map links and opened files. Most tests open the map with
 * MapUser.openMap and hand each link to the running screen through open(), which calls onNewIntent
 * and then MapUser.comeBack. One test instead builds a second MapActivity with the link as its
 * starting intent and keeps it in linked, so stop() can end its lifecycle. Results are read from
 * RtgNav's routing points, whose coordinates are compared as degrees times 3,600,000 within 40
 * units, and from the dialogs and toasts Robolectric records.
 */
package com.altevo.navigator.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.RoutingPoint;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.map.MapUser;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator_pro_truck.R;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Links (geo:, altevo.navigator:) and files that another app opens with the navigator: the route gets their places. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest
{
    private final FirstStart start = new FirstStart();
    /**
     * Set only by geoLinkBecomesTheDestination, and null in the other tests.
     */
    private ActivityController<MapActivity> linked;

    @After
    public void stop()
    {
        // Drives the linked activity through pause, stop and destroy before the FirstStart is
        // closed.
        if (linked != null)
            linked.pause().stop().destroy();
        start.close();
        start.server.stop(0);
    }

    @Test
    public void geoLinkBecomesTheDestination() throws Exception
    {
        start.firstStart();
        // The first start sets the app up and close() ends it, so that the link builds a separate
        // MapActivity from its own intent.
        start.close();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:48.1486,17.1077?z=15"));
        linked = Robolectric.buildActivity(MapActivity.class, link).setup();
        // The points appear only after the map handles the intent; the loop idles and answers any
        // dialog for up to 10 seconds, and a failure lists start.steps.
        long end = System.currentTimeMillis() + 10_000;
        RoutingPoint[] points = RtgNav.getInstance().getRoutingPoints();
        while (points.length == 0 && System.currentTimeMillis() < end)
        {
            FirstStart.idle();
            start.answerDialog();
            points = RtgNav.getInstance().getRoutingPoints();
        }
        assertTrue(start.steps.toString(), points.length > 0);
        RoutingPoint destination = points[points.length - 1];
        // 48.1486 times 3,600,000 is 173,334,960; 40 units of tolerance are about 0.000011
        // degrees, and the z=15 parameter does not affect the point.
        assertEquals(48.1486 * 3_600_000, destination.lat, 40);
        assertEquals(17.1077 * 3_600_000, destination.lon, 40);
    }

    @Test
    public void navigatorLinkAsksForItsPointsStartsAndStopsNavigation()
    {
        MapActivity map = MapUser.openMap(start);
        MapUser.leaveNoRoute();
        // l holds two points, each as lat,lon,name and split by ';'; dname names the destination,
        // and action=ask makes the map ask before routing.
        open(map, "altevo.navigator:?l=48.1,17.1,Depot;48.2,17.2,Shop&dname=Shop%20Gate&action=ask");
        MapUser.waitFor("the question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) question.findViewById(android.R.id.message)).getText().toString();
        // The question names the destination from l ("Shop", not dname's "Shop Gate") and counts 1
        // waypoint, the Depot.
        assertTrue(text, text.contains(map.getString(R.string.map_toolbar_short_finish) + ": Shop"));
        assertTrue(text, text.contains(map.getString(R.string.gpx_waypoints) + " 1"));
        question.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Any dialog met on the way is answered inside the wait until
        // NavigationStatus.isNavigating(true) holds.
        MapUser.waitFor("navigation", () -> {
            start.answerDialog();
            return NavigationStatus.isNavigating(true);
        });
        RoutingPoint[] points = RtgNav.getInstance().getRoutingPoints();
        // Depot ends up second to last, and the destination carries dname's "Shop Gate" with l's
        // latitude 48.2, that is 173,520,000.
        assertEquals("Depot", points[points.length - 2].name);
        assertEquals("Shop Gate", points[points.length - 1].name);
        assertEquals(48.2 * 3_600_000, points[points.length - 1].lat, 40);

        // navigate=stop ends the navigation through the same link path.
        open(map, "altevo.navigator:?navigate=stop");
        MapUser.waitFor("the stop", () -> !NavigationStatus.isNavigating(true));
        MapUser.leaveNoRoute();
    }

    @Test
    public void geoAndMapLinksWithCoordinatesDegreesOrAPlaceName()
    {
        MapActivity map = MapUser.openMap(start);
        String[] links = {"geo:0,0?q=48.4,17.4(Warehouse)", "geo:0,0?q=" + Uri.encode("N 48°30' E 17°45'"), "geo:0,0?q=Demo%20City",
                "http://www.openstreetmap.org/?query=Depot&map=15/48.6/17.6", "https://maps.example.org/maps/place/@48.7,17.7,15z"};
        // the place name: a place found in Demo City of the downloaded map
        double[][] expected = {{48.4, 17.4, 0}, {48.5, 17.75, 0}, {50.0875, 14.4214, 0.01}, {48.6, 17.6, 0}, {48.7, 17.7, 0}};
        for (int i = 0; i < links.length; i++)
        {
            MapUser.leaveNoRoute();
            open(map, links[i]);
            MapUser.waitFor(links[i], () -> RtgNav.getInstance().hasDestination());
            RoutingPoint[] points = RtgNav.getInstance().getRoutingPoints();
            RoutingPoint destination = points[points.length - 1];
            // The tolerance is 40 units plus the row's extra degrees times 3,600,000, so the place
            // name's 0.01 degrees allows 36,040 units.
            assertEquals(links[i], expected[i][0] * 3_600_000, destination.lat, 40 + expected[i][2] * 3_600_000);
            assertEquals(links[i], expected[i][1] * 3_600_000, destination.lon, 40 + expected[i][2] * 3_600_000);
        }
        MapUser.leaveNoRoute();
    }

    @Test
    public void openedRoutingPointsAndColourSchemeFilesAreImported() throws Exception
    {
        MapActivity map = MapUser.openMap(start);
        MapUser.leaveNoRoute();
        // The files go to a temporary directory and are opened by file: URI.
        File dir = java.nio.file.Files.createTempDirectory("opened").toFile();
        File route = new File(dir, "Tour.rtp");
        // Fields are split by ';' with the name last; the points come out in line order (Depot,
        // Mill, Harbour) although the first fields read 2, 3, 1, and the third line's 180720000
        // becomes Harbour's latitude.
        java.nio.file.Files.write(route.toPath(), ("2;180000000;61200000;0;Depot\n3;180360000;61560000;0;Mill\n"
                + "1;180720000;61920000;0;Harbour\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        open(map, Uri.fromFile(route).toString());
        MapUser.waitFor("the import dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The import dialog lists one entry per line, 3 here, before answerDialog accepts it.
        assertEquals(3, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        start.answerDialog();
        RoutingPoint[] points = RtgNav.getInstance().getRoutingPoints();
        assertEquals(3, points.length);
        assertEquals("Depot", points[0].name);
        assertEquals("Harbour", points[2].name);
        assertEquals(180720000, points[2].lat, 40);

        File scheme = new File(dir, "Harbour.mtheme");
        java.nio.file.Files.write(scheme.toPath(), "background=#203040\n".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        open(map, Uri.fromFile(scheme).toString());
        // Waits until the latest showing dialog is a list with three choices.
        MapUser.waitFor("the scheme question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() == 3);
        android.widget.ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Choosing item 1, the second of three, sets the night colour scheme to the file's name
        // without ".mtheme" and copies the file into the installation's dataDir.
        choices.performItemClick(choices.getChildAt(1), 1, choices.getItemIdAtPosition(1));
        FirstStart.idle();
        assertEquals("Harbour", androidx.preference.PreferenceManager.getDefaultSharedPreferences(map)
                .getString(map.getString(R.string.cfg_mpv_night_color_scheme), ""));
        assertTrue(new File(NavigatorApplication.instance.getInstallation().dataDir, "Harbour.mtheme").isFile());

        File empty = new File(dir, "Empty.rtp");
        java.nio.file.Files.write(empty.toPath(), "no points\n".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        open(map, Uri.fromFile(empty).toString());
        // An .rtp file without points raises the routes_empty_import toast and leaves the three
        // imported points in place.
        MapUser.waitFor("the empty file's message", () -> map.getString(R.string.routes_empty_import).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(3, RtgNav.getInstance().getRoutingPoints().length);

        File other = new File(dir, "notes.txt");
        java.nio.file.Files.write(other.toPath(), "x".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // An unsupported file type is answered with a toast that is read straight after open,
        // without waiting.
        open(map, Uri.fromFile(other).toString());
        assertEquals(map.getString(R.string.unsupported_file_type), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        MapUser.leaveNoRoute();
    }

    /** Another app opens the link with the running map screen. */
    private void open(MapActivity map, String link)
    {
        // onNewIntent is called directly on the running screen instead of starting a new activity.
        map.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        MapUser.comeBack(start);
    }
}
