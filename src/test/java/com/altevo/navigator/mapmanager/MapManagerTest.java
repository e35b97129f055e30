/*
 * Robolectric tests that drive the map manager screen through a resumed download, a cancelled
 * download, a download refused for its MD5, deletion, and the USB import screen. Each test first
 * calls start.firstStart(), which gives the map activity, and then reshapes the fake world around
 * it. network fakes the connectivity state. serveFurtherRegion rewrites what start's HTTP server
 * hands out. relayMaps places a proxy in front of a second map-data server so that the first map
 * response can be cut or stalled. The shared helpers chooseTestland, waitFor and box then walk the
 * screens, and stop tears start down after every test.
 */
package com.altevo.navigator.mapmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.preferences.ChosenFolder;
import com.altevo.navigator_pro_truck.R;
import com.altevo.stubs.servers.MapDataServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The map manager reached from the menu: a further region is downloaded and checked, map data is deleted. */
@RunWith(RobolectricTestRunner.class)
public class MapManagerTest
{
    /**
     * Shared fixture for one test. Its server is reconfigured by serveFurtherRegion and relayMaps,
     * and stop closes it after the test.
     */
    private final FirstStart start = new FirstStart();
    /**
     * Gives a fresh directory per test. newFolder refuses a name that already exists, so
     * serveFurtherRegion ("mapdata") and stick ("stick") can each run only once in a test, and
     * stick already calls serveFurtherRegion.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs after every test, including failing ones. stop(0) ends the HTTP server without waiting
     * for exchanges still in progress.
     */
    @After
    public void stop()
    {
        start.close();
        start.server.stop(0);
    }

    /**
     * The map manager in a mode, as MapActivity.startMapManager starts it once its check has passed (the tools dialog's
     * way there stops on the NMEA replay check: NavigatorApplication.ioManager is null after the start).
     */
    static MapManagerActivity openMapManager(MapActivity activity, String mode)
    {
        // The mode travels under the key held in R.string.extra_mode, and the tests pass
        // "DOWNLOAD" or "DELETE". setup() takes the activity through create, start and resume, so
        // its first screen is already built when it is returned.
        Intent intent = new Intent(activity, MapManagerActivity.class).putExtra(activity.getString(R.string.extra_mode), mode);
        return Robolectric.buildActivity(MapManagerActivity.class, intent).setup().get();
    }

    /** The tools dialog, opened from the menu. */
    public static Dialog toolsDialog(MapActivity activity)
    {
        // The click only schedules the dialog fragment, so idling is needed before the fragment
        // manager can find it under the tag "TOOLS".
        activity.findViewById(R.id.menu_tools).performClick();
        FirstStart.idle();
        // If no fragment has that tag, the cast passes on null and getDialog throws a
        // NullPointerException rather than giving an assertion message.
        Dialog tools = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TOOLS")).getDialog();
        assertTrue(tools.isShowing());
        return tools;
    }

