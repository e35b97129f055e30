package com.altevo.navigator.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.engine.EngineCore;
import com.altevo.navigator.engine.EngineRenderer;
import com.altevo.navigator.map.poi.PoiInfo;
import com.altevo.navigator.map.poi.PoiInfos;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The map: what the map views show (centre, zoom and rotation in MapViewCache, markers, the
 * loaded track, the POI types and colour schemes), the conversion between screen and map
 * coordinates (1/3,600,000 degree), and the views to redraw. The drawing itself is the
 * engine's (EngineRenderer).
 */
public class Map
{
	/** What the map shows besides the map itself. */
	public enum Mode { NONE, NAVIGATION, WAITING_FOR_POSIION, CHOOSE_ROUTE }

	/** Told when the shown area changes (traffic loads the data of it). */
	public interface MapListener
	{
		default void onViewChanged(int lat, int lon, int zoom, int width, int height) {}
	}

	/** Icons by their path (a file of the map data, or a drawn placeholder for a POI type). */
	public static class IconCache
	{
		public final HashMap<String, BitmapDrawable> icons = new HashMap<>();

		public synchronized BitmapDrawable getIcon(String path)
		{
			if (path == null)
				return null;
			BitmapDrawable d = icons.get(path);
			if (d != null)
				return d;
			Bitmap bitmap = null;
			File f = new File(path);
			if (!f.isAbsolute() && EngineCore.getRoot() != null)
				f = new File(new File(EngineCore.getRoot(), "data/images"), path);
			if (f.isFile())
				bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
			if (bitmap == null)
				bitmap = EngineRenderer.poiIcon(path, 32);
			d = new BitmapDrawable(NavigatorApplication.instance != null ? NavigatorApplication.instance.getResources() : null, bitmap);
			icons.put(path, d);
			return d;
		}
	}

	public static final int MIN_ZOOM = 50;
	public static final int MAX_ZOOM = 25000000;

	public static Map instance = null;

	public static synchronized Map getInstance()
	{
		if (instance == null)
			instance = new Map();
		return instance;
	}

	public volatile Mode mode = Mode.NONE;
	public final List<Object> listeners = new ArrayList<>();
	public final IconCache iconCache = new IconCache();
	public final PoiInfos poiInfos = new PoiInfos();
	/** Rotation of the map, degrees clockwise from north (up). */
	public volatile int azimuth = 0;
	public volatile int tilt = 0;
	public volatile boolean suspended = false;
	public final HashMap<Integer, Integer> scales = new HashMap<>();
	public int[] disabledPoiTypes = new int[0];

	/** Markers: {lat, lon} with their names. */
	public final ArrayList<int[]> markers = new ArrayList<>();
	public final ArrayList<String> markerNames = new ArrayList<>();
	/** The loaded track ({lat, lon, ...} each) and its colour. */
	public int[][] track = null;
	public int trackColor = 0xFFFF00FF;

	public final ArrayList<WeakReference<View>> views = new ArrayList<>();
	public volatile long drawing = 0;

	public Map()
	{
		MapViewCache.sync();
	}

	public final void jniInit()
	{
		suspended = false;
		poiInfos.items = jniGetAllPpiTypes().items;
	}

	public final void jniClean()
	{
		synchronized (markers)
		{
			markers.clear();
			markerNames.clear();
		}
		track = null;
		poiInfos.items = new ArrayList<>();
	}

	/** Scale of map items in percent: 16 text, 2 lines, 1 icons. */
	public final void setScale(int id, int percent)
	{
		scales.put(id, percent);
		invalidate();
	}

	public final int getScale(int id)
	{
		Integer v = scales.get(id);
		return v != null ? v : 100;
	}

	public final void setSuspended(boolean suspended)
	{
		this.suspended = suspended;
		if (!suspended)
			invalidate();
	}

	/** Whether the map is busy drawing (others wait for it). */
	public final boolean isDrawAccelerationUsed()
	{
		return System.currentTimeMillis() - drawing < 50;
	}

	// ---------- view ----------------------------------------------------------------------------

	/** The view: {width, height, lat, lon, zoom, azimuth, tilt}. */
	public final void getView(int[] view)
	{
		view[0] = MapViewCache.width;
		view[1] = MapViewCache.height;
		view[2] = MapViewCache.lat;
		view[3] = MapViewCache.lon;
		view[4] = MapViewCache.zoom;
		if (view.length > 5)
			view[5] = azimuth;
		if (view.length > 6)
			view[6] = tilt;
	}

	public final void setView(int width, int height, int lat, int lon, int zoom, int azimuth, int tilt)
	{
		setViewSize(width, height, lat, lon, zoom, azimuth, tilt);
	}

	public final void setViewSize(int width, int height, int lat, int lon, int zoom, int azimuth, int tilt)
	{
		if (width > 0 && height > 0)
		{
			MapViewCache.width = width;
			MapViewCache.height = height;
		}
		this.azimuth = ((azimuth % 360) + 360) % 360;
		this.tilt = tilt;
		MapViewCache.set(lat, lon, zoom);
		viewChanged();
	}

	public final void centerOn(int lat, int lon, int zoom)
	{
		MapViewCache.set(lat, lon, zoom);
		viewChanged();
	}

