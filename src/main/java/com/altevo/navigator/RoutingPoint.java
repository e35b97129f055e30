package com.altevo.navigator;

/**
 * A routing point of the route: type 0 departure, 1 destination, 2 waypoint; lat/lon in
 * 1/3,600,000 degree.
 */
public class RoutingPoint
{
	public int id;
	public int type;
	public String name;
	public boolean disabled;
	public int lat;
	public int lon;
	/** Added on the way (a POI along the route or a detour); removed when navigation ends. */
	public boolean via = false;
	public int poiId = -1;

	public RoutingPoint(int id, int type, String name, boolean disabled, int lat, int lon)
	{
		this.id = id;
		this.type = type;
		this.name = name;
		this.disabled = disabled;
		this.lat = lat;
		this.lon = lon;
	}
}
