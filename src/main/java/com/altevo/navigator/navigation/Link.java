package com.altevo.navigator.navigation;

/**
 * A road link of the map data: map id, link id and sub id (map id 65535 means no link), and
 * where it lies (1/3,600,000 degree; 0 when unknown).
 */
public class Link
{
	public static final int INVALID_MAP = 65535;

	public int mapId;
	public int linkId;
	public int subId;
	public int lat;
	public int lon;

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof Link))
			return false;
		Link l = (Link) o;
		return l.mapId == mapId && l.linkId == linkId && l.subId == subId;
	}

	@Override
	public int hashCode()
	{
		return (mapId * 31 + linkId) * 31 + subId;
	}
}
