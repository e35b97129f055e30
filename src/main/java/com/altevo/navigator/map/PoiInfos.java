/*
 * Keeps a growing list of PoiInfo entries. addItem builds each entry and recreates the Vector if
 * the public mItems was set to null.
 */
package com.altevo.navigator.map;

import java.util.Vector;

public class PoiInfos {
	
	public PoiInfos()
	{
		 mItems = new Vector<PoiInfo>();
	}
	
	public void addItem(String name, String iconpath, int id)
	{
		if (mItems == null)
			mItems = new Vector<PoiInfo>();
		
		PoiInfo new_info = new PoiInfo(id, name, iconpath);
		mItems.add( new_info);
	}
	
	public Vector<PoiInfo> mItems;

}
