package com.altevo.navigator.scheme_editor.drawers;

/** A point mark (e.g. a peak or a city dot): sized like an icon, its size, the size it shrinks to at most and the shrinking ratio. */
public class MarkDrawer extends IconDrawer
{
	public MarkDrawer()
	{
		super(Type.Mark);
	}
}
