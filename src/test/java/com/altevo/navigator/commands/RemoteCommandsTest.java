package com.altevo.navigator.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
    private final FirstStart start = new FirstStart();

    @After
    public void stop()
    {
        NavigatorApplication app = NavigatorApplication.instance;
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
        start.firstStart();
        try (Socket socket = connect(4242))
        {
            socket.setSoTimeout(10_000);
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out.println("$protocol_version");
            assertEquals("2.1.2", in.readLine());
            out.println("$last_position");
            assertEquals("not licensed", in.readLine());
            out.println("protocol_version");
            assertEquals("error", in.readLine());
            out.println("$software_version");
            assertEquals(NavigatorApplication.instance.version(), in.readLine());
        }
    }

    @Test
    public void serialDeviceAnswersEachCommandLine() throws Exception
    {
        File device = File.createTempFile("tty", ".dev");
        device.deleteOnExit();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.cfg_serial_port_opened), true)
                .putString("cfg_serial_port_device", device.getPath())
                .apply();
        start.firstStart();
        assertTrue(NavigatorApplication.instance.serialReader.opened);

        try (FileOutputStream out = new FileOutputStream(device, true))
        {
            out.write("$protocol_version\r\n$stop_navigation\r\n".getBytes(StandardCharsets.UTF_8));
        }
        String expected = "$protocol_version\r\n$stop_navigation\r\n2.1.2\nnot licensed\n";
        long end = System.currentTimeMillis() + 10_000;
        String text = "";
        while (!text.equals(expected) && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
            text = new String(Files.readAllBytes(device.toPath()), StandardCharsets.UTF_8);
        }
        assertEquals(expected, text);
    }

    /** The server thread binds its port shortly after start-up. */
    private static Socket connect(int port) throws Exception
    {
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