	/** Follows a position (GPS or simulated) when the navigation view asks for it. */
	public final void followPosition(int lat, int lon, int heading)
	{
		RtgNav nav = RtgNav.instance;
		if (nav == null || !(nav.navigationView || nav.centered) || nav.overviewMode != 0)
			return;
		if (!nav.northFixed && nav.navigationView)
			azimuth = ((heading % 360) + 360) % 360;
		centerOn(lat, lon, -1);
	}

	public final void setAzimuth(int az)
	{
		azimuth = ((az % 360) + 360) % 360;
		viewChanged();
	}

	public final void viewChanged()
	{
		for (Object o : new ArrayList<>(listeners))
			if (o instanceof MapListener)
				((MapListener) o).onViewChanged(MapViewCache.lat, MapViewCache.lon, MapViewCache.zoom, MapViewCache.width, MapViewCache.height);
		invalidate();
	}

	/** Metres per pixel of the view. */
	public final double metresPerPixel()
	{
		return MapViewCache.zoom / (double) Math.max(1, MapViewCache.width > 0 ? MapViewCache.width : 1080);
	}

	/** Map coordinates of a screen point: out[0] lon, out[1] lat. */
	public final void toCoords(int[] out, int x, int y)
	{
		int w = MapViewCache.width > 0 ? MapViewCache.width : 1080, h = MapViewCache.height > 0 ? MapViewCache.height : 1920;
		double mpp = metresPerPixel();
		double sx = (x - w / 2.0) * mpp, sy = (h / 2.0 - y) * mpp;
		double a = Math.toRadians(azimuth);
		double dx = sx * Math.cos(a) + sy * Math.sin(a);
		double dy = -sx * Math.sin(a) + sy * Math.cos(a);
		double cos = Math.cos(Math.toRadians(MapViewCache.lat / 3600000.0));
		out[0] = (int) Math.round(MapViewCache.lon + dx / (111320.0 * Math.max(0.01, cos)) * 3600000.0);
		out[1] = (int) Math.round(MapViewCache.lat + dy / 110574.0 * 3600000.0);
	}

	public final void screenToCoords(int[] out, int x, int y)
	{
		toCoords(out, x, y);
	}

	/** Screen position of map coordinates: out[0] x, out[1] y. */
	public final void toScreen(float[] out, int lat, int lon)
	{
		int w = MapViewCache.width > 0 ? MapViewCache.width : 1080, h = MapViewCache.height > 0 ? MapViewCache.height : 1920;
		double mpp = metresPerPixel();
		double cos = Math.cos(Math.toRadians(MapViewCache.lat / 3600000.0));
		double dx = (lon - MapViewCache.lon) / 3600000.0 * 111320.0 * cos;
		double dy = (lat - MapViewCache.lat) / 3600000.0 * 110574.0;
		double a = Math.toRadians(azimuth);
		double sx = dx * Math.cos(a) - dy * Math.sin(a);
		double sy = dx * Math.sin(a) + dy * Math.cos(a);
		out[0] = (float) (w / 2.0 + sx / mpp);
		out[1] = (float) (h / 2.0 - sy / mpp);
	}

	// ---------- content ----------------------------------------------------------------------------

	public final void addMarker(int lat, int lon, String name)
	{
		synchronized (markers)
		{
			markers.add(new int[] {lat, lon});
			markerNames.add(name != null ? name : "");
		}
		invalidate();
	}

	public final void setTrack(int[][] track, int color)
	{
		this.track = track;
		this.trackColor = color;
		invalidate();
	}

	public final void setDisabledPoiTypes(int[] types)
	{
		disabledPoiTypes = types != null ? types : new int[0];
		invalidate();
	}

	/** The POI types of the map data (the place types), each as "type\\subtype" with one subtype, with its icon. */
	public final PoiInfos jniGetAllPpiTypes()
	{
		PoiInfos infos = new PoiInfos();
		ArrayList<String> types = EngineRenderer.placeTypes();
		for (int i = 0; i < types.size(); i++)
			infos.items.add(new PoiInfo(i, types.get(i) + "\\" + types.get(i), types.get(i), EngineRenderer.poiIcon(types.get(i), 32)));
		return infos;
	}

	public final MapColorSchemes getColorSchemes()
	{
		return MapColorSchemes.all();
	}

	// ---------- views ----------------------------------------------------------------------------

	public final void register(View view)
	{
		synchronized (views)
		{
			for (WeakReference<View> r : views)
				if (r.get() == view)
					return;
			views.add(new WeakReference<>(view));
		}
	}

	/** Asks the map views to draw again. */
	public final void invalidate()
	{
		if (suspended)
			return;
		synchronized (views)
		{
			for (WeakReference<View> r : views)
			{
				View v = r.get();
				if (v != null)
					v.postInvalidate();
			}
		}
	}

	/** Draws the map into a canvas of the view's size. */
	public final void draw(Canvas canvas, int width, int height)
	{
		drawing = System.currentTimeMillis();
		MapViewCache.sync();
		if (width > 0 && height > 0 && (width != MapViewCache.width || height != MapViewCache.height))
		{
			MapViewCache.width = width;
			MapViewCache.height = height;
			MapViewCache.sync();
		}
		EngineRenderer.draw(canvas, this, width, height);
	}
}
