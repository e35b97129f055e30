package com.altevo.navigator.scheme_editor.io;

import com.altevo.navigator.scheme_editor.drawers.Drawer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A colour scheme: its id (the value of the day and night scheme settings), its name and a drawer
 * for every drawer key of the categories.
 */
public class Scheme
{
	public String id;
	public String name;
	public final LinkedHashMap<String, Drawer> drawers = new LinkedHashMap<>();

	public Scheme(String id, String name)
	{
		this.id = id;
		this.name = name;
	}

	/** A copy with its own drawers. */
	public Scheme copy(String id, String name)
	{
		Scheme s = new Scheme(id, name);
		for (Map.Entry<String, Drawer> e : drawers.entrySet())
			s.drawers.put(e.getKey(), e.getValue().copy());
		return s;
	}
}
