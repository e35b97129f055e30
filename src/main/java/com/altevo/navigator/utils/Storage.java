/*
 * Lists the app's storage locations and builds an HTML-like description of each, showing its free
 * and total space. getStorageDirectories puts the app's internal files directory first. It then
 * adds each external files directory that is mounted and not emulated. Every entry carries a
 * description built by buildDescription. Both methods read resources and paths through the
 * application singleton.
 */
package com.altevo.navigator.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import androidx.annotation.NonNull;

import com.altevo.navigator.Installation;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.LogCore;

import java.io.File;
import java.util.ArrayList;

public class Storage
{
	public enum Type
	{
		INTERNAL, EXTERNAL
	}

	public static class Directory
	{
		public Directory(Type type, File file, String description)
		{
			this.type = type;
			this.file = file;
			this.path = file;
			this.description = description;
		}

		public final Type type;
		public final File file;
		public final File path; // the same as file
		public final String description;
	}

	/**
	 * Combines a bold storage label, the path and free/total space; includeCaption appends the
	 * current-path label to the heading. Total space is block size times block count: for example,
	 * 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000 bytes.
	 */
	public static String buildDescription(@NonNull Type type, @NonNull File file, boolean includeCaption)
	{
		Context context = NavigatorApplication.instance;

		String desc = context.getString(type == Type.INTERNAL ? R.string.internal_storage : R.string.external_card);

		if (includeCaption)
			desc += " - "+context.getString(R.string.current_path);

		long freeSpace = Installation.getFreeSpace(file);
		long totalSpace = 0;
		try
		{
			StatFs stat = new StatFs(file.getAbsolutePath());
			totalSpace = stat.getBlockSizeLong() * stat.getBlockCountLong();
		}
		catch(IllegalArgumentException ignored)
		{
			if (file != null)
				totalSpace = file.getTotalSpace();
		}

		return "<html><b>" + desc + "</b><br/>" +
				context.getString(R.string.path) + " : " + file + "<br/>" +
				context.getString(R.string.space) + " : " + Format.formatSize(false, freeSpace) + "/" + Format.formatSize(false, totalSpace) +
				"<html/>";
	}
	public static ArrayList getStorageDirectories()
	{
		Context context = NavigatorApplication.instance;
		File internal = context.getFilesDir();
		// Entries in this array can be null for storage that is currently unavailable, which is
		// why the loop checks for null.
		File[] files = context.getExternalFilesDirs(null);

		ArrayList result = new ArrayList();
		result.add(new Directory(Type.INTERNAL, internal, buildDescription(Type.INTERNAL, internal, false)));

		for (File file: files)
		{
			if (file != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(file)))
			{
				try
				{
					// Emulated storage is skipped, so only non-emulated volumes appear as
					// EXTERNAL; if the check throws, the exception is logged and that directory is
					// left out.
					if (!Environment.isExternalStorageEmulated(file))
						result.add(new Directory(Type.EXTERNAL, file, buildDescription(Type.EXTERNAL, file, false)));
				}
				catch (Exception ex)
				{
					LogCore.instance.logException(ex);
				}
			}
		}

		return result;
	}

	/** The same list as getStorageDirectories() */
	public static ArrayList getDirectories()
	{
		return getStorageDirectories();
	}
}
