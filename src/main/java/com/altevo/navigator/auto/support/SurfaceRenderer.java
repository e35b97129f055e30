package com.altevo.navigator.auto.support;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.car.app.AppManager;
import androidx.car.app.CarContext;
import androidx.car.app.SurfaceCallback;
import androidx.car.app.SurfaceContainer;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.altevo.navigator.map.Map;
import com.altevo.navigator.map.MapViewCache;
import com.altevo.utils.log.LogCore;

/**
 * Draws the map into the surface that the car host hands over, and turns the host's pan and zoom
 * gestures into moves of the map view. The drawing itself is the map renderer's (Map.draw).
 */
public class SurfaceRenderer implements SurfaceCallback, DefaultLifecycleObserver, Map.MapListener
{
    /** Told when the host's surface comes or goes. */
    public interface SurfaceListener
    {
        void onSurfaceChanged(boolean available);
    }

    public final CarContext carContext;
    public final SurfaceListener listener;
    public Surface surface;
    public int width;
    public int height;
    public Rect visibleArea;

    public SurfaceRenderer(CarContext carContext, Lifecycle lifecycle, SurfaceListener listener)
    {
        this.carContext = carContext;
        this.listener = listener;
        lifecycle.addObserver(this);
        // The session is created by now, so the callback can be set at once.
        carContext.getCarService(AppManager.class).setSurfaceCallback(this);
    }

    @Override
    public final void onDestroy(@NonNull LifecycleOwner owner)
    {
        Map.getInstance().listeners.remove(this);
        surface = null;
    }

    @Override
    public final void onSurfaceAvailable(@NonNull SurfaceContainer container)
    {
        synchronized (this)
        {
            surface = container.getSurface();
            width = container.getWidth();
            height = container.getHeight();
        }
        Map map = Map.getInstance();
        if (!map.listeners.contains(this))
            map.listeners.add(this);
        render();
        if (listener != null)
            listener.onSurfaceChanged(true);
    }

    @Override
    public final void onSurfaceDestroyed(@NonNull SurfaceContainer container)
    {
        synchronized (this)
        {
            surface = null;
        }
        Map.getInstance().listeners.remove(this);
        if (listener != null)
            listener.onSurfaceChanged(false);
    }

    @Override
    public final void onVisibleAreaChanged(@NonNull Rect area)
    {
        visibleArea = area;
        render();
    }

    @Override
    public final void onScroll(float distanceX, float distanceY)
    {
        // The point that comes to the centre after the move becomes the new centre.
        int[] coords = new int[2];
        Map.getInstance().toCoords(coords, Math.round(width / 2f + distanceX), Math.round(height / 2f + distanceY));
        Map.getInstance().centerOn(coords[1], coords[0], -1);
    }

    @Override
    public final void onScale(float focusX, float focusY, float scaleFactor)
    {
        if (scaleFactor <= 0)
            return;
        Map.getInstance().centerOn(MapViewCache.lat, MapViewCache.lon, Math.round(MapViewCache.zoom / scaleFactor));
    }

    /** step +1 shows half the area, -1 twice the area. */
    public final void zoom(int step)
    {
        int zoom = step > 0 ? MapViewCache.zoom / 2 : MapViewCache.zoom * 2;
        Map.getInstance().centerOn(MapViewCache.lat, MapViewCache.lon, Math.max(Map.MIN_ZOOM, Math.min(Map.MAX_ZOOM, zoom)));
    }

    @Override
    public final void onViewChanged(int lat, int lon, int zoom, int w, int h)
    {
        render();
    }

    /** Draws one frame into the surface, if the host has handed one over. */
    public final synchronized void render()
    {
        Surface s = surface;
        if (s == null || !s.isValid() || width <= 0 || height <= 0)
            return;
        Canvas canvas = null;
        try
        {
            canvas = s.lockCanvas(null);
            Map.getInstance().draw(canvas, width, height);
        }
        catch (RuntimeException e)
        {
            LogCore log = LogCore.instance;
            if (log != null)
                log.exception(e);
        }
        finally
        {
            if (canvas != null)
                s.unlockCanvasAndPost(canvas);
        }
    }
}
