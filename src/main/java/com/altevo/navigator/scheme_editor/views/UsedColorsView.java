/*
 * Collects a scheme's colours in setScheme and paints them as equal stripes in onDraw; the
 * LinkedHashSet keeps each colour once, in the order the drawers' getColors first give it.
 */
package com.altevo.navigator.scheme_editor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.altevo.navigator.scheme_editor.drawers.Drawer;
import com.altevo.navigator.scheme_editor.io.Scheme;

import java.util.LinkedHashSet;

/**
 * A strip of the distinct colours a scheme uses, in the order its drawers use them.
 */
public class UsedColorsView extends View
{
	public final LinkedHashSet<Integer> colors = new LinkedHashSet<>();
	final Paint paint = new Paint();

	public UsedColorsView(Context context)
	{
		super(context);
	}

	public UsedColorsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setScheme(Scheme scheme)
	{
		colors.clear();
		if (scheme != null)
			for (Drawer d : scheme.drawers.values())
			{
				// Drawers returning null colours are skipped; a null scheme leaves the strip
				// empty.
				int[] c = d.getColors();
				if (c != null)
					for (int color : c)
						colors.add(color | 0xff000000);
			}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float d = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (160 * d), widthMeasureSpec), resolveSize((int) (12 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (colors.isEmpty())
			return;
		// Each colour gets an equal share of the width, e.g. 4 colours on 200 px give 50 px
		// stripes.
		float w = (float) getWidth() / colors.size();
		int i = 0;
		for (int c : colors)
		{
			paint.setColor(c);
			canvas.drawRect(i * w, 0, (i + 1) * w, getHeight(), paint);
			i++;
		}
	}
}
