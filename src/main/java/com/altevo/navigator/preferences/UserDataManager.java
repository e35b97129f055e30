/*
 * Moves backup files between the app's own data directory and a user-chosen document tree whose
 * URI is stored in the preferences. Both move methods work inside a BACKUP_DIR_NAME folder under
 * that tree, one subfolder per data directory, and copy only the names in
 * ResetToDefaultActivity.BACKUP_FILES through a 64 KiB buffer. A source file is deleted only after
 * its copy succeeded, and per-directory results are combined so one failure makes the call return
 * false while the remaining files are still tried.
 */
package com.altevo.navigator.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;
import androidx.preference.PreferenceManager;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.LogCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UserDataManager
{
	/**
	 * Computed when the class loads, so NavigatorApplication.instance must already be set by then.
	 */
	public static final String BACKUP_DIR_NAME = NavigatorApplication.instance.getString(R.string.app_name) + " Backups";

	public static DocumentFile getUserDataRoot(Context context)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String dataDirUriS = sp.getString(context.getString(R.string.cfg_local_backups_uri), "");
		Uri dataDirUri = Uri.parse(dataDirUriS);

		if (dataDirUri != null)
		{
			// Any exception while building or logging the tree is logged and gives null, so
			// callers only need a null check.
			try
			{
				DocumentFile dataDir = DocumentFile.fromTreeUri(context, dataDirUri);
				LogCore.instance.info("Public user data root URI '" + dataDir.toString() + "'");
				return dataDir;
			}
			catch (Exception exc)
			{
				LogCore.instance.error(exc.getMessage());
				return null;
			}
		}

		LogCore.instance.error("Empty user data root URI");
		return null;
	}

	public static boolean copyFileToDocument(Context context, File path, DocumentFile outputParent)
	{
		try
		{
			String name = path.getAbsolutePath();
			// The document takes the file's last path segment as its name, e.g. /x/y/map.dat
			// becomes map.dat; createFile gives null when the document cannot be made.
			name = name.substring(name.lastIndexOf(File.separator) + 1);

			DocumentFile destination = outputParent.createFile("application/octet-stream", name);
			if (destination == null)
				return false;

			// Both streams close when the block exits, also on the early return when os is null;
			// any exception is logged and gives false.
			try (InputStream is = new FileInputStream(path);
				OutputStream os = context.getContentResolver().openOutputStream(destination.getUri()))
			{
				int bufferSize = 65536;
				byte[] buffer = new byte[bufferSize];

				if (os == null)
					return false;

				int bytesRead;
				while ((bytesRead = is.read(buffer)) != -1)
					os.write(buffer, 0, bytesRead);

				os.flush();
			}
		}
		catch (Exception exc)
		{
			LogCore.instance.error(exc.getMessage());
			return false;
		}

		return true;
	}

	// Move backups from the user data directory to the app directory
	// (all backups if backupDirName is null)
	// If some backups failed to move return false
	public static boolean moveBackupsToAppDir(Context context, File mkfDataPath, String backupDirName, boolean deleteSourceBackups)
	{
		DocumentFile userBackupDataRoot = getUserDataRoot(context);
		// No user tree counts as nothing to move, so the result is true; moveAppDirToUserDir
		// returns false in the same case.
		if (userBackupDataRoot == null)
			return true;

		boolean success = true;

		DocumentFile backupsDir = userBackupDataRoot.findFile(BACKUP_DIR_NAME);
		if (backupsDir != null)
		{
			DocumentFile[] dataDirs = backupsDir.listFiles();
			for (DocumentFile dataDir: dataDirs)
			{
				if (dataDir.isDirectory())
				{
					String dataDirName = dataDir.getName();
					if (dataDirName != null)
					{
						File destDataPath = new File(mkfDataPath, dataDirName);

						// A null backupDirName takes every subdirectory; otherwise only the one
						// whose name matches exactly.
						if ((backupDirName == null) || backupDirName.equals(dataDirName))
						{
							boolean fileSuccess = true;
							// Only names listed in ResetToDefaultActivity.BACKUP_FILES are
							// moved. Other files in the directory stay where they are.
							for (String fileName: ResetToDefaultActivity.BACKUP_FILES)
							{
								DocumentFile fileDoc = dataDir.findFile(fileName);
								if ((fileDoc != null) && fileDoc.isFile())
								{
									try
									{
										// A failure on one file marks this directory failed, but
										// the loop goes on with the other names; continue still
										// closes the streams through try-with-resources.
										String name = fileDoc.getName();
										if (name == null)
										{
											fileSuccess = false;
											continue;
										}
										destDataPath.mkdirs();
										File destFile = new File(destDataPath, name);
										try (InputStream is = context.getContentResolver().openInputStream(fileDoc.getUri());
											OutputStream os = new FileOutputStream(destFile))
										{
											int bufferSize = 65536;
											byte[] buffer = new byte[bufferSize];
											if (is == null)
											{
												fileSuccess = false;
												continue;
											}
											int bytesRead;
											while ((bytesRead = is.read(buffer)) != -1)
												os.write(buffer, 0, bytesRead);
											os.flush();
										}
									}
									catch (Exception exc)
									{
										LogCore.instance.error(exc.getMessage());
										fileSuccess = false;
										continue;
									}
									// Only reached after a full copy, so a failed file keeps its
									// source.
									if (deleteSourceBackups)
										fileDoc.delete();
								}
							}
							// The source directory is removed only when every listed file moved and
							// nothing else is left in it.
							if (fileSuccess && deleteSourceBackups && (dataDir.listFiles().length == 0))
							{
								dataDir.delete();
							}
							success &= fileSuccess;
						}
					}
				}
			}
		}

		if (!success)
			LogCore.instance.error("Some backups failed to move from user to app dir");
		return success;
	}

	public static boolean moveAppDirToUserDir(Context context, File mkfDataPath, String backupDirName)
	{
		DocumentFile userBackupDataRoot = getUserDataRoot(context);
		if (userBackupDataRoot == null)
			return false;

		DocumentFile userBackupDataDir = userBackupDataRoot.findFile(BACKUP_DIR_NAME);
		if (userBackupDataDir == null)
			userBackupDataDir = userBackupDataRoot.createDirectory(BACKUP_DIR_NAME);

		boolean success = true;

		if (userBackupDataDir != null)
		{
			// listFiles gives null when mkfDataPath is not a readable directory; nothing is moved
			// then and the result stays true.
			File[] dataDirs = mkfDataPath.listFiles();
			if (dataDirs != null)
			{
				for (File dataDir: dataDirs)
				{
					if (dataDir.isDirectory())
					{
						// Strips a trailing separator, then keeps the last segment, e.g.
						// /data/maps/Europe becomes Europe.
						String dataDirName = dataDir.getAbsolutePath();
						if (dataDirName.endsWith(File.separator))
							dataDirName = dataDirName.substring(0, dataDirName.length() - 1);
						dataDirName = dataDirName.substring(dataDirName.lastIndexOf(File.separator) + 1);

						// backupDirName may be the directory name or a longer path that ends
						// in the directory name. moveBackupsToAppDir instead needs an exact match.
						if ((backupDirName == null) || backupDirName.equals(dataDirName) || backupDirName.endsWith(File.separator + dataDirName))
						{
							DocumentFile destDataDir = userBackupDataDir.findFile(dataDirName);
							if (destDataDir == null)
								destDataDir = userBackupDataDir.createDirectory(dataDirName);
							if (destDataDir != null)
							{
								boolean fileSuccess = true;
								for (String fileName: ResetToDefaultActivity.BACKUP_FILES)
								{
									File backupFile = new File(dataDir, fileName);
									if (backupFile.exists())
									{
										// A local file is deleted only after its copy succeeded.
										if (copyFileToDocument(context, backupFile, destDataDir))
											backupFile.delete();
										else
											fileSuccess = false;
									}
								}
								// File.delete fails on a directory that still holds files, so a
								// directory with files outside BACKUP_FILES stays, and the return
								// value is not checked.
								if (fileSuccess)
									dataDir.delete();
								success &= fileSuccess;
							}
							else
								success = false;
						}
					}
				}
			}
		}
		else
			success = false;

		if (!success)
			LogCore.instance.error("Some backups failed to move app to user dir");
		return success;
	}
}
