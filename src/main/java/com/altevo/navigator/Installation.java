/*
 * Locates and lays out the app's storage. rootDir is the single source from which updatePaths
 * derives every directory field, and most getters call it first so the fields follow a later
 * setRootDir. A root counts as installed once installBaseData has written the atlas index, after
 * the directories and the atlas ids file are in place. The product key and its key data are kept
 * as two lines in the key file under the root: saveKeys writes them and readKeyFile reads them.
 * First-run statuses are cached per object, and their getters only ever raise them to COMPLETED.
 */
package com.altevo.navigator;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.StatFs;

import com.altevo.navigator.engine.EngineCore;
import com.altevo.navigator_pro_truck.R;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * The app's folders and files: the root directory ("<storage>/navigator", valid while it holds
 * atlas.idc), its sub-directories, the stored product keys and the first-run setup statuses.
 */
public class Installation
{
	public enum FirstRunSetupStatus
	{
		NEVER_STARTED,
		STARTED,
		COMPLETED
	}

	/**
	 * Told of each file copyDirectory writes, with the target path, after the file is closed;
	 * directories are not reported.
	 */
	public interface FileCopyListener
	{
		void onFileCopied(File path);
	}

	/** Name of the maps directory under the root. */
	public static final String MAPS = "data";
	public static final String ROOT_NAME = "navigator";
	public static final String ATLAS_INDEX = "atlas.idc";
	public static final String KEY_FILE = "navigator.key";

	/**
	 * Set by the owner; while it is null, setRootDir stores nothing and the status getters return
	 * their cached values.
	 */
	public SharedPreferences preferences = null;
	public File rootDir = null;
	public File rootCandidate = null;
	/**
	 * Preference key under which setRootDir stores the root's absolute path; without it the path
	 * is not persisted.
	 */
	public String rootDirKey = null;

	/**
	 * The fields down to centralDcfDir are filled by updatePaths: five alias the root, two alias
	 * "<root>/data" and the last is "<root>/dcf"; all stay null until a root is set.
	 */
	public File rootPath = null;
	public File appDir = null;
	public File baseDirectory = null;
	public File resourcesDir = null;
	public File dataPath = null;
	public File dataDir = null;
	public File dataDirectory = null;
	public File centralDcfDir = null;

	public FirstRunSetupStatus initialSetupStatus = FirstRunSetupStatus.NEVER_STARTED;
	public FirstRunSetupStatus whatsNewStatus = FirstRunSetupStatus.NEVER_STARTED;
	public FirstRunSetupStatus contactInfoStatus = FirstRunSetupStatus.NEVER_STARTED;
	public FirstRunSetupStatus firstRunSetupStatus = FirstRunSetupStatus.NEVER_STARTED;

	/** Fills the directory fields from rootDir. */
	private void updatePaths()
	{
		File root = rootDir;
		// With no root the fields keep their previous values rather than being cleared.
		if (root == null)
			return;
		rootPath = root;
		appDir = root;
		baseDirectory = root;
		resourcesDir = root;
		dataPath = root;
		dataDir = new File(root, MAPS);
		dataDirectory = dataDir;
		centralDcfDir = new File(root, "dcf");
	}

	// ---------- root directory ------------------------------------------------------------------

	public final boolean hasRootDir()
	{
		updatePaths();
		// True only when a root was chosen and still exists as a directory, so storage that has
		// been removed reads as no root.
		return rootDir != null && rootDir.isDirectory();
	}

	/** Makes "<storage>/navigator" the root and remembers it in the preferences. */
	public final void setRootDir(File storage)
	{
		File root = new File(storage, ROOT_NAME);
		// Creates the folder when it is missing; hasRootDir reports whether it ended up existing.
		root.mkdirs();
		rootDir = root;
		rootCandidate = null;
		if (preferences != null && rootDirKey != null)
			preferences.edit().putString(rootDirKey, root.getAbsolutePath()).apply();
		updatePaths();
	}

	/** A storage directory can hold the root when it exists (or can be made) and is writable. */
	public static boolean isValidRoot(String path)
	{
		if (path == null || path.isEmpty())
			return false;
		File dir = new File(path);
		// A missing directory is created here as a side effect, so even a check can leave an empty
		// folder behind.
		if (!dir.isDirectory() && !dir.mkdirs())
			return false;
		return dir.canWrite();
	}