    /** Runs the screen, confirming what it asks, until done. */
    void waitFor(MapManagerActivity manager, BooleanSupplier done, String what)
    {
        // Thirty seconds of wall-clock time. On timeout the error carries the screen's whole view
        // tree, so the failure shows which page was stuck.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError(what + FirstStart.viewTree(manager.getWindow().getDecorView(), ""));
            // Each round drains the looper and then lets start.answerDialog confirm whatever
            // dialog is up, so confirmations along the way never block the loop.
            FirstStart.idle();
            start.answerDialog();
        }
    }

    /** Runs the screen, answering nothing, until done. */
    static void waitQuietly(MapManagerActivity manager, BooleanSupplier done, String what)
    {
        // Same deadline as waitFor, but nothing is answered. Tests use it when they must inspect a
        // dialog themselves, such as the resume question, before it is confirmed.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                // The latest dialog's tree is added to the error when one exists, since a waiting
                // dialog is a common reason for the screen to stop.
                Dialog dialog = ShadowDialog.getLatestDialog();
                throw new AssertionError(what + FirstStart.viewTree(manager.getWindow().getDecorView(), "")
                        + (dialog == null ? "" : FirstStart.viewTree(dialog.getWindow().getDecorView(), "dialog ")));
            }
            FirstStart.idle();
        }
    }

    /**
     * False both when the id is absent and when the view or one of its ancestors is not visible,
     * so hidden pages of the same layout do not count.
     */
    static boolean shown(MapManagerActivity manager, int page)
    {
        View v = manager.findViewById(page);
        return v != null && v.isShown();
    }

    /** The row's check box of the region shown with caption. */
    static CheckBox box(View view, String caption)
    {
        // Depth-first search. A group whose direct children hold both a CheckBox and a TextView
        // containing caption returns that CheckBox; otherwise its children are searched in order.
        // Views that are not groups give null.
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            boolean hasCaption = false;
            CheckBox found = null;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                View child = group.getChildAt(i);
                // If one group holds several check boxes, the last one wins.
                if (child instanceof CheckBox)
                    found = (CheckBox) child;
                // The match is a substring test, so a row captioned "Testland/Village" matches
                // "Testland".
                if (child instanceof TextView && ((TextView) child).getText().toString().contains(caption))
                    hasCaption = true;
            }
            if (found != null && hasCaption)
                return found;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                CheckBox box = box(group.getChildAt(i), caption);
                if (box != null)
                    return box;
            }
        }
        return null;
    }

    /** What the download confirmation showed. */
    String confirmation;

    /**
     * Opens the map manager for download, searches the region list for Testland, ticks it and confirms the download;
     * listShown runs once the list is shown.
     */
    MapManagerActivity chooseTestland(MapActivity activity, Runnable listShown)
    {
        // The region list loads from the server asynchronously, so the loop waits until the
        // adapter has at least one group.
        MapManagerActivity manager = openMapManager(activity, "DOWNLOAD");
        waitFor(manager, () -> {
            ExpandableListView list = manager.findViewById(R.id.regionsExpandableListView);
            return list != null && list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0;
        }, "no region list");
        // Runs after the list, with its sizes and MD5 sums, has been read but before anything is
        // ticked. The MD5 test alters the served file here.
        listShown.run();
        ExpandableListView regions = manager.findViewById(R.id.regionsExpandableListView);
        ((TextView) manager.findViewById(R.id.inputEdit)).setText("testl");
        FirstStart.idle();
        CheckBox region = null;
        // Each group is expanded and each child selected so that its row is scrolled into view.
        // Only rows on screen exist as child views, hence the flat position minus the first
        // visible one.
        for (int group = 0; region == null && group < regions.getExpandableListAdapter().getGroupCount(); group++)
        {
            regions.expandGroup(group);
            for (int child = 0; region == null && child < regions.getExpandableListAdapter().getChildrenCount(group); child++)
            {
                regions.setSelectedChild(group, child, true);
                FirstStart.idle();
                // Worked example: with group 0 expanded to two children, child (1,0) has flat
                // position 4 (group 0, its two children, group 1, then this row). If position 2 is
                // the first visible one, the row is getChildAt(2).
                int row = regions.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
                region = box(regions.getChildAt(row - regions.getFirstVisiblePosition()), "Testland");
            }
        }
        assertNotNull(FirstStart.viewTree(regions, ""), region);
        assertNull("the search shows only what matches", box(regions, "Demoland"));
        region.performClick();
        FirstStart.idle();
        ((ViewGroup) manager.findViewById(R.id.downloader_page2)).findViewById(R.id.actionButton).performClick();
        FirstStart.idle();
        // the confirmation shows the size of the new data
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirmation = FirstStart.viewTree(confirm.getWindow().getDecorView(), "");
        assertTrue(confirmation, confirmation.contains(manager.getString(R.string.text_new_data) + ": "));
        // Confirms the download. From here on the manager runs the transfer on its own.
        start.answerDialog();
        return manager;
    }

    @Test
    public void downloadOfAFurtherRegionResumesAfterALostConnectionAndTheEngineFindsIt() throws Exception
    {
        MapActivity activity = start.firstStart();
        // Wi-Fi is reported as connected, so the manager does not ask about mobile data.
        network(activity, ConnectivityManager.TYPE_WIFI);
        File maps = NavigatorApplication.instance.getInstallation().getMapsDir();
        File served = serveFurtherRegion();
        // Registers 1000 blocks as total, free and available for the maps directory, so the
        // confirmation must not report missing space. The MD5 test registers nothing and gets the
        // no-space wording.
        ShadowStatFs.registerStats(maps, 1000, 1000, 1000);
        // Port 0 lets the system choose a free port. The second server serves the directory
        // holding Testland.
        HttpServer second = MapDataServer.start(0, served.getParentFile());
        try
        {
            List<String> ranges = cutFirstDownload(second, activity);
            MapManagerActivity manager = chooseTestland(activity, () -> {});
            assertFalse(confirmation, confirmation.contains(activity.getString(R.string.text_question_download_data_no_space)));
            String resume = manager.getString(R.string.text_question_resume_download);
            // The test waits without answering, so the resume question stays open and can be
            // matched by its message.
            waitQuietly(manager, () -> {
                Dialog shown = ShadowDialog.getLatestDialog();
                return shown != null && shown.isShowing() && shown.findViewById(android.R.id.message) != null && resume.equals(message(shown));
            }, "no resume question " + ranges);
            assertTrue(manager.findViewById(R.id.downloader_page3).isShown());
            // The connection comes back before the resume question is confirmed, since relayMaps
            // dropped it after the first half.
            network(activity, ConnectivityManager.TYPE_WIFI);
            start.answerDialog();
            waitFor(manager, () -> shown(manager, R.id.downloader_page4), "no result page");

            // The first request carries no Range header (null), and the second asks for the rest
            // from half the file. For a 1001-byte file the relay sent 500 bytes, so the second
            // header reads "bytes=500-". Both sides use integer division of the same length.
            assertEquals("[null, bytes=" + served.length() / 2 + "-]", ranges.toString());
            File further = new File(maps, served.getName());
            // The resumed file must equal the served one byte for byte, which shows that both
            // halves were joined in order.
            assertEquals(md5(served), md5(further));
            assertTrue(manager.findViewById(R.id.successIcon).isShown());
            manager.findViewById(R.id.downloader_page4).findViewById(R.id.actionButton).performClick();
            FirstStart.idle();
            // Finishing the result page hands back the restart extra, which tells the caller to
            // reload maps.
            assertTrue(shadowOf(manager).getResultIntent().getBooleanExtra(manager.getString(R.string.extra_restart), false));
        }
        finally
        {
            second.stop(0);
        }
        // A fresh start loads the maps directory again, and the search for the town added by
        // serveFurtherRegion proves the engine reads the new region.
        start.close();
        start.restart();
        assertFalse(com.altevo.navigator.engine.EngineCore.search("Testville", 5).isEmpty());
    }

    @Test
    public void aCancelledDownloadLeavesNoMapData() throws Exception
    {
        MapActivity activity = start.firstStart();
        network(activity, ConnectivityManager.TYPE_WIFI);
        File served = serveFurtherRegion();
        HttpServer second = MapDataServer.start(0, served.getParentFile());
        // Holds the first map response halfway until the test has cancelled.
        CountDownLatch stalled = new CountDownLatch(1);
        try
        {
            List<String> ranges = relayMaps(second, activity, stalled);
            MapManagerActivity manager = chooseTestland(activity, () -> {});
            // A non-empty list means the map request has reached the relay, so the transfer is in
            // progress on page 3.
            waitQuietly(manager, () -> !ranges.isEmpty(), "no download");
            assertTrue(manager.findViewById(R.id.downloader_page3).isShown());
            manager.findViewById(R.id.downloader_page3).findViewById(R.id.actionButton).performClick();
            FirstStart.idle();
            assertEquals(manager.getString(R.string.text_question_cancel_download), message(ShadowDialog.getLatestDialog()));
            start.answerDialog();
            // Releasing the latch lets the relay finish its response only after the cancel, so a
            // late body must not bring the file back.
            stalled.countDown();
            waitQuietly(manager, () -> shown(manager, R.id.downloader_page4), "no result page");

            // A cancelled transfer leaves neither the file nor a partial copy under the final
            // name.
            assertFalse(new File(NavigatorApplication.instance.getInstallation().getMapsDir(), served.getName()).exists());
            assertTrue(manager.findViewById(R.id.unsuccessIcon).isShown());
        }
        finally
        {
            // Counting down again is a no-op when it is already zero. On a failed assertion it
            // frees a relay thread that would otherwise wait its full thirty seconds.
            stalled.countDown();
            second.stop(0);
        }
    }

    @Test
    public void aDownloadWhoseMd5DiffersFromTheRegionListIsRefused() throws Exception
    {
        MapActivity activity = start.firstStart();
        network(activity, ConnectivityManager.TYPE_WIFI);
        File served = serveFurtherRegion();
        // the file changes on the server after its list was read: what arrives is not what the list promised
        MapManagerActivity manager = chooseTestland(activity, () -> {
            try
            {
                // "Testville" and "Testvilla" have the same length, so the file keeps the size the
                // list announced and only its MD5 differs.
                Files.write(served.toPath(), new String(Files.readAllBytes(served.toPath()), StandardCharsets.UTF_8)
                        .replace("Testville", "Testvilla").getBytes(StandardCharsets.UTF_8));
            }
            catch (java.io.IOException e)
            {
                throw new AssertionError(e);
            }
        });
        // a full device: the confirmation tells how much space is missing
        assertTrue(confirmation, confirmation.contains(activity.getString(R.string.text_question_download_data_no_space)));
        // waitFor confirms the no-space question as well as any other dialog, so the download goes
        // ahead and fails only on the MD5 check.
        waitFor(manager, () -> shown(manager, R.id.downloader_page4), "no result page");

        assertFalse(new File(NavigatorApplication.instance.getInstallation().getMapsDir(), served.getName()).exists());
        assertTrue(manager.findViewById(R.id.unsuccessIcon).isShown());
        // The result page's text is gathered from its whole view tree, so the message can sit in
        // any child view.
        String results = FirstStart.viewTree(manager.findViewById(R.id.downloader_page4), "");
        assertTrue(results, results.contains(manager.getString(R.string.text_download_failed_md5)));
        // the download's listener, the map manager's page, logs the failure
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("MapManager").stream()
                .anyMatch(l -> l.msg.equals(manager.getString(R.string.text_download_failed_md5))));
    }

    /** The server's packages from now on: its own ones and a further region, Testland (with the town Testville), which is returned. */
    private File serveFurtherRegion() throws Exception
    {
        // Starts from a copy of the server's default packages, so the existing regions stay listed
        // alongside Testland.
        File dir = folder.newFolder("mapdata");
        for (File f : MapDataServer.defaultDataDir().listFiles())
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        File testland = new File(dir, "testland_osm.mca");
        // Testland is the demo countryside package with its id, region path and town name replaced
        // as text, so it stays a valid package that the engine can search.
        Files.write(testland.toPath(), new String(Files.readAllBytes(new File(dir, "demo_countryside_osm.mca").toPath()), StandardCharsets.UTF_8)
                .replace("demo_countryside_osm", "testland_osm").replace("Demoland/Countryside", "Testland/Village")
                .replace("Hillford", "Testville").getBytes(StandardCharsets.UTF_8));
        // These contexts are removed before register adds them again for the new directory.
        // HttpServer.removeContext throws when a path has no context, so this must run before
        // relayMaps replaces "/maps/" and at most once per test.
        for (String path : new String[] {"/pn_update/getAddr/", "/dcf/", "/maps/"})
            start.server.removeContext(path);
        MapDataServer.register(start.server, dir);
        return testland;
    }

    /**
     * From now on the maps come through the second map-data server: the first download breaks off after half of
     * the file, when the device loses its connection. Returns the Range headers of the map requests.
     */
    private List<String> cutFirstDownload(HttpServer second, Context context)
    {
        return relayMaps(second, context, null);
    }

    /**
     * From now on the maps come through the second map-data server; the first download sends half of the file,
     * then waits for stalled to be released (it breaks off, as the device loses its connection, when stalled is
     * null). Returns the Range headers of the map requests.
     */
    private List<String> relayMaps(HttpServer second, Context context, CountDownLatch stalled)
    {
        // Synchronized because the handler runs on the server's thread while the test reads the
        // list on its own thread.
        List<String> ranges = java.util.Collections.synchronizedList(new ArrayList<>());
        start.server.removeContext("/maps/");
        start.server.createContext("/maps/", exchange -> {
            // Only package downloads (".mca") are recorded and may be cut. Region lists and other
            // files pass through whole.
            boolean map = exchange.getRequestURI().getPath().endsWith(".mca");
            if (map)
                ranges.add(exchange.getRequestHeaders().getFirst("Range"));
            // Forwards the same path and query to the second server on its chosen port.
            HttpURLConnection relay = (HttpURLConnection) new URL("http://127.0.0.1:" + second.getAddress().getPort()
                    + exchange.getRequestURI()).openConnection();
            // Authorization, Range and If-Range are copied so that the second server answers a
            // resume with the matching part.
            for (String header : new String[] {"Authorization", "Range", "If-Range"})
                if (exchange.getRequestHeaders().getFirst(header) != null)
                    relay.setRequestProperty(header, exchange.getRequestHeaders().getFirst(header));
            // getResponseCode sends the request. The validators and Content-Range are copied back
            // so the client can resume against them.
            int code = relay.getResponseCode();
            for (String header : new String[] {"ETag", "Last-Modified", "Content-Range"})
                if (relay.getHeaderField(header) != null)
                    exchange.getResponseHeaders().set(header, relay.getHeaderField(header));
            // HttpURLConnection throws from getInputStream for error codes, so bodies are read
            // only below 400.
            byte[] body = code < 400 ? relay.getInputStream().readAllBytes() : new byte[0];
            // For HttpExchange, -1 means no body; otherwise the full length is announced before
            // anything is written.
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            // Only the first map request (the list size is checked after the add) is held at half
            // until the latch is released or thirty seconds pass.
            if (map && ranges.size() == 1 && stalled != null)
            {
                out.write(body, 0, body.length / 2);
                out.flush();
                try
                {
                    stalled.await(30, TimeUnit.SECONDS);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                }
                out.write(body, body.length / 2, body.length - body.length / 2);
            }
            else if (map && ranges.size() == 1)
            {
                out.write(body, 0, body.length / 2);
                out.flush();
                network(context, -1);
            }
            else
                out.write(body);
            exchange.close();
        });
        return ranges;
    }

    private static String md5(File file)
    {
        // Uses MD5 from the package under test, the same sum the download and import checks
        // compare with.
        return MD5.md5OfFile(file.getAbsolutePath());
    }

    /** The active network the app sees: type (ConnectivityManager.TYPE_*) connected, or none when type is -1. */
    static void network(Context context, int type)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type reports no active network at all. Otherwise a connected, available
        // network of that type is reported, with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The map manager that the tools dialog's button starts. */
    static MapManagerActivity fromTools(MapActivity activity, int button)
    {
        // Same path as toolsDialog, but here a dialog button is clicked and the resulting start
        // intent is checked.
        activity.findViewById(R.id.menu_tools).performClick();
        FirstStart.idle();
        Dialog tools = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TOOLS")).getDialog();
        tools.findViewById(button).performClick();
        FirstStart.idle();
        // getNextStartedActivity consumes the recorded intent. The activity is then built from
        // that very intent, so the extras the dialog set are the ones the screen reads.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the tools dialog started nothing", started);
        assertEquals(MapManagerActivity.class.getName(), started.getComponent().getClassName());
        MapManagerActivity manager = Robolectric.buildActivity(MapManagerActivity.class, started).setup().get();
        FirstStart.idle();
        return manager;
    }

    static String message(Dialog dialog)
    {
        // Fails with an exception when the dialog has no standard message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** A stick with data/regions.dcf listing Testland (and the voice already installed) next to their files. */
    private File stick() throws Exception
    {
        File served = serveFurtherRegion();
        // Laid out as <stick>/data with the package files and regions.dcf. The stick's root, the
        // parent of data, is returned because that is the folder the picker hands over.
        File data = new File(folder.newFolder("stick"), "data");
        data.mkdirs();
        // The list starts with a comment line, which the reader must skip.
        StringBuilder dcf = new StringBuilder("# region list of the stick\n");
        for (String id : new String[] {"testland_osm", "sound_en"})
        {
            File file = new File(served.getParentFile(), id + ".mca");
            Files.copy(file.toPath(), new File(data, file.getName()).toPath());
            boolean sound = id.startsWith("sound");
            // One tab-separated line per file. The voice entry gets its caption, the "sound" type
            // and an empty map kind, and each line carries the copied file's actual length and
            // MD5, so the list matches its files until a test alters one.
            dcf.append(String.join("\t", "region", "Europe", sound ? "English voice" : "Testland/Village", id, "", sound ? "sound" : "regular",
                    Long.toString(file.length()), "61", "20261201", md5(file), "data/", file.getName(), "", "", "0", "1", sound ? "" : "osm",
                    "europe_osm/" + id)).append("\n");
        }
        Files.write(new File(data, "regions.dcf").toPath(), dcf.toString().getBytes(StandardCharsets.UTF_8));
        return data.getParentFile();
    }

    /** Opens the USB import, picks the stick's folder, ticks Testland in the stick's list and copies it; gives the
     *  import screen once the copy has ended. */
    private static NavigatorUsbDataImport importTestland(MapActivity activity, File stick)
    {
        // ChosenFolder.pick gives the tree Uri that the fake document picker returns below.
        Uri tree = ChosenFolder.pick(stick);
        NavigatorUsbDataImport importer = Robolectric.buildActivity(NavigatorUsbDataImport.class, new Intent(activity, NavigatorUsbDataImport.class)).setup().get();
        FirstStart.idle();
        importer.selectUsbButton.performClick();
        // The import button must ask for a folder via ACTION_OPEN_DOCUMENT_TREE. The result is
        // then fed back as if the user had chosen the stick.
        Intent picker = shadowOf(importer).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        shadowOf(importer).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        long end = System.currentTimeMillis() + 30_000;
        // Polls the screen's state up to thirty seconds while the stick's list is read.
        while (importer.uiState != NavigatorUsbDataImport.UiState.COUNTRY_LIST_DISPLAYED && System.currentTimeMillis() < end)
            FirstStart.idle();
        assertEquals(FirstStart.viewTree(importer.getWindow().getDecorView(), ""), NavigatorUsbDataImport.UiState.COUNTRY_LIST_DISPLAYED, importer.uiState);

        // the rows of the stick's list (drawn by its adapter)
        ExpandableListView regions = importer.downloadedCountryList;
        android.widget.ExpandableListAdapter rows = regions.getExpandableListAdapter();
        CheckBox region = null;
        // Rows are requested from the adapter with no view to reuse, so they need not be laid out
        // on screen.
        for (int group = 0; region == null && group < rows.getGroupCount(); group++)
            for (int child = 0; region == null && child < rows.getChildrenCount(group); child++)
                region = box(rows.getChildView(group, child, false, null, regions), "Testland");
        assertNotNull(FirstStart.viewTree(regions, ""), region);
        region.performClick();
        FirstStart.idle();
        importer.startCopyButton.performClick();
        FirstStart.idle();
        // Confirms the import dialog that the copy button opened.
        importer.importDialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Waits for either end state. No outcome is asserted here, so each caller checks success
        // or failure itself.
        end = System.currentTimeMillis() + 30_000;
        while (importer.uiState != NavigatorUsbDataImport.UiState.DATA_TRANSFER_DONE_FAILED
                && importer.uiState != NavigatorUsbDataImport.UiState.DATA_TRANSFER_DONE_SUCCESSFUL && System.currentTimeMillis() < end)
            FirstStart.idle();
        return importer;
    }

    @Test
    public void usbImportCopiesTheChosenRegionFromTheSticksRegionListAndChecksItsMd5() throws Exception
    {
        MapActivity activity = start.firstStart();
        File maps = NavigatorApplication.instance.getInstallation().getMapsDir();
        // Enough free space is registered, so the import's space check passes and only the MD5
        // decides the outcome.
        ShadowStatFs.registerStats(maps, 1000, 1000, 1000);
        File stick = stick();

        // the user whose product key unlocked the import (the map manager's request 39)
        NavigatorUsbDataImport importer = importTestland(activity, stick);
        assertEquals(FirstStart.viewTree(importer.getWindow().getDecorView(), ""), NavigatorUsbDataImport.UiState.DATA_TRANSFER_DONE_SUCCESSFUL, importer.uiState);

        // The copied region must equal the stick's file.
        assertEquals(md5(new File(stick, "data/testland_osm.mca")), md5(new File(maps, "testland_osm.mca")));
        importer.exitButton.performClick();
        FirstStart.idle();
        // Exiting reports a successful import to the caller through this extra.
        assertTrue(shadowOf(importer).getResultIntent().getBooleanExtra(importer.getString(R.string.extra_usb_import_finished_successfully), false));
    }

    @Test
    public void usbImportOfARegionWhoseFileDiffersFromTheSticksListEndsAsFailed() throws Exception
    {
        MapActivity activity = start.firstStart();
        File maps = NavigatorApplication.instance.getInstallation().getMapsDir();
        ShadowStatFs.registerStats(maps, 1000, 1000, 1000);
        File stick = stick();
        // the region's file on the stick is not what the stick's list promised
        File copy = new File(stick, "data/testland_osm.mca");
        // Same-length replacement: the size still matches the list and only the MD5 differs.
        Files.write(copy.toPath(), new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8)
                .replace("Testville", "Testvilla").getBytes(StandardCharsets.UTF_8));

        NavigatorUsbDataImport importer = importTestland(activity, stick);
        assertEquals(FirstStart.viewTree(importer.getWindow().getDecorView(), ""), NavigatorUsbDataImport.UiState.DATA_TRANSFER_DONE_FAILED, importer.uiState);
        // The failed copy leaves no region file in the maps directory.
        assertFalse(new File(maps, "testland_osm.mca").exists());
    }

    @Test
    public void toolsOpenTheMapManagerWhichAsksBeforeMobileDataAndOffersUsbImportOffline()
    {
        MapActivity activity = start.firstStart();
        // On mobile data the manager asks before downloading. Declining ends the screen.
        network(activity, ConnectivityManager.TYPE_MOBILE);
        MapManagerActivity manager = fromTools(activity, R.id.tools_download_map);
        assertEquals("DOWNLOAD", manager.getIntent().getStringExtra(manager.getString(R.string.extra_mode)));
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(manager.getString(R.string.text_question_connect_no_wifi), message(question));
        question.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        FirstStart.idle();
        assertTrue(manager.isFinishing());

        // Offline, the prompt to connect offers the USB import through its neutral button.
        network(activity, -1);
        MapManagerActivity offline = fromTools(activity, R.id.tools_download_map);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(offline.getString(R.string.text_question_connect_internet), message(prompt));
        // without a product key the USB import first asks for one
        prompt.getButton(Dialog.BUTTON_NEUTRAL).performClick();
        FirstStart.idle();
        // Without a product key a key dialog appears under the tag "dialog" instead.
        assertTrue(offline.getSupportFragmentManager().findFragmentByTag("dialog") instanceof com.altevo.navigator.preferences.KeyInsertDialogFragment);
        // Drains every started intent and checks that none of them opened the import screen.
        for (Intent next; (next = shadowOf(offline).getNextStartedActivity()) != null; )
            assertFalse(next.toString(), String.valueOf(next.getComponent()).contains(NavigatorUsbDataImport.class.getName()));

        // The delete button of the tools dialog opens the removal page.
        network(activity, ConnectivityManager.TYPE_WIFI);
        MapManagerActivity delete = fromTools(activity, R.id.tools_delete_map);
        waitFor(delete, () -> shown(delete, R.id.downloader_remove_data_page1), "no delete list");
    }

    @Test
    public void deleteRemovesTheChosenMapDataAfterConfirmation()
    {
        MapActivity activity = start.firstStart();
        File maps = NavigatorApplication.instance.getInstallation().getMapsDir();
        // The package count before deletion, compared afterwards to prove exactly one file went.
        String[] before = maps.list((d, n) -> n.endsWith(".mca"));
        MapManagerActivity manager = openMapManager(activity, "DELETE");
        waitFor(manager, () -> shown(manager, R.id.downloader_remove_data_page1), "no delete list");
        ListView list = manager.findViewById(R.id.regionsListView);
        // The rows fill in after the page appears, so the test waits again.
        waitFor(manager, () -> list.getChildCount() > 0, "empty delete list");
        CheckBox voice = box(list, "sound_en");
        assertNotNull(FirstStart.viewTree(list, ""), voice);
        voice.performClick();
        FirstStart.idle();
        manager.findViewById(R.id.downloader_remove_data_page1).findViewById(R.id.actionButton).performClick();
        FirstStart.idle();
        // Confirms the removal question.
        start.answerDialog();
        waitFor(manager, () -> shown(manager, R.id.downloader_remove_data_page3), "no delete results");

        assertFalse(new File(maps, "sound_en.mca").exists());
        // Exactly one package fewer, so only the ticked voice was removed.
        assertEquals(before.length - 1, maps.list((d, n) -> n.endsWith(".mca")).length);
        manager.findViewById(R.id.downloader_remove_data_page3).findViewById(R.id.actionButton).performClick();
        FirstStart.idle();
        // Closing the results page hands back the restart extra, as after a download.
        assertTrue(shadowOf(manager).getResultIntent().getBooleanExtra(manager.getString(R.string.extra_restart), false));
    }
}
