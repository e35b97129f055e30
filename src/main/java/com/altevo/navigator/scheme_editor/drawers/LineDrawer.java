package com.altevo.navigator.scheme_editor.drawers;

import com.altevo.navigator.scheme_editor.io.SchemeIO;
import com.altevo.navigator.scheme_editor.shapes.Pattern;

import java.util.Map;

/**
 * A line: width (pixels at full zoom), the width it shrinks to at most, the shrinking ratio, a
 * frame and fill colour and an optional pattern (dashes, oneway arrows) in the pattern colour.
 */
public class LineDrawer extends Drawer
{
	public int width = 6;
	public int minWidth = 1;
	public int shrinking = 50;
	public int frameColor = 0xff606060;
	public int fillColor = 0xffffffff;
	public int patternColor = 0xff000000;
	public String patternName;
	public Pattern pattern;

	public LineDrawer()
	{
		super(Type.Line);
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
		v.put("width", Integer.toString(width));
		v.put("minWidth", Integer.toString(minWidth));
		v.put("shrinking", Integer.toString(shrinking));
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
			case "width":			width = Integer.parseInt(value); break;
			case "minWidth":		minWidth = Integer.parseInt(value); break;
			case "shrinking":		shrinking = Integer.parseInt(value); break;
			case "frame":			frameColor = color(value); break;
			case "fill":			fillColor = color(value); break;
			case "patternColor":	patternColor = color(value); break;
			case "pattern":			patternName = value; pattern = SchemeIO.loadPattern(value); break;
		}
	}
}