	/** An installation exists in a storage directory when its root holds the atlas index. */
	public static boolean installationExists(String path)
	{
		// Looks for "<path>/navigator/atlas.idc", which installBaseData writes last, so a
		// half-made root does not count.
		return new File(new File(path, ROOT_NAME), ATLAS_INDEX).exists();
	}

	public final void prepareDirectories()
	{
		updatePaths();
		if (rootDir == null)
			return;
		// Creates root, data, work, dcf, dcf/personal and logs; mkdirs on an existing directory
		// does nothing, so repeated calls change nothing.
		rootDir.mkdirs();
		dataDir.mkdirs();
		getWorkDirectory().mkdirs();
		centralDcfDir.mkdirs();
		getPersonalDcfDir().mkdirs();
		getLogDir().mkdirs();
	}

	public final boolean isBaseDataMissing()
	{
		return rootDir == null || !new File(rootDir, ATLAS_INDEX).exists();
	}

	/**
	 * Writes the base data: the directories and the atlas index that marks a valid root. With
	 * checkOnly set, only what is missing is written again.
	 */
	public final void installBaseData(Context context, Resources resources, boolean checkOnly)
	{
		// The directories come first so that both files below have a place to go.
		prepareDirectories();
		if (rootDir == null)
			return;
		// the names of the map sheets (countries), which the subscription screen lists
		File atlasIds = new File(getDataDir(), "atlas_ids.xml");
		// Copied only when absent, because Files.copy refuses an existing target.
		if (!atlasIds.exists())
		{
			try (InputStream in = resources.openRawResource(R.raw.atlas_ids))
			{
				java.nio.file.Files.copy(in, atlasIds.toPath());
			}
			catch (IOException | Resources.NotFoundException e)
			{
				// A partial copy is removed, so the next call copies again instead of keeping a
				// truncated list.
				atlasIds.delete();
			}
		}
		File index = new File(rootDir, ATLAS_INDEX);
		// With checkOnly an existing index is kept; otherwise it is rewritten, which refreshes
		// app_version.
		if (checkOnly && index.exists())
			return;
		// Written last, because the index is what marks the root as installed.
		try (Writer w = new FileWriter(index))
		{
			w.write("# navigator atlas index\n");
			w.write("app_version=" + NavigatorApplication.getAppVersion(context) + "\n");
			w.write("maps=" + MAPS + "\n");
		}
		catch (IOException e)
		{
			// After a failed write no index is left, so isBaseDataMissing and installationExists
			// keep reporting the base data as missing.
			index.delete();
		}
	}

	public final void close()
	{
	}

	// ---------- directories ---------------------------------------------------------------------

	public final File getDataDir()
	{
		updatePaths();
		return dataDir;
	}

	public final File getMapsDir()
	{
		return getDataDir();
	}

	public final File getMapsDirectory()
	{
		return getDataDir();
	}

	public static File getMapsDir(Context context)
	{
		return NavigatorApplication.instance.getInstallation().getMapsDir();
	}

	/** The directory of a kind ("data") in another installation path, else that path itself. */
	public static File findOtherInstallationPath(Context context, String kind, String path)
	{
		// For example, path "/mnt/x" with kind "data" gives "/mnt/x/data" when that folder exists,
		// and "/mnt/x" otherwise.
		File dir = new File(path, kind);
		return dir.isDirectory() ? dir : new File(path);
	}

	public final File getWorkDirectory()
	{
		updatePaths();
		return new File(rootDir, "work");
	}

	public final File getPersonalDcfDir()
	{
		updatePaths();
		return new File(centralDcfDir, "personal");
	}

	public final File getLogDir()
	{
		updatePaths();
		return new File(rootDir, "logs");
	}

	public final String getLogPath()
	{
		return getLogDir().getAbsolutePath();
	}

	public final String getPath()
	{
		updatePaths();
		return rootDir.getAbsolutePath();
	}

	// ---------- space ---------------------------------------------------------------------------

