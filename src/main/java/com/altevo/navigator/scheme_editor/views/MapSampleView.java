/*
 * Paints a thumbnail of a scheme: every OverDrawer's background fills the view first, then the
 * drawers are walked in the scheme's map order and the first two areas and first two lines are
 * drawn at fixed places, a later shape covering an earlier one. Other drawer types are skipped,
 * and with no scheme nothing is drawn.
 */
package com.altevo.navigator.scheme_editor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.altevo.navigator.scheme_editor.drawers.AreaDrawer;
import com.altevo.navigator.scheme_editor.drawers.Drawer;
import com.altevo.navigator.scheme_editor.drawers.LineDrawer;
import com.altevo.navigator.scheme_editor.drawers.OverDrawer;
import com.altevo.navigator.scheme_editor.io.Scheme;

/**
 * A small map drawn with a scheme: its background, its first two areas and its first two lines.
 */
public class MapSampleView extends View
{
	public Scheme scheme;
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapSampleView(Context context)
	{
		super(context);
	}

	public MapSampleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setScheme(Scheme scheme)
	{
		this.scheme = scheme;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float d = getResources().getDisplayMetrics().density;
		// Asks for 96 by 64 dp unless the parent fixes the size.
		setMeasuredDimension(resolveSize((int) (96 * d), widthMeasureSpec), resolveSize((int) (64 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (scheme == null)
			return;
		float w = getWidth(), h = getHeight(), d = getResources().getDisplayMetrics().density;
		int areas = 0, lines = 0;
		for (Drawer dr : scheme.drawers.values())
			if (dr instanceof OverDrawer)
				canvas.drawColor(((OverDrawer) dr).backgroundColor);
		for (Drawer dr : scheme.drawers.values())
		{
			if (dr instanceof AreaDrawer && areas < 2)
			{
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(((AreaDrawer) dr).fillColor);
				// The first area is a block in the lower left, 45% wide from 60% of the height
				// down; the second is a circle in the upper right.
				if (areas++ == 0)
					canvas.drawRect(0, h * 0.6f, w * 0.45f, h, paint);
				else
					canvas.drawCircle(w * 0.8f, h * 0.25f, h * 0.2f, paint);
			}
			else if (dr instanceof LineDrawer && lines < 2)
			{
				LineDrawer l = (LineDrawer) dr;
				Path p = new Path();
				if (lines++ == 0)
				{
					p.moveTo(0, h * 0.35f);
					p.lineTo(w, h * 0.55f);
				}
				else
				{
					p.moveTo(w * 0.3f, 0);
					p.lineTo(w * 0.55f, h);
				}
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(l.frameColor);
				// Line widths are halved with integer division, e.g. width 5 gives a 2 dp fill
				// over a 4 dp frame, with floors of 1 dp and 2 dp.
				paint.setStrokeWidth(Math.max(2, l.width / 2 + 2) * d);
				canvas.drawPath(p, paint);
				paint.setColor(l.fillColor);
				paint.setStrokeWidth(Math.max(1, l.width / 2) * d);
				canvas.drawPath(p, paint);
			}
		}
	}
}
