/*
 * Sends engine messages to the Android log and, while a file is open, appends each one with a
 * timestamp and its level to "<name>_engine.log". Every method synchronizes on the class, so
 * writing and reopening never interleave.
 */
package com.altevo.navigator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log sink of the navigation engine (handed to LogCore.setup): the engine's messages go to
 * android.util.Log and, once opened, to "<name>_engine.log" in the log directory.
 */
public class NativeLog
{
	private static Writer writer = null;

	public static synchronized void open(String path, String name)
	{
		close();
		try
		{
			File dir = new File(path);
			dir.mkdirs();
			// true appends, keeping the messages of earlier runs.
			writer = new FileWriter(new File(dir, name + "_engine.log"), true);
		}
		catch (IOException e)
		{
			writer = null;
		}
	}

	public static synchronized void write(int level, String message)
	{
		// Level 1 and below go out as errors, higher levels as info.
		if (level <= 1)
			android.util.Log.e("navigator-engine", message);
		else
			android.util.Log.i("navigator-engine", message);
		if (writer == null)
			return;
		try
		{
			writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " [" + level + "] " + message + "\n");
			writer.flush();
		}
		catch (IOException e)
		{
			// After a failed write, messages reach only the Android log until open is called
			// again.
			close();
		}
	}

	public static synchronized void close()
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
		writer = null;
	}
}
