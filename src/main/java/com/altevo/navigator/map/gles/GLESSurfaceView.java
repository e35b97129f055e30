package com.altevo.navigator.map.gles;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.altevo.navigator.map.MapView;

/**
 * The accelerated map view. Its frames come from its GLESRenderer; the surface is ready while
 * the view is attached to a window (Core.releaseSurface ends it).
 */
public class GLESSurfaceView extends MapView
{
	public final GLESRenderer renderer = new GLESRenderer(this);

	public GLESSurfaceView(Context context)
	{
		super(context);
	}

	public GLESSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		renderer.onSurfaceCreated();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		releaseSurface();
		super.onDetachedFromWindow();
	}

	/** Ends the surface: no more frames until it is attached again. */
	public final void releaseSurface()
	{
		renderer.onSurfaceDestroyed();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (isInEditMode())
			return;
		if (!GLESRenderer.glesReady)
			return;
		renderer.onDrawFrame(canvas, getWidth(), getHeight());
	}
}
