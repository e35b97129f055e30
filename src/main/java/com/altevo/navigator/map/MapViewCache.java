package com.altevo.navigator.map;

/**
 * The map view's state, kept between views and restarts: centre (lat/lon in 1/3,600,000 degree),
 * zoom (metres across the view's width), the scale denominator and the view size. The centre is
 * also read under its older names (centerLatitude/centerLongitude, latitude/longitude); set()
 * keeps them all equal.
 */
public class MapViewCache
{
	public static int lat = 180332256;
	public static int lon = 52246656;
	public static int zoom = 5000;
	public static int zoomLevel = 5000;
	public static int scale = 30000;
	public static int width = 0;
	public static int height = 0;
	public static int centerLatitude = lat;
	public static int centerLongitude = lon;
	public static int latitude = lat;
	public static int longitude = lon;

	/** Sets the centre and the zoom (metres across the view); zoom 0 or less keeps the zoom. */
	public static synchronized void set(int lat, int lon, int zoom)
	{
		MapViewCache.lat = lat;
		MapViewCache.lon = lon;
		if (zoom > 0)
			MapViewCache.zoom = zoom;
		sync();
	}

	/** Brings the other names of the centre, the zoom level and the scale in line with lat, lon and zoom. */
	public static synchronized void sync()
	{
		centerLatitude = latitude = lat;
		centerLongitude = longitude = lon;
		zoom = Math.max(Map.MIN_ZOOM, Math.min(Map.MAX_ZOOM, zoom));
		zoomLevel = zoom;
		// metres per pixel over the size of a pixel (0.0254 m / 160 dpi)
		double metresPerPixel = zoom / (double) Math.max(1, width > 0 ? width : 1080);
		scale = (int) Math.round(metresPerPixel * 160 / 0.0254);
	}
}
