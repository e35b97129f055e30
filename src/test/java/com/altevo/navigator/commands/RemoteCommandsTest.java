/*
 * Drives the app's remote-command protocol the way an outside device would, first over a real TCP
 * socket on port 4242 and then over a serial "device" that is a plain temp file. Each test starts
 * a fresh app through the FirstStart harness. It sends command lines and compares each reply line
 * with the expected text. The first two tests run without any purchase, so only protocol and
 * version commands get a real answer. The third adds a remote-commands subscription, then checks
 * that commands move the map, switch day and night mode, set the volume, plan and stop routes,
 * show dialogs and leave the app. The helpers send, reply and connect wait with 10-second
 * deadlines, so a missing reply fails the test instead of hanging it.
 */
package com.altevo.navigator.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.RoutingPoint;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.SoundsPlayer;
import com.altevo.navigator.billing.purchases.PurchasableItem;
import com.altevo.navigator.gps.Fixes;
import com.altevo.navigator.gps.GPS2;
import com.altevo.navigator.billing.purchases.PurchasedItem;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.map.MapUser;
import com.altevo.navigator.map.MapViewCache;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Remote commands of an outside device, over TCP port 4242 and over the serial device, after the start of a new user (free licence). */
@RunWith(RobolectricTestRunner.class)
public class RemoteCommandsTest
{
    /**
     * One harness per test instance: each test calls firstStart() or a MapUser helper on it, and
     * stop() closes it afterwards.
     */
    private final FirstStart start = new FirstStart();

    @After
    public void stop()
    {
        NavigatorApplication app = NavigatorApplication.instance;
        // Either may be null when the test's start did not create it; the serial reader, for one,
        // is only opened when its preference is set.
        if (app.tcpServer != null)
            app.tcpServer.stop();
        if (app.serialReader != null)
            app.serialReader.stop();
        start.close();
        start.server.stop(0);
    }

    @Test
    public void tcpServerAnswersTheProtocolWithTheLicenceGate() throws Exception
    {
        // No purchase is made here, so this test sees the app as a free-licence user.
        start.firstStart();
        try (Socket socket = connect(4242))
        {
            // A 10-second read timeout makes a missing reply throw instead of blocking readLine
            // for ever.
            socket.setSoTimeout(10_000);
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out.println("$protocol_version");
            // "$protocol_version" is answered even without a licence, while "$last_position" and
            // "$destination" are answered "not licensed".
            assertEquals("2.1.2", in.readLine());
            out.println("$last_position");
            assertEquals("not licensed", in.readLine());
            out.println("$destination=48.1,17.1;navigate");
            assertEquals("not licensed", in.readLine());
            // The same command without its leading "$" is answered "error".
            out.println("protocol_version");
            assertEquals("error", in.readLine());
            out.println("$software_version");
            assertEquals(NavigatorApplication.instance.version(), in.readLine());
        }
    }