	public static long getFreeSpace(File dir)
	{
		if (dir == null)
			return 0;
		try
		{
			StatFs stat = new StatFs(dir.getAbsolutePath());
			// Available blocks times block size is the space the app may use.
			return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		}
		catch (IllegalArgumentException e)
		{
			// StatFs rejects a path it cannot stat, so the File call serves as the fallback.
			return dir.getUsableSpace();
		}
	}

	public static long freeSpace(File dir)
	{
		return getFreeSpace(dir);
	}

	private static long sizeOf(File file)
	{
		if (file == null || !file.exists())
			return 0;
		if (file.isFile())
			return file.length();
		long size = 0;
		// listFiles returns null on an I/O error, and such a directory counts as empty.
		File[] files = file.listFiles();
		if (files != null)
			for (File f : files)
				size += sizeOf(f);
		return size;
	}

	/** Space in MB that the files under the directory take. */
	public static long getRequiredSpaceMb(File dir)
	{
		// Rounds up to whole MB: 1 byte gives 1, 1048576 gives 1, 1048577 gives 2, and an empty or
		// missing directory gives 0.
		return (sizeOf(dir) + 1048575L) / 1048576L;
	}

	/** Closes the stream if it was opened, ignoring a failure to close it. */
	public static void closeQuietly(Closeable c)
	{
		if (c == null) return;
		try { c.close(); } catch (IOException ignored) {}
	}

