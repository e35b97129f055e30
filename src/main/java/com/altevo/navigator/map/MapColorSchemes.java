package com.altevo.navigator.map;

import java.util.ArrayList;

/**
 * A list of map colour schemes. all() gives the engine's schemes: outlined ("_olp") and circular
 * POI icons, for day and for night.
 */
public class MapColorSchemes
{
	public final ArrayList<MapColorScheme> schemes = new ArrayList<>();

	public static MapColorSchemes all()
	{
		MapColorSchemes s = new MapColorSchemes();
		s.schemes.add(new MapColorScheme("default_olp", "Day", MapColorScheme.Type.DAY, 0xFFF2EFE9, 0xFF333333, 0xFF2A7FFF));
		s.schemes.add(new MapColorScheme("default", "Day (circular icons)", MapColorScheme.Type.DAY, 0xFFF2EFE9, 0xFF333333, 0xFF2A7FFF));
		s.schemes.add(new MapColorScheme("dk_nite_olp", "Night", MapColorScheme.Type.NIGHT, 0xFF1E2430, 0xFFE0E0E0, 0xFF4FC3F7));
		s.schemes.add(new MapColorScheme("dk_nite", "Night (circular icons)", MapColorScheme.Type.NIGHT, 0xFF1E2430, 0xFFE0E0E0, 0xFF4FC3F7));
		return s;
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
