package com.altevo.navigator.scheme_editor.drawers;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * How the map draws one kind of object in a colour scheme. The values are read from and written
 * to the style files as key=value pairs (colours as #AARRGGBB).
 */
public abstract class Drawer
{
	public enum Type { Area, Line, Text, Icon, Mark, Effect, OverAll }

	public final Type type;

	protected Drawer(Type type)
	{
		this.type = type;
	}

	/** 0 frame, 1 fill, 2 pattern or text colour; null when the drawer has no colours. */
	public abstract int[] getColors();

	/** The values in the style file's order. */
	public abstract Map<String, String> getValues();

	/** Sets one value read from a style file; unknown keys are ignored. */
	public abstract void setValue(String key, String value);

	public static Drawer create(Type type)
	{
		switch (type)
		{
			case Area:		return new AreaDrawer();
			case Line:		return new LineDrawer();
			case Text:		return new TextDrawer();
			case Icon:		return new IconDrawer();
			case Mark:		return new MarkDrawer();
			case Effect:	return new EffectDrawer();
			default:		return new OverDrawer();
		}
	}

	public Drawer copy()
	{
		Drawer d = create(type);
		for (Map.Entry<String, String> e : getValues().entrySet())
			d.setValue(e.getKey(), e.getValue());
		return d;
	}

	protected static Map<String, String> values()
	{
		return new LinkedHashMap<>();
	}

	public static String color(int c)
	{
		return String.format(Locale.US, "#%08X", c);
	}

	public static int color(String s)
	{
		return (int) Long.parseLong(s.startsWith("#") ? s.substring(1) : s, 16);
	}
}
