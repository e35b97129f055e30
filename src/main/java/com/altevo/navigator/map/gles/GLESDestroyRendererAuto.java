package com.altevo.navigator.map.gles;

import android.content.Context;

/**
 * Ends the renderer of an accelerated map view that goes away: the view's surface is released,
 * so no frame is drawn into it any more.
 */
public class GLESDestroyRendererAuto
{
	public final Context context;
	public final Object target;

	public GLESDestroyRendererAuto(Context context, Object target)
	{
		this.context = context;
		this.target = target;
		if (target instanceof GLESSurfaceView)
			((GLESSurfaceView) target).releaseSurface();
		else if (target instanceof GLESRenderer)
			((GLESRenderer) target).onSurfaceDestroyed();
	}
}
