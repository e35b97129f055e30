package com.altevo.navigator.scheme_editor.io;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.LogCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The colour schemes being edited (one instance, shared by the editor's screens). The base style,
 * default_album.style in the data folder (installed from the app's resources when missing), gives
 * the patterns, the categories and the built-in schemes; the user's schemes and changes are kept
 * in album.style in the app folder (SchemeIO describes the format).
 */
public class DataHolder
{
	public static final String BASE_STYLE = "default_album.style";
	public static final String USER_STYLE = "album.style";

	public interface SchemeParsingListener
	{
		void onSchemeReadingStart2();
		void onSchemeReadingError2(IOException e);
		void onSchemeReadingFinish2();
	}

	/** Names shown for the schemes: a string resource of that name, else the name itself. */
	public class Localization
	{
		public String translate(String name)
		{
			int id = application.getResources().getIdentifier(name, "string", application.getPackageName());
			return id != 0 ? application.getString(id) : name;
		}
	}

	public static DataHolder instance;

	public final NavigatorApplication application;
	public final Localization localization = new Localization();
	public SchemeParsingListener listener;
	/** Schemes have been read. */
	public boolean ready;
	/** Schemes are held (NavigatorApplication saves and unloads them on re-init). */
	public boolean active;
	/** unload() saves first. */
	public boolean autoSave = true;
	public boolean editorActive;

	public final List<Category> categories = new ArrayList<>();
	public final List<Scheme> schemes = new ArrayList<>();
	/** The scheme chosen in the list, the scheme being edited and the model being edited. */
	public Scheme selectedScheme;
	public Scheme scheme;
	public Category.Model model;

	public DataHolder(NavigatorApplication application)
	{
		this.application = application;
		instance = this;
	}

	public File getBaseStyleFile()
	{
		return new File(application.getInstallation().dataDir, BASE_STYLE);
	}

	public File getUserStyleFile()
	{
		return new File(application.getInstallation().rootDir, USER_STYLE);
	}

	/** Reads the styles on a worker thread; the listener hears start, then finish or error. It is
	 * read once before each call: the scheme editor clears it when it is destroyed. */
	public void parseSchemes()
	{
		new Thread(() -> {
			SchemeParsingListener l = listener;
			if (l != null)
				l.onSchemeReadingStart2();
			try
			{
				load();
			}
			catch (IOException e)
			{
				LogCore.instance.error("Colour schemes not readable: " + e);
				if ((l = listener) != null)
					l.onSchemeReadingError2(e);
				return;
			}
			if ((l = listener) != null)
				l.onSchemeReadingFinish2();
		}, "MF DataHolder::parseSchemes").start();
	}

	public synchronized void load() throws IOException
	{
		File base = getBaseStyleFile();
		if (!base.exists())
			installBaseStyle(base);
		SchemeIO.Album album;
		try (InputStream in = new FileInputStream(base))
		{
			album = SchemeIO.read(in);
		}
		categories.clear();
		categories.addAll(album.categories);
		schemes.clear();
		schemes.addAll(album.schemes);
		File user = getUserStyleFile();
		if (user.exists())
		{
			try (InputStream in = new FileInputStream(user))
			{
				for (Scheme s : SchemeIO.read(in).schemes)
				{
					int i = indexOf(s.id);
					if (i >= 0)
						schemes.set(i, s);
					else
						schemes.add(s);
				}
			}
		}
		ready = true;
		active = true;
	}

	void installBaseStyle(File base) throws IOException
	{
		base.getParentFile().mkdirs();
		try (InputStream in = application.getResources().openRawResource(R.raw.default_album);
			 OutputStream out = new FileOutputStream(base))
		{
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
		}
	}

	public synchronized Scheme[] getSchemes()
	{
		return schemes.toArray(new Scheme[0]);
	}

	public synchronized int indexOf(String id)
	{
		for (int i = 0; i < schemes.size(); i++)
			if (schemes.get(i).id.equals(id))
				return i;
		return -1;
	}

	/** A copy of a scheme under a new name (and an id made from it). */
	public synchronized Scheme cloneScheme(Scheme source, String name)
	{
		String stem = name.trim().toLowerCase().replaceAll("[^a-z0-9]+", "_");
		if (stem.isEmpty())
			stem = "scheme";
		String id = stem;
		for (int n = 2; indexOf(id) >= 0; n++)
			id = stem + "_" + n;
		Scheme copy = source.copy(id, name.trim());
		schemes.add(copy);
		return copy;
	}

	public synchronized void deleteScheme(Scheme s)
	{
		schemes.remove(s);
	}

	/** Writes every scheme to the user's album.style. */
	public synchronized void save()
	{
		if (!ready)
			return;
		File user = getUserStyleFile();
		try (Writer w = new OutputStreamWriter(new FileOutputStream(user), StandardCharsets.UTF_8))
		{
			w.write("# navigator colour schemes\n");
			SchemeIO.writeSchemes(w, getSchemes());
		}
		catch (IOException e)
		{
			LogCore.instance.error("Colour schemes not saved: " + e);
		}
	}

	public synchronized void unload()
	{
		if (autoSave)
			save();
		ready = false;
		categories.clear();
		schemes.clear();
		selectedScheme = null;
		scheme = null;
		model = null;
		if (instance == this)
			instance = null;
	}
}
