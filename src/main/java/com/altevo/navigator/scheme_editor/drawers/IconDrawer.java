/*
 * Stores an icon's width, minimum width and shrinking value as ints. They are written and read as
 * decimal strings under the keys width, minWidth and shrinking. There are no colours, so getColors
 * returns null.
 */
package com.altevo.navigator.scheme_editor.drawers;

import java.util.Map;

/** A POI icon: its size, the size it shrinks to at most and the shrinking ratio. */
public class IconDrawer extends Drawer
{
	public int width = 24;
	public int minWidth = 12;
	public int shrinking = 50;

	public IconDrawer()
	{
		super(Type.Icon);
	}

	/**
	 * Lets a subclass keep these size fields under a different Type.
	 */
	protected IconDrawer(Type type)
	{
		super(type);
	}

	@Override
	public int[] getColors()
	{
		return null;
	}

	@Override
	public Map<String, String> getValues()
	{
		Map<String, String> v = values();
		v.put("width", Integer.toString(width));
		v.put("minWidth", Integer.toString(minWidth));
		v.put("shrinking", Integer.toString(shrinking));
		return v;
	}

	@Override
	public void setValue(String key, String value)
	{
		switch (key)
		{
			// A non-numeric value makes parseInt throw NumberFormatException before the
			// assignment, so the field keeps its old value.
			case "width":		width = Integer.parseInt(value); break;
			case "minWidth":	minWidth = Integer.parseInt(value); break;
			case "shrinking":	shrinking = Integer.parseInt(value); break;
		}
	}
}
