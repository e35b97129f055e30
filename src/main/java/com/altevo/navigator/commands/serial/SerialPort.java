package com.altevo.navigator.commands.serial;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The serial device (a tty device file): read from and written to as a file, with the line
 * settings the device already has.
 */
public class SerialPort
{
    public final File device;
    private FileInputStream input;
    private FileOutputStream output;

    public SerialPort(File device) throws IOException
    {
        this.device = device;
        if (!device.exists() || !device.canRead() || !device.canWrite())
            throw new IOException("Serial port " + device + " cannot be opened");
        input = new FileInputStream(device);
        output = new FileOutputStream(device, true);
    }

    public synchronized InputStream getInputStream()
    {
        return input;
    }

    public synchronized OutputStream getOutputStream()
    {
        return output;
    }

    /** Closes the device. */
    public synchronized void jniClose()
    {
        try
        {
            if (input != null)
                input.close();
            if (output != null)
                output.close();
        }
        catch (IOException ignored)
        {
        }
        input = null;
        output = null;
    }
}
