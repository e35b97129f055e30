package com.altevo.navigator.commands.serial;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.commands.CmdHandler;
import com.altevo.utils.log.LogCore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Remote commands over the serial port (NavigatorApplication.getSerialPort()): each line that
 * starts with '$' is a command of the TCP/IP protocol and gets its reply line. Other lines are
 * skipped, as a serial line may echo what was written. At the end of the input (a device file
 * that is not a tty) the reader waits for more lines.
 */
public class SerialReader
{
    public final CmdHandler handler;
    /** The port could be opened */
    public boolean opened = false;
    /** Same as opened */
    public boolean ready = false;
    public final Thread thread;
    private volatile boolean running = true;
    private SerialPort port = null;

    public SerialReader(CmdHandler handler)
    {
        this.handler = handler;
        try
        {
            port = NavigatorApplication.instance.getSerialPort();
            opened = ready = true;
        }
        catch (IOException | SecurityException e)
        {
            LogCore.instance.error("Serial port: " + e.getMessage());
        }
        thread = new Thread(this::run, "MF serial thread");
    }

    public void stop()
    {
        running = false;
        thread.interrupt();
    }

    private void run()
    {
        LogCore.instance.info("Serial port reader starting");
        StringBuilder line = new StringBuilder();
        try
        {
            while (running)
            {
                InputStream in = port.getInputStream();
                if (in == null)
                    break;
                int b = in.read();
                if (b < 0)
                {
                    Thread.sleep(100);
                    continue;
                }
                if (b != '\n')
                {
                    if (b != '\r')
                        line.append((char) b);
                    continue;
                }
                String command = new String(line.toString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                line.setLength(0);
                if (!command.startsWith("$"))
                    continue;
                String reply = handler.handleLine(command);
                OutputStream out = port.getOutputStream();
                if (out == null)
                    break;
                out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        catch (IOException e)
        {
            if (running)
                LogCore.instance.error("Serial port: " + e.getMessage());
        }
        LogCore.instance.info("Serial port reader finished");
    }
}
