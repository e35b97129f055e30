/*
 * Keeps one appending writer on a log file and writes each message as one line of local time, a
 * one-letter level and the text. open closes any earlier writer first, write does nothing until an
 * open succeeds, and a failed write closes the writer, so later messages are dropped until the
 * next open.
 */
package com.altevo.utils.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The file writer of a {@link LogCore} logger: appends time-stamped lines to "&lt;name&gt;.log" in
 * a directory.
 */
public class Log
{
    private Writer writer;
    public File file;

    public boolean open(String path, String name)
    {
        close();
        try
        {
            File dir = new File(path);
            dir.mkdirs();
            file = new File(dir, name + ".log");
            writer = new FileWriter(file, true);
            return true;
        }
        catch (IOException e)
        {
            writer = null;
            return false;
        }
    }

    public void write(int level, String message)
    {
        if (writer == null)
            return;
        // Levels other than ERROR, WARNING and DEBUG, such as INFO, are marked I.
        String l = level == LogCore.ERROR ? "E" : level == LogCore.WARNING ? "W" : level == LogCore.DEBUG ? "D" : "I";
        try
        {
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + l + " " + message + "\n");
            // Flushing after every line puts each message in the file at once instead of leaving
            // it in a buffer.
            writer.flush();
        }
        catch (IOException e)
        {
            close();
        }
    }

    public void close()
    {
        if (writer == null)
            return;
        try
        {
            writer.close();
        }
        catch (IOException ignored)
        {
        }
        // Cleared even when close threw, so write and a second close then find no writer.
        writer = null;
    }
}
