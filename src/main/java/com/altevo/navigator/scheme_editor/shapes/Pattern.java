package com.altevo.navigator.scheme_editor.shapes;

/**
 * A fill or line pattern of the style files. Raster: a small tile of set and clear pixels, drawn
 * in the pattern colour over an area. Vector: dash lengths (pixels, on and off in turn) along a
 * line. Core: one of the engine's own fills, "solid", "null" (transparent) or "&lt;N&gt;percent"
 * (N percent opaque).
 */
public class Pattern
{
	public enum PatternType { Raster, Vector, Core }

	public final String name;
	public final PatternType type;
	/** Raster: tile size and pixels (row by row). */
	public int width;
	public int height;
	public boolean[] pixels;
	/** Vector: on/off lengths. */
	public float[] dashes;

	public Pattern(String name, PatternType type)
	{
		this.name = name;
		this.type = type;
	}

	/** Core: opacity 0-255 of the fill ("solid" 255, "null" 0, "Npercent" N%). */
	public int getOpacity()
	{
		if (name.contains("null"))
			return 0;
		if (name.endsWith("percent"))
		{
			try
			{
				return Integer.parseInt(name.substring(0, name.length() - "percent".length())) * 255 / 100;
			}
			catch (NumberFormatException e)
			{
				return 255;
			}
		}
		return 255;
	}

	/**
	 * Reads the data part of a style-file pattern line: Raster "WxH:0110...", Vector "4,2,1,2",
	 * Core nothing.
	 */
	public static Pattern parse(String name, PatternType type, String data)
	{
		Pattern p = new Pattern(name, type);
		if (type == PatternType.Raster && data != null)
		{
			int x = data.indexOf('x');
			int colon = data.indexOf(':');
			p.width = Integer.parseInt(data.substring(0, x));
			p.height = Integer.parseInt(data.substring(x + 1, colon));
			String bits = data.substring(colon + 1);
			p.pixels = new boolean[p.width * p.height];
			for (int i = 0; i < p.pixels.length && i < bits.length(); i++)
				p.pixels[i] = bits.charAt(i) == '1';
		}
		else if (type == PatternType.Vector && data != null)
		{
			String[] parts = data.split(",");
			p.dashes = new float[parts.length];
			for (int i = 0; i < parts.length; i++)
				p.dashes[i] = Float.parseFloat(parts[i]);
		}
		return p;
	}
}
