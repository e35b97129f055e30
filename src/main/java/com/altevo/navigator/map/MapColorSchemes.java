package com.altevo.navigator.map;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.scheme_editor.drawers.Drawer;
import com.altevo.navigator.scheme_editor.drawers.LineDrawer;
import com.altevo.navigator.scheme_editor.drawers.OverDrawer;
import com.altevo.navigator.scheme_editor.drawers.TextDrawer;
import com.altevo.navigator.scheme_editor.io.DataHolder;
import com.altevo.navigator.scheme_editor.io.Scheme;
import com.altevo.navigator.scheme_editor.io.SchemeIO;
import com.altevo.navigator_pro_truck.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of map colour schemes. all() gives the engine's schemes: those the app's data holds.
 */
public class MapColorSchemes
{
	public final ArrayList<MapColorScheme> schemes = new ArrayList<>();

	/**
	 * The schemes of the base style (default_album.style of the data folder, else the app's copy),
	 * then of the user's album.style (the scheme editor's; a scheme replaces the one of its id),
	 * then the imported themes (*.mtheme of the data folder), each under its file's name, which the
	 * import sets as the day or night scheme.
	 */
	public static MapColorSchemes all()
	{
		MapColorSchemes s = new MapColorSchemes();
		NavigatorApplication app = NavigatorApplication.instance;
		if (app == null || app.getInstallation().dataDir == null)
			return s;
		File data = app.getInstallation().dataDir, base = new File(data, DataHolder.BASE_STYLE);
		try (InputStream in = base.exists() ? new FileInputStream(base) : app.getResources().openRawResource(R.raw.default_album))
		{
			for (Scheme scheme : SchemeIO.read(in).schemes)
				s.put(scheme.id, scheme.name, scheme);
		}
		catch (IOException ignored)
		{
		}
		for (Scheme scheme : read(new File(app.getInstallation().rootDir, DataHolder.USER_STYLE)))
			s.put(scheme.id, scheme.name, scheme);
		File[] themes = data.listFiles((dir, name) -> name.endsWith(".mtheme"));
		for (File theme : themes != null ? themes : new File[0])
		{
			List<Scheme> read = read(theme);
			String id = theme.getName().substring(0, theme.getName().length() - ".mtheme".length());
			if (!read.isEmpty())
				s.put(id, id, read.get(0));
		}
		return s;
	}

	/** The schemes of a style file; none when it cannot be read. */
	private static List<Scheme> read(File file)
	{
		try (InputStream in = new FileInputStream(file))
		{
			return SchemeIO.read(in).schemes;
		}
		catch (IOException e)
		{
			return new ArrayList<>();
		}
	}

	/** A scheme in the colours of its drawers: the map's background, the town names' text and the route; a dark background makes it a night scheme. */
	private void put(String id, String name, Scheme scheme)
	{
		Drawer map = scheme.drawers.get("map"), text = scheme.drawers.get("town_label"), route = scheme.drawers.get("route");
		int background = map instanceof OverDrawer ? ((OverDrawer) map).backgroundColor : 0xFFF2EFE9;
		int light = ((background >> 16 & 0xFF) * 299 + (background >> 8 & 0xFF) * 587 + (background & 0xFF) * 114) / 1000;
		MapColorScheme m = new MapColorScheme(id, name, light < 128 ? MapColorScheme.Type.NIGHT : MapColorScheme.Type.DAY, background,
				text instanceof TextDrawer ? ((TextDrawer) text).textColor : 0xFF333333, route instanceof LineDrawer ? ((LineDrawer) route).fillColor : 0xFF2A7FFF);
		MapColorScheme old = find(id);
		if (old != null)
			schemes.set(schemes.indexOf(old), m);
		else
			schemes.add(m);
	}

	public final MapColorSchemes getSchemes(MapColorScheme.Type type)
	{
		MapColorSchemes s = new MapColorSchemes();
		for (MapColorScheme m : schemes)
			if (m.type == type)
				s.schemes.add(m);
		return s;
	}

	public final ArrayList<String> getIds()
	{
		return getCodes();
	}

	public final ArrayList<String> getCodes()
	{
		ArrayList<String> list = new ArrayList<>();
		for (MapColorScheme m : schemes)
			list.add(m.id);
		return list;
	}

	public final ArrayList<String> getNames()
	{
		ArrayList<String> list = new ArrayList<>();
		for (MapColorScheme m : schemes)
			list.add(m.name);
		return list;
	}

	public final String getNameForCode(String code)
	{
		for (MapColorScheme m : schemes)
			if (m.id.equals(code))
				return m.name;
		return null;
	}

	public final String getCodeForName(String name)
	{
		for (MapColorScheme m : schemes)
			if (m.name.equals(name))
				return m.id;
		return null;
	}

	public final MapColorScheme find(String code)
	{
		for (MapColorScheme m : schemes)
			if (m.id.equals(code))
				return m;
		return null;
	}
}
