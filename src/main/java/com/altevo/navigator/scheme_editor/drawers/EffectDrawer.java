package com.altevo.navigator.scheme_editor.drawers;

import java.util.Map;

/**
 * A map effect (e.g. relief shading): on or off, its opacity (0-255) and the zoom it starts at
 * (Integer.MIN_VALUE and MAX_VALUE stand for "always" and "never").
 */
public class EffectDrawer extends Drawer
{
	public boolean enabled = true;
	public int opacity = 128;
	public int zoom = Integer.MIN_VALUE;

	public EffectDrawer()
	{
		super(Type.Effect);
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
		v.put("enabled", Boolean.toString(enabled));
		v.put("opacity", Integer.toString(opacity));
		v.put("zoom", Integer.toString(zoom));
		return v;
	}

	@Override
	public void setValue(String key, String value)
	{
		switch (key)
		{
			case "enabled":	enabled = Boolean.parseBoolean(value); break;
			case "opacity":	opacity = Integer.parseInt(value); break;
			case "zoom":	zoom = Integer.parseInt(value); break;
		}
	}
}
