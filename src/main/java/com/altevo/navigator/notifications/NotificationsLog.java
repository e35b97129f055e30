/*
 * Writes timestamped event lines to a new log file for each instance. The file is created in the
 * given directory as notifications_yyMMdd_HHmmss.log.txt after older logs are pruned. The
 * constructor leaves mLogStream null when the file cannot be opened, and write then returns false
 * instead of throwing. write and logException are synchronized on the instance, and each line is
 * flushed and echoed to logcat under the NOTIFICATIONS tag.
 */
package com.altevo.navigator.notifications;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NotificationsLog
{
	private static final int maxLogs = 5;

	private OutputStream mLogStream;

	/**
	 * Pruning runs before the new file exists, so the new file is never a candidate for deletion.
	 */
	NotificationsLog(String logsDir)
	{
        deleteOldestLogs(logsDir);

		SimpleDateFormat sdf;
		Calendar calendar = Calendar.getInstance();
		sdf = new SimpleDateFormat("yyMMdd_HHmmss");

		String fileName = "notifications_"+sdf.format(calendar.getTime())+".log.txt";
		String pathName = new File(logsDir, fileName).getAbsolutePath();
		File out = new File(pathName);
		try
		{
			// The parent of the absolute path is logsDir itself. It is created here, after
			// pruning, which finds no files when the directory does not exist yet.
			String baseDir = pathName.substring(0,pathName.lastIndexOf("/")+1);

			File fdir = new File(baseDir);
			fdir.mkdirs(); // create the log directory if it doesn't exist yet
			if (out.exists()) // delete an existing file of the same name
			{
				out.delete();
			}

			// If the file cannot be created, mLogStream stays null and every write returns false.
			if (!out.createNewFile())
				return;

			mLogStream = new BufferedOutputStream(new FileOutputStream(out));
		}
		catch (FileNotFoundException e1)
		{
			mLogStream = null;
			e1.printStackTrace();
		} catch (IOException e1)
		{
			mLogStream = null;
			e1.printStackTrace();
		}
	}

	private void deleteOldestLogs(String logsDir)
	{
		FilenameFilter filefilter = new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith("notifications");
			}
		};

		File dir = new File(logsDir);
		String filelist[] = dir.list(filefilter);

		SimpleDateFormat fileSDF;
		fileSDF = new SimpleDateFormat("yyMMdd_HHmmss");

		// Deletes the oldest file on each pass until fewer than maxLogs remain. It stops early
		// when no name parses or a delete fails, which prevents an endless loop.
		while (filelist != null && filelist.length >= maxLogs) {
			// search for the oldest log file
			int oldestFile = -1;
			Date oldestDate = null;

			for (int i = 0; i < filelist.length; i++) {
				Date fileDate;

				// Parsing starts at index 14, just past "notifications_", and reads the
				// yyMMdd_HHmmss stamp; the trailing ".log.txt" is ignored.
				ParsePosition pp = new ParsePosition(14);
				fileDate = fileSDF.parse(filelist[i], pp);

				if (fileDate != null) {
					if (oldestFile < 0 || fileDate.before(oldestDate)) {
						oldestFile = i;
						oldestDate = fileDate;
					}
				}
			}

			// no file name carries a parsable date, nothing can be deleted
			if (oldestFile < 0)
				break;

			// delete the oldest log file
			File oldestLog = new File(logsDir, filelist[oldestFile]);
			if (!oldestLog.delete())
				break;

			filelist = dir.list(filefilter);
		}
	}

	/** The same as write */
	public boolean message(String event)
	{
		return write(event);
	}

	public synchronized boolean	write(String event)
	{
		if (mLogStream == null)
			return false;

		try
		{
			SimpleDateFormat sdf;
			Calendar calendar = Calendar.getInstance();
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			String evtName = sdf.format(calendar.getTime())+": "+event+"\n";
			mLogStream.write(evtName.getBytes());
			// Flushing after each line writes it out of the buffer at once instead of holding it
			// until the buffer fills.
			mLogStream.flush();

			Log.d("NOTIFICATIONS", evtName);
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * write reenters the same lock, so the three lines stay together with no other thread's line
	 * between them; the stack trace keeps its own line breaks inside the last entry.
	 */
	public synchronized void logException(Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		String stacktrace = sw.toString();
		pw.close();

		write("EXCEPTION:");
		write("  DESCRIPTION: " + ex.getMessage());
		write("  STACK: " + stacktrace);
	}
}