	public static void copyDirectory(File source, File target, FileCopyListener listener) throws IOException
	{
		if (source.isDirectory())
		{
			// An existing target directory is reused, and files in it with the same names are
			// overwritten below.
			if (!target.isDirectory() && !target.mkdirs())
				throw new IOException("Cannot create " + target);
			String[] names = source.list();
			if (names != null)
				for (String name : names)
					copyDirectory(new File(source, name), new File(target, name), listener);
			return;
		}
		try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target))
		{
			byte[] buffer = new byte[65536];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
		}
		// Called once per file after both streams are closed, so the listener sees the complete
		// copy.
		if (listener != null)
			listener.onFileCopied(target);
	}

	// ---------- map data ------------------------------------------------------------------------

	/** Whether the maps directory holds a map package of the data set. */
	public final boolean hasMapData(Context context, String dataSet)
	{
		File dir = getMapsDir();
		File[] files = dir != null ? dir.listFiles() : null;
		// A missing or unreadable maps directory, or no data set name, gives false.
		if (files == null || dataSet == null)
			return false;
		for (File f : files)
		{
			if (!f.getName().endsWith(EngineCore.MAP_EXTENSION))
				continue;
			HashMap<String, String> header = EngineCore.readHeader(f);
			// Packages without a readable header, and sound packages, carry no map data set and
			// are skipped.
			if (header == null || "sound".equals(header.get("purpose")))
				continue;
			if (dataSet.equals(EngineCore.sheetDataSet(new EngineCore.Sheet(f, header))))
				return true;
		}
		return false;
	}

	/** A voice is there when none or a TTS voice is chosen, or a sound package is installed. */
	public final boolean hasNavigationSound()
	{
		Context context = NavigatorApplication.instance;
		if (preferences != null && context != null)
		{
			String voice = preferences.getString(context.getString(R.string.cfg_app_navigation_voice), "");
			// Choosing no voice or a text-to-speech voice needs no sound package, so either counts
			// as present without looking at any files.
			if (voice.equals("none") || voice.contains("-tts"))
				return true;
		}
		File dir = getMapsDir();
		File[] files = dir != null ? dir.listFiles() : null;
		if (files == null)
			return false;
		// Otherwise any package whose purpose value is "sound" is enough.
		for (File f : files)
			if (f.getName().endsWith(EngineCore.MAP_EXTENSION)
					&& "sound".equals(EngineCore.readValue(f.getAbsolutePath(), "purpose")))
				return true;
		return false;
	}

	/** OSM data is free; TT data needs licensed continents (product key or subscription). */
	public final boolean isDataSetLicensed(Context context, String dataSet)
	{
		// Only "earth_ta" needs a licence; any other name, null included, is allowed.
		if (!"earth_ta".equals(dataSet))
			return true;
		return !ProVersion.getContinents(context).isEmpty();
	}

	// ---------- keys ----------------------------------------------------------------------------

	/** {key, json} from "<root>/navigator.key" (two lines), null where missing. */
	public static String[] readKeyFile(File root)
	{
		String[] keys = new String[]{null, null};
		File file = new File(root, KEY_FILE);
		// With no key file the result is {null, null}, which Core turns into the free licence key.
		if (!file.exists())
			return keys;
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)))
		{
			String key = br.readLine();
			String json = br.readLine();
			// Empty lines count as missing, so a key saved as null reads back as null.
			keys[0] = key != null && !key.isEmpty() ? key : null;
			keys[1] = json != null && !json.isEmpty() ? json : null;
		}
		catch (IOException ignored)
		{
		}
		// A read failure leaves both entries null, because they are set only after both lines have
		// been read.
		return keys;
	}

	public final String[] getSavedKeys()
	{
		updatePaths();
		if (rootDir == null)
			return new String[]{null, null};
		return readKeyFile(rootDir);
	}

	public final void saveKeys(String[] keys)
	{
		updatePaths();
		if (rootDir == null)
			return;
		rootDir.mkdirs();
		// FileWriter truncates the file, so it holds exactly these two lines.
		try (Writer w = new FileWriter(new File(rootDir, KEY_FILE)))
		{
			w.write((keys[0] != null ? keys[0] : "") + "\n");
			// keys must have at least one entry; newlines in the json become spaces so that it
			// stays on the second line that readKeyFile expects.
			w.write((keys.length > 1 && keys[1] != null ? keys[1].replace("\n", " ") : "") + "\n");
		}
		catch (IOException e)
		{
			// Logged at level 1, which NativeLog sends to the error log.
			NativeLog.write(1, "Installation: cannot save keys: " + e);
		}
	}

	public final void writeAppKey(String[] keys)
	{
		saveKeys(keys);
	}

	public final String[] getActivationCodes()
	{
		return getSavedKeys();
	}

	public final void setActivationCodes(String[] codes)
	{
		saveKeys(codes);
	}

	/** Re-reads the stored keys after an activation; the engine reads them on its next start. */
	public final void update(Activity activity)
	{
		// Only the paths are refreshed; the keys are read from the file whenever they are asked
		// for.
		updatePaths();
	}

	// ---------- first-run statuses --------------------------------------------------------------

	public final FirstRunSetupStatus getInitialSetupStatus(Context context)
	{
		// Raised to COMPLETED once the first-run preference is set, and never lowered here.
		if (preferences != null && preferences.getBoolean(context.getString(R.string.cfg_app_first_run_setup_passed), false))
			initialSetupStatus = FirstRunSetupStatus.COMPLETED;
		return initialSetupStatus;
	}

	public final boolean isSetupFinished()
	{
		Context context = NavigatorApplication.instance;
		// Uses the application as context; without preferences or an application, only the cached
		// status counts.
		if (firstRunSetupStatus != FirstRunSetupStatus.COMPLETED && preferences != null && context != null
				&& preferences.getBoolean(context.getString(R.string.cfg_app_first_run_setup_passed), false))
			firstRunSetupStatus = FirstRunSetupStatus.COMPLETED;
		return firstRunSetupStatus == FirstRunSetupStatus.COMPLETED;
	}

	public final FirstRunSetupStatus getWhatsNewStatus(Context context)
	{
		// Completed when the confirmed version equals the current whats_new_version string; once
		// COMPLETED in this object, the status stays so.
		if (preferences != null && context.getString(R.string.whats_new_version).equals(
				preferences.getString(context.getString(R.string.cfg_app_whats_new_page_confirmed_version), "")))
			whatsNewStatus = FirstRunSetupStatus.COMPLETED;
		return whatsNewStatus;
	}

	public final FirstRunSetupStatus getContactInfoStatus(Context context)
	{
		if (preferences != null && preferences.getBoolean(context.getString(R.string.cfg_contact_info_acquired), false))
			contactInfoStatus = FirstRunSetupStatus.COMPLETED;
		return contactInfoStatus;
	}
}
