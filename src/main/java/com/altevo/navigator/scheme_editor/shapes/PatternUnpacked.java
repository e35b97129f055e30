package com.altevo.navigator.scheme_editor.shapes;

/**
 * A pattern as the pattern list shows it: its name and type (the shape itself is loaded by name
 * with SchemeIO.loadPattern).
 */
public class PatternUnpacked
{
	public final String name;
	public final Pattern.PatternType type;

	public PatternUnpacked(String name, Pattern.PatternType type)
	{
		this.name = name;
		this.type = type;
	}
}
