/*
 * Holds a POI's id, name and icon path, all set by the package-private constructor.
 */
package com.altevo.navigator.map;

public class PoiInfo {
	
	PoiInfo(int iWptId, String sName, String sIcoPath)
	{
		mName  = sName;
		mId    = iWptId;
		mIcoPath = sIcoPath;
	}
	
	public String mName;
	public String mIcoPath;
	public int    mId = -1;

}
