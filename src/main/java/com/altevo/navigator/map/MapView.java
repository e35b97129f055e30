package com.altevo.navigator.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.altevo.navigator.NavigatorApplication;

/**
 * The map view drawn in software: the engine draws the map into the view's canvas.
 */
public class MapView extends View implements IMap, IMapView
{
	public NavigatorApplication app = null;
	public DistanceMeasuring measuring = null;
	public MapMediator mediator = null;
	public boolean inertia = true;

	public MapView(Context context)
	{
		super(context);
		Map.getInstance().register(this);
	}

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Map.getInstance().register(this);
	}

	@Override
	public IMapView getMap()
	{
		return this;
	}

	@Override
	public void attach(NavigatorApplication app, int mapWidth, int mapHeight, DistanceMeasuring measuring)
	{
		this.app = app;
		this.measuring = measuring;
		Map map = Map.getInstance();
		map.register(this);
		map.setViewSize(mapWidth, mapHeight, MapViewCache.lat, MapViewCache.lon, MapViewCache.zoom, map.azimuth, map.tilt);
	}

	@Override
	public void onResume()
	{
		Map.getInstance().register(this);
		invalidateMap();
	}

	@Override
	public void setMediator(MapMediator mediator)
	{
		this.mediator = mediator;
		setOnTouchListener(mediator);
	}

	@Override
	public int getMapWidth()
	{
		return getWidth() > 0 ? getWidth() : MapViewCache.width;
	}

	@Override
	public int getMapHeight()
	{
		return getHeight() > 0 ? getHeight() : MapViewCache.height;
	}

	@Override
	public int getAzimuth()
	{
		return Map.getInstance().azimuth;
	}

	@Override
	public void setAzimuth(int az)
	{
		Map.getInstance().setAzimuth(az);
	}

	/** Moves the map content by the pixels (the centre goes the other way). */
	@Override
	public void scrollBy(int px, int py)
	{
		int[] c = new int[2];
		Map map = Map.getInstance();
		map.toCoords(c, MapViewCache.width / 2 - px, MapViewCache.height / 2 - py);
		map.centerOn(c[1], c[0], -1);
	}

	/** Moves the map to the position; zoom is the metres across the view (0 or less keeps it). */
	@Override
	public void moveTo(int lat, int lon, int zoom)
	{
		Animator.getInstance().animateTo(lat, lon, zoom, Map.getInstance().azimuth);
	}

	@Override
	public void rotate(int az, float h, int speedKmh)
	{
		Animator.getInstance().animateTo(MapViewCache.lat, MapViewCache.lon, 0, az);
	}

	/** Multiplies the shown distance by the factor (below 1 zooms in). */
	@Override
	public void zoomTo(float zoom, boolean speedUp)
	{
		if (zoom <= 0)
			return;
		Map.getInstance().centerOn(MapViewCache.lat, MapViewCache.lon, Math.max(Map.MIN_ZOOM, Math.round(MapViewCache.zoom * zoom)));
	}

	@Override
	public void setInertia(boolean enable)
	{
		inertia = enable;
	}

	@Override
	public void invalidateMap()
	{
		postInvalidate();
	}

	@Override
	public void refresh()
	{
		postInvalidate();
	}

	/** Takes the view state again from the cache (after others changed it). */
	@Override
	public void getView()
	{
		MapViewCache.sync();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0)
		{
			Map map = Map.getInstance();
			map.setViewSize(w, h, MapViewCache.lat, MapViewCache.lon, MapViewCache.zoom, map.azimuth, map.tilt);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (isInEditMode())
			return;
		Map.getInstance().draw(canvas, getWidth(), getHeight());
	}
}
