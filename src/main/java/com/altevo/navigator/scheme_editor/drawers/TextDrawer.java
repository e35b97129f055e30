/*
 * Holds a label's settings and converts them to and from the style file's key=value pairs:
 * getValues writes each field under a fixed key onto the map from values(), and setValue parses
 * one pair back into its field, so the keys in the two methods must match. getColors gives frame,
 * fill and text colour in that order, and DrawerView reads the fields to draw a sample.
 */
package com.altevo.navigator.scheme_editor.drawers;

import java.util.Map;

/**
 * A label: offset, outline radius, width ratio (percent), shrinking, largest and smallest size,
 * strikeout and underline, the surrounding drawn behind it and its frame, fill and text colours.
 */
public class TextDrawer extends Drawer
{
	public enum Surrounding
	{
		None("none"), Box("box"), Outline("outline"), Bubble3D("bubble 3D");

		public final String label;

		Surrounding(String label)
		{
			this.label = label;
		}
	}

	public int diffX;
	public int diffY;
	public int outline = 2;
	public int ratio = 100;
	public int shrinking = 50;
	public int size = 14;
	public int minSize = 8;
	public boolean strikeout;
	public boolean underline;
	/**
	 * Null until set; getValues then leaves out the "surrounding" key, so a drawer read back
	 * without one stays null.
	 */
	public Surrounding surrounding;
	public int frameColor = 0xffffffff;
	public int fillColor = 0xffffffff;
	public int textColor = 0xff000000;

	public TextDrawer()
	{
		super(Type.Text);
	}

	@Override
	public int[] getColors()
	{
		return new int[] { frameColor, fillColor, textColor };
	}

	@Override
	public Map<String, String> getValues()
	{
		Map<String, String> v = values();
		v.put("diffX", Integer.toString(diffX));
		v.put("diffY", Integer.toString(diffY));
		v.put("outline", Integer.toString(outline));
		v.put("ratio", Integer.toString(ratio));
		v.put("shrinking", Integer.toString(shrinking));
		v.put("size", Integer.toString(size));
		v.put("minSize", Integer.toString(minSize));
		v.put("strikeout", Boolean.toString(strikeout));
		v.put("underline", Boolean.toString(underline));
		if (surrounding != null)
			v.put("surrounding", surrounding.name());
		v.put("frame", color(frameColor));
		v.put("fill", color(fillColor));
		v.put("text", color(textColor));
		return v;
	}

	@Override
	public void setValue(String key, String value)
	{
		// Unknown keys are ignored; a malformed number or an unknown surrounding throws, which
		// SchemeIO.read reports as an IOException naming the style-file line.
		switch (key)
		{
			case "diffX":		diffX = Integer.parseInt(value); break;
			case "diffY":		diffY = Integer.parseInt(value); break;
			case "outline":		outline = Integer.parseInt(value); break;
			case "ratio":		ratio = Integer.parseInt(value); break;
			case "shrinking":	shrinking = Integer.parseInt(value); break;
			case "size":		size = Integer.parseInt(value); break;
			case "minSize":		minSize = Integer.parseInt(value); break;
			case "strikeout":	strikeout = Boolean.parseBoolean(value); break;
			case "underline":	underline = Boolean.parseBoolean(value); break;
			case "surrounding":	surrounding = Surrounding.valueOf(value); break;
			case "frame":		frameColor = color(value); break;
			case "fill":		fillColor = color(value); break;
			case "text":		textColor = color(value); break;
		}
	}
}
