/*
 * Holds an area's three colours and an optional pattern. getColors gives frame, fill and pattern
 * colour in that order. getValues writes the colours as #AARRGGBB strings, plus the pattern name
 * when one is set, and setValue reads the same keys back, so copy round-trips through them.
 */
package com.altevo.navigator.scheme_editor.drawers;

import com.altevo.navigator.scheme_editor.io.SchemeIO;
import com.altevo.navigator.scheme_editor.shapes.Pattern;

import java.util.Map;

/** An area: frame, fill and an optional fill pattern drawn in the pattern colour. */
public class AreaDrawer extends Drawer
{
	public int frameColor = 0xff808080;
	public int fillColor = 0xffc0c0c0;
	public int patternColor = 0xff000000;
	public String patternName;
	/**
	 * Loaded from patternName in setValue; getValues writes only the name.
	 */
	public Pattern pattern;

	public AreaDrawer()
	{
		super(Type.Area);
	}

	@Override
	public int[] getColors()
	{
		return new int[] { frameColor, fillColor, patternColor };
	}

	@Override
	public Map<String, String> getValues()
	{
		Map<String, String> v = values();
		v.put("frame", color(frameColor));
		v.put("fill", color(fillColor));
		v.put("patternColor", color(patternColor));
		if (patternName != null)
			v.put("pattern", patternName);
		return v;
	}

	@Override
	public void setValue(String key, String value)
	{
		switch (key)
		{
			case "frame":			frameColor = color(value); break;
			case "fill":			fillColor = color(value); break;
			case "patternColor":	patternColor = color(value); break;
			// Setting the name also loads the Pattern, which keeps the two fields in step. Unknown
			// keys fall through the switch unchanged.
			case "pattern":			patternName = value; pattern = SchemeIO.loadPattern(value); break;
		}
	}
}
