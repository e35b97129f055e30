package com.altevo.navigator.map.gles;

import android.graphics.Canvas;

import com.altevo.navigator.map.Map;

/**
 * The renderer of the accelerated map view. rendering and glesReady (locked on this class) tell
 * whether a frame is being drawn and whether the surface can draw at all.
 * (MapActivity sets them under the class monitor.)
 */
public class GLESRenderer
{
	public static volatile boolean rendering = false;
	public static volatile boolean glesReady = false;

	public final GLESSurfaceView view;

	public GLESRenderer(GLESSurfaceView view)
	{
		this.view = view;
	}

	public final void onSurfaceCreated()
	{
		glesReady = true;
	}

	public final void onSurfaceDestroyed()
	{
		glesReady = false;
		rendering = false;
	}

	/**
	 * Draws one frame. Frames are drawn on the main thread, which must not wait for the class
	 * monitor (MapActivity holds it while it waits for the main thread), so the flags are read
	 * without it.
	 */
	public final void onDrawFrame(Canvas canvas, int width, int height)
	{
		if (!glesReady)
			return;
		rendering = true;
		try
		{
			Map.getInstance().draw(canvas, width, height);
		}
		finally
		{
			rendering = false;
		}
	}
}
