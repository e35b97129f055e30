/*
 * Holds the two whole-map colours and converts them to and from the style file's key=value pairs:
 * getValues adds "background" and "horizon" to the map from values(), setValue reads them back and
 * ignores other keys, and getColors lists both for the used-colours strip.
 */
package com.altevo.navigator.scheme_editor.drawers;

import java.util.Map;

/** The whole map: the background colour and the horizon (sky) colour of the 3D view. */
public class OverDrawer extends Drawer
{
	public int backgroundColor = 0xfff2efe9;
	public int horizonColor = 0xffb0d0f0;

	public OverDrawer()
	{
		super(Type.OverAll);
	}

	@Override
	public int[] getColors()
	{
		return new int[] { backgroundColor, horizonColor };
	}

	@Override
	public Map<String, String> getValues()
	{
		Map<String, String> v = values();
		v.put("background", color(backgroundColor));
		v.put("horizon", color(horizonColor));
		return v;
	}

	@Override
	public void setValue(String key, String value)
	{
		switch (key)
		{
			case "background":	backgroundColor = color(value); break;
			case "horizon":		horizonColor = color(value); break;
		}
	}
}