    @Test
    public void serialDeviceAnswersEachCommandLine() throws Exception
    {
        // A temp file stands in for the serial port: the reader reads command lines from it, and
        // its replies are appended to the same file.
        File device = File.createTempFile("tty", ".dev");
        device.deleteOnExit();
        // The port's preferences must be written before firstStart(), so that the start finds the
        // port marked open and opens this path; apply() updates the in-memory preferences at once.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.cfg_serial_port_opened), true)
                .putString("cfg_serial_port_device", device.getPath())
                .apply();
        start.firstStart();
        assertTrue(NavigatorApplication.instance.serialReader.opened);

        // Append mode keeps whatever is already in the file; the two commands end in "\r\n".
        try (FileOutputStream out = new FileOutputStream(device, true))
        {
            out.write("$protocol_version\r\n$stop_navigation\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The file ends up holding the two commands as written, then one reply per command ended
        // by "\n": "2.1.2" for the version and "not licensed" for "$stop_navigation" under the
        // free licence.
        String expected = "$protocol_version\r\n$stop_navigation\r\n2.1.2\nnot licensed\n";
        // The whole file is re-read every 50 ms until it matches, or until 10 s have passed; then
        // the assertion reports the last content read.
        long end = System.currentTimeMillis() + 10_000;
        String text = "";
        while (!text.equals(expected) && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
            text = new String(Files.readAllBytes(device.toPath()), StandardCharsets.UTF_8);
        }
        assertEquals(expected, text);
    }

    @Test
    public void licensedCommandsDriveTheAppAndMessagesAreAnsweredOnTheMap() throws Exception
    {
        GPS2.instance = null; // each test's app is a new process
        MapActivity map = MapUser.openMap(start);
        MapUser.leaveNoRoute();
        // a bought remote-commands subscription (test code only may make a purchase paid)
        NavigatorApplication app = NavigatorApplication.instance;
        // The subscription goes straight into the billing manager's purchased items. It is added
        // before the map comes back, so the commands below are answered instead of getting "not
        // licensed".
        app.getBillingHelper().billingManager.purchasedItems.add(new PurchasedItem(PurchasableItem.Type.SUBSCRIPTION,
                "subscription_remote_commands.12", true, "order", "{}", "", "token", "", true));
        MapUser.comeBack(start);
        try (Socket socket = connect(4242))
        {
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));

            Fixes.fix(48.15, 17.11, 140, System.currentTimeMillis());
            // Fields of the reply: latitude and longitude with five decimals, then the altitude of
            // 140. The 36 matches the 10 m/s speed that Fixes.fix gives every fix, times 3.6.
            assertEquals("48.15000,17.11000,140,36,0", send(out, in, "$last_position"));
            assertEquals("ok", send(out, in, "$map_set_position=48.5,17.5,3000"));
            // The map cache holds coordinates scaled by 3,600,000 per degree: 48.5 becomes
            // 174,600,000, and a difference of up to 40 units is accepted. The map moves
            // asynchronously, so the test waits for it.
            MapUser.waitFor("the map position", () -> Math.abs(MapViewCache.lat - 48.5 * 3_600_000) < 40);
            assertEquals(17.5 * 3_600_000, MapViewCache.lon, 40);
            // The command without "=" and its values is answered "bad params".
            assertEquals("bad params", send(out, in, "$map_set_position"));

            assertEquals("ok", send(out, in, "$set_mode=night"));
            assertTrue(MpfcActivity.isNightMode());
            assertEquals("ok", send(out, in, "$set_mode=day"));
            assertFalse(MpfcActivity.isNightMode());
            // Only "night" and "day" are accepted as modes; anything else is answered "error".
            assertEquals("error", send(out, in, "$set_mode=dusk"));

            AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
            assertEquals("ok", send(out, in, "$sound_volume=3"));
            // The volume is set on the stream that SoundsPlayer plays on; a non-numeric value is
            // answered "bad params".
            assertEquals(3, audio.getStreamVolume(SoundsPlayer.getStreamIndex()));
            assertEquals("bad params", send(out, in, "$sound_volume=loud"));

            assertEquals("not navigating", send(out, in, "$navigation_statistics"));
            // A list that starts with "departure" is answered "bad params"; in the next command
            // "departure" follows a point and is accepted.
            assertEquals("bad params", send(out, in, "$destination=departure;48.1,17.1"));
            // Three coordinates give three routing points, with the optional third field as the
            // point's name. "departure" adds no point, and "navigate" starts navigation.
            assertEquals("ok", send(out, in, "$destination=48.1,17.1,Home;departure;48.2,17.2;48.3,17.3,Depot;navigate"));
            RoutingPoint[] points = RtgNav.getInstance().getRoutingPoints();
            assertEquals(3, points.length);
            assertEquals("Home", points[0].name);
            assertEquals("Depot", points[2].name);
            MapUser.waitFor("navigation", () -> NavigationStatus.isNavigating(true));
            // While navigating, the statistics reply has four comma-separated fields.
            assertEquals(4, send(out, in, "$navigation_statistics").split(",").length);
            assertEquals("ok", send(out, in, "$stop_navigation"));
            // "$stop_navigation" ends navigation before its "ok" arrives, so no waiting is needed.
            assertFalse(NavigationStatus.isNavigating(true));
            assertEquals("ok", send(out, in, "$destination=clear"));
            assertEquals(0, RtgNav.getInstance().getRoutingPoints().length);

            // a message waits for the user's OK on the map screen, a question for yes or no
            out.println("$message=\"Load at gate 4\"");
            // The message is sent without send(), because its reply only comes once the dialog's
            // button is pressed.
            assertEquals("Load at gate 4", shownMessage());
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
            assertEquals("ok", reply(in));
            // With "ask", the quoted text is shown as a yes-or-no question.
            out.println("$destination=48.4,17.4;\"Go to the depot?\";ask");
            assertEquals("Go to the depot?", shownMessage());
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
            assertEquals("no", reply(in));
            // After the "no" answer, the one point given in the command is among the routing
            // points.
            assertEquals(1, RtgNav.getInstance().getRoutingPoints().length);

            // Under the test's Android SDK, "$maximize" is answered "wrong android version".
            assertEquals("wrong android version", send(out, in, "$maximize"));
            // Drains the intents of activities started so far, so the next started activity is the
            // one that "$minimize" launches.
            while (shadowOf(app).getNextStartedActivity() != null)
                ; // the screens that the start opened
            assertEquals("ok", send(out, in, "$minimize"));
            Intent home = shadowOf(app).getNextStartedActivity();
            assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
            assertEquals("error", send(out, in, "$unknown_command"));
            assertEquals("ok", send(out, in, "$exit"));
            // "$exit" clears the app's running flag before its "ok" is read.
            assertFalse(app.appRunning);
        }
        MapUser.leaveNoRoute();
    }

    /** Sends a command line and waits for its reply while the app's main thread runs. */
    private static String send(PrintWriter out, BufferedReader in, String line) throws Exception
    {
        out.println(line);
        return reply(in);
    }

    private static String reply(BufferedReader in) throws Exception
    {
        // Polls ready() instead of blocking in readLine(), because the reply may depend on
        // main-thread work that only runs inside FirstStart.idle(); a blocking read would never
        // let that work run.
        long end = System.currentTimeMillis() + 10_000;
        while (!in.ready())
        {
            // Gives up after 10 s with an AssertionError, which names the missing reply.
            if (System.currentTimeMillis() > end)
                throw new AssertionError("no reply");
            FirstStart.idle();
        }
        return in.readLine();
    }

    /** The message of the dialog that the map screen shows for a command. */
    private static String shownMessage()
    {
        // Waits for the latest dialog to be showing with a non-empty message view. The null check
        // covers a dialog that has no message view, or one that was created before its text was
        // set.
        MapUser.waitFor("the command's dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().length() > 0);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The server thread binds its port shortly after start-up. */
    private static Socket connect(int port) throws Exception
    {
        // Each refused connection is retried every 50 ms; after 10 s the last ConnectException is
        // rethrown.
        long end = System.currentTimeMillis() + 10_000;
        while (true)
        {
            try
            {
                return new Socket("127.0.0.1", port);
            }
            catch (java.net.ConnectException e)
            {
                if (System.currentTimeMillis() > end)
                    throw e;
                Thread.sleep(50);
            }
        }
    }
}
