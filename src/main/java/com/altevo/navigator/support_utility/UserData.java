package com.altevo.navigator.support_utility;

import android.content.res.Resources;
import android.util.Pair;

import com.altevo.navigator_pro_truck.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * @brief Represents class with stuff near UserData folder and its backups.
 */
public class UserData
{
	// Enclosing instance used to create UserDataFile entries.
	public static final UserData instance = new UserData();

	/**
 	 * @brief Represents whether user data file is selected for backup or import.
 	 */
	public class UserDataFile
	{
		public final String 	name;			// base name of the UserData file.
		public final String 	description;    // user friendly description.
		public boolean 		selected;       // true for file which will be included to backup.
		public UserDataFile(String name, String description) {
			this.name = name;
			this.description = description;
			// Every file starts selected, so it is included in a copy until the user unchecks it.
			this.selected = true;
		}
	}

	/**
	 * Shared by every caller for the life of the process. It is filled lazily by getUserDataFiles,
	 * the list adapter flips each entry's selected flag, and copyUserFiles reads those flags. An
	 * empty list makes copyUserFiles copy nothing and report SUCCESS.
	 */
	public static final ArrayList<UserDataFile> userDataFiles = new ArrayList<>();

	/**
	 * @brief Returns list of UserData files.
	 * @param resources Resource instance which is used for obtaining string translated to current application language.
	 * @return ArrayList of all known UserDataFile files.
 	 */
	public static ArrayList<UserDataFile> getUserDataFiles(Resources resources)
	{
		// Only the first call fills the list. Later calls ignore resources and return the same
		// entries, so descriptions keep the language of that first call.
		if (!userDataFiles.isEmpty())
			return userDataFiles;

		// add all known user data files to list of user data files.
		userDataFiles.add(instance.new UserDataFile("album.style",       	resources.getString(R.string.desc_album_style)));
		userDataFiles.add(instance.new UserDataFile("editor.xml",        	resources.getString(R.string.desc_editor)));
		userDataFiles.add(instance.new UserDataFile("favourites.xml",    	resources.getString(R.string.desc_favourites)));
		userDataFiles.add(instance.new UserDataFile("routing_points.xml",	resources.getString(R.string.desc_routing_points)));
		userDataFiles.add(instance.new UserDataFile("teleatlas.map",     	resources.getString(R.string.desc_teleatlas)));
		userDataFiles.add(instance.new UserDataFile("vehicle_profiles.xml", 	resources.getString(R.string.desc_vehicle_profiles)));
		userDataFiles.add(instance.new UserDataFile("link_params.xml",       resources.getString(R.string.desc_link_params)));

		return userDataFiles;
	}

	/**
	 * @brief Copy source file to destination file.
	 * @param sourceFile Source file to be copied.
	 * @param destFile Destination file.
	 * @return true if copy was done without errors, otherwise false.
	 */
	public static boolean copyFile(File sourceFile, File destFile)
	{
		// The existing destination is deleted before copying, so a failure after that point leaves
		// no destination file rather than the old one. Both failures print the stack trace and
		// return false.
		try
		{
			// check for source file existence.
			if (!sourceFile.exists() || sourceFile.isDirectory())
				return false;

			// check for destination file existence, delete it if exists.
			if (destFile.exists() && !destFile.delete())
				return false;

			FileInputStream fileInputStream = new FileInputStream(sourceFile);
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(destFile);
				try {
					FileChannel src = fileInputStream.getChannel();
					FileChannel dst = fileOutputStream.getChannel();
					// Transfers from position 0 up to the source size as measured at this moment.
					src.transferTo(0, src.size(), dst);
				} finally {
					fileOutputStream.close();
				}
			} finally {
				fileInputStream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * @brief Copy user data files.
	 *        This will copy all selected files.
	 * @param sourceFolder Source folder.
	 * @param destFolder   Destination Folder.
	 * @return ActionResult.SUCCESS if all selected files where copied successfully.
	 *         ActionResult.FAILED if some error occurred while file copy operation.
	 *         ActionResult.PARTIAL_SUCCESS if some file was not copied because of error, but other files where copied successfully.
	 */
	public static SupportActivity.ActionResult copyUserFiles(String sourceFolder, String destFolder)
	{
		// initiate counter of copied files and files with errors.
		int copied_files = 0;
		int err_files = 0;
		// iterate through list of user data files.
		for (UserDataFile udf : userDataFiles)
		{
			// skip file if it is not selected.
			if(!udf.selected)
				continue;

			// initiate source and destination file instances.
			final File sourceFile = new File(sourceFolder, udf.name);
			// Files are matched by the same base name in both folders.
			final File destFile = new File(destFolder, udf.name);

			// if source file exists, copy it to destination.
			if(sourceFile.exists())
			{
				// A selected file whose source is absent counts as neither copied nor failed.
				if(copyFile(sourceFile, destFile))
					copied_files++;
				else
					err_files++;
			}
		}

		// determine result of copy operation.
		SupportActivity.ActionResult res;
		// Examples: 3 copied, 0 failed gives SUCCESS. 0 copied, 0 failed (nothing selected or no
		// sources present) also gives SUCCESS. 0 copied, 2 failed gives FAILED. 2 copied, 1 failed
		// gives PARTIAL_SUCCESS.
		if(copied_files > 0 && err_files == 0)
			res = SupportActivity.ActionResult.SUCCESS;
		else if(copied_files == 0 && err_files == 0)
			res = SupportActivity.ActionResult.SUCCESS;
		else if(copied_files == 0 && err_files > 0)
			res = SupportActivity.ActionResult.FAILED;
		else
			res = SupportActivity.ActionResult.PARTIAL_SUCCESS;

		return res;
	}

	/**
	 * @brief Returns list of User Data backups.
	 * @param userDataPath User Data folder where backup folder reside.
	 * @return ArrayList of Pairs where first item is name of the backup folder
	 * 		   and second is date of the backup creation - the list will be empty if no backup is found,
	 * 		   null if the backup folder doesn't exist.
	 */
	public static ArrayList<Pair<String, String>> listBackups(String userDataPath)
	{
		// create instance of backup folder
		final File backupFolder = new File(userDataPath, "backup");

		// return null if backup folder doesn't exist (possibly no backup was done yet).
		if(!backupFolder.exists())
			return null;

		// create array list of pair to store backup names and backup dates.
		final ArrayList<Pair<String, String>> backups = new ArrayList<>();

		// iterate through backup folder and create list of backup directories (instances of File class).
		for (File backup : backupFolder.listFiles())
		{
			try {
				// skip files.
				if(!backup.isDirectory())
					continue;

				// skip if folder is empty (or is not readable).
				final File[] contents = backup.listFiles();
				// A null result means the folder could not be listed; it is skipped like an empty
				// one.
				if(contents == null || contents.length == 0)
					continue;

				// parse folder name into backup date
				final SimpleDateFormat ft = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
				// The folder name must parse as the 14-digit yyyyMMddHHmmss form in the default
				// time zone. Names that do not parse raise ParseException and are skipped.
				final Date backup_date = ft.parse(backup.getName());
				// The second value is Date.toString(), not the folder-name format.
				backups.add(new Pair(backup.getName(), backup_date.toString()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// Entries keep File.listFiles() order, which is not sorted.
		return backups;
	}
}
