package com.altevo.navigator.map;

/**
 * A colour scheme of the map: its code (id), name, whether it is for day or night, and the
 * colours the map is drawn in.
 */
public class MapColorScheme
{
	public enum Type { DAY, NIGHT }

	public final String id;
	public final String name;
	public final Type type;
	public final int background;
	public final int foreground;
	public final int route;

	public MapColorScheme(String id, String name, Type type, int background, int foreground, int route)
	{
		this.id = id;
		this.name = name;
		this.type = type;
		this.background = background;
		this.foreground = foreground;
		this.route = route;
	}
}
