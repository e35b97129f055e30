/*
 * Paints a preview of a drawer from its fields, choosing the drawing by drawer type in onDraw;
 * each setter stores a value and calls invalidate so the next draw uses it. The patternSet and
 * surroundingSet flags make a picker's value replace the drawer's own even when that value is
 * null. applyPattern turns a Pattern into a shader, dash effect or alpha on a paint copied from
 * the main one.
 */
package com.altevo.navigator.scheme_editor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.altevo.navigator.scheme_editor.drawers.AreaDrawer;
import com.altevo.navigator.scheme_editor.drawers.Drawer;
import com.altevo.navigator.scheme_editor.drawers.EffectDrawer;
import com.altevo.navigator.scheme_editor.drawers.LineDrawer;
import com.altevo.navigator.scheme_editor.drawers.OverDrawer;
import com.altevo.navigator.scheme_editor.drawers.TextDrawer;
import com.altevo.navigator.scheme_editor.shapes.Pattern;

/**
 * A sample of one drawer: an area, a line, a label, an icon or mark, an effect or the map
 * background. setPattern and setSurrounding show the drawer with another pattern or surrounding
 * (the pickers' rows).
 */
public class DrawerView extends View
{
	public Drawer drawer;
	public Pattern pattern;
	public boolean patternSet;
	public TextDrawer.Surrounding surrounding;
	public boolean surroundingSet;
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DrawerView(Context context)
	{
		super(context);
	}

	public DrawerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setDrawer(Drawer drawer)
	{
		this.drawer = drawer;
		invalidate();
	}

	public void setPattern(Pattern pattern)
	{
		this.pattern = pattern;
		patternSet = true;
		invalidate();
	}

	public void setSurrounding(TextDrawer.Surrounding surrounding)
	{
		this.surrounding = surrounding;
		surroundingSet = true;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float d = getResources().getDisplayMetrics().density;
		// Asks for 120 by 48 dp; resolveSize lets an exact or smaller parent size win.
		setMeasuredDimension(resolveSize((int) (120 * d), widthMeasureSpec), resolveSize((int) (48 * d), heightMeasureSpec));
	}

	/** Paints the pattern over the given shape paint: a tile shader, dashes or an opacity. */
	static void applyPattern(Paint p, Pattern pattern, int color)
	{
		// Callers set the colour first because setAlpha for a Core pattern replaces the colour's
		// alpha, e.g. "50percent" gives 50*255/100 = 127; a Vector pattern needs at least two dash
		// lengths.
		if (pattern == null)
			return;
		// The tile is built from the row-major pixels array: a set pixel takes the colour, a clear
		// one stays transparent, and REPEAT tiles it over the shape; e.g. 2x2 "1001" gives a
		// diagonal checker.
		if (pattern.type == Pattern.PatternType.Raster && pattern.pixels != null && pattern.width > 0 && pattern.height > 0)
		{
			Bitmap tile = Bitmap.createBitmap(pattern.width, pattern.height, Bitmap.Config.ARGB_8888);
			for (int y = 0; y < pattern.height; y++)
				for (int x = 0; x < pattern.width; x++)
					tile.setPixel(x, y, pattern.pixels[y * pattern.width + x] ? color : Color.TRANSPARENT);
			p.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		}
		else if (pattern.type == Pattern.PatternType.Vector && pattern.dashes != null && pattern.dashes.length >= 2)
			p.setPathEffect(new DashPathEffect(pattern.dashes, 0));
		else if (pattern.type == Pattern.PatternType.Core)
			p.setAlpha(pattern.getOpacity());
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (drawer == null)
			return;
		float w = getWidth(), h = getHeight();
		float d = getResources().getDisplayMetrics().density;
		// reset clears the previous draw's style, width, effects and flags, including the
		// anti-alias flag from the constructor, so that flag is set again.
		paint.reset();
		paint.setAntiAlias(true);
		switch (drawer.type)
		{
			case Area:
			{
				AreaDrawer a = (AreaDrawer) drawer;
				// The sample is inset 4 dp; the fill goes first, the pattern over it in a copied
				// paint, and the 2 dp frame last so it stays on top.
				RectF r = new RectF(4 * d, 4 * d, w - 4 * d, h - 4 * d);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(a.fillColor);
				canvas.drawRect(r, paint);
				Pattern p = patternSet ? pattern : a.pattern;
				if (p != null)
				{
					Paint pp = new Paint(paint);
					pp.setColor(a.patternColor);
					applyPattern(pp, p, a.patternColor);
					canvas.drawRect(r, pp);
				}
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(2 * d);
				paint.setColor(a.frameColor);
				canvas.drawRect(r, paint);
				break;
			}
			case Line:
			{
				LineDrawer l = (LineDrawer) drawer;
				float y = h / 2;
				// Width is at least 1 dp; the frame line is 2 dp wider and drawn under the fill,
				// e.g. width 3 at density 2 gives a 6 px fill over 10 px.
				float width = Math.max(1, l.width) * d;
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeCap(Paint.Cap.BUTT);
				paint.setColor(l.frameColor);
				paint.setStrokeWidth(width + 2 * d);
				canvas.drawLine(4 * d, y, w - 4 * d, y, paint);
				paint.setColor(l.fillColor);
				paint.setStrokeWidth(width);
				canvas.drawLine(4 * d, y, w - 4 * d, y, paint);
				Pattern p = patternSet ? pattern : l.pattern;
				if (p != null)
				{
					Paint pp = new Paint(paint);
					pp.setColor(l.patternColor);
					pp.setStrokeWidth(Math.max(1, width / 2));
					applyPattern(pp, p, l.patternColor);
					canvas.drawLine(4 * d, y, w - 4 * d, y, pp);
				}
				break;
			}
			case Text:
			{
				TextDrawer t = (TextDrawer) drawer;
				TextDrawer.Surrounding s = surroundingSet ? surrounding : t.surrounding;
				paint.setTextSize(Math.max(6, t.size) * d);
				paint.setTextScaleX(Math.max(10, t.ratio) / 100f);
				paint.setStrikeThruText(t.strikeout);
				paint.setUnderlineText(t.underline);
				String text = "Abc";
				float tw = paint.measureText(text);
				// The word is centred, then moved by a quarter of diffX and diffY in dp; e.g.
				// diffX 8 at density 2 moves it 4 px right.
				float x = (w - tw) / 2 + t.diffX * d / 4, y = h / 2 + paint.getTextSize() / 3 + t.diffY * d / 4;
				if (s == TextDrawer.Surrounding.Box || s == TextDrawer.Surrounding.Bubble3D)
				{
					Paint bp = new Paint(Paint.ANTI_ALIAS_FLAG);
					// The box spans the text size above the baseline to 4 dp below and 4 dp past
					// each side; Bubble3D adds a translucent shadow 2 dp down-right and 6 dp
					// corners, Box keeps square corners.
					RectF r = new RectF(x - 4 * d, y - paint.getTextSize(), x + tw + 4 * d, y + 4 * d);
					if (s == TextDrawer.Surrounding.Bubble3D)
					{
						bp.setColor(0x40000000);
						canvas.drawRoundRect(new RectF(r.left + 2 * d, r.top + 2 * d, r.right + 2 * d, r.bottom + 2 * d), 6 * d, 6 * d, bp);
					}
					bp.setColor(t.fillColor);
					canvas.drawRoundRect(r, s == TextDrawer.Surrounding.Box ? 0 : 6 * d, s == TextDrawer.Surrounding.Box ? 0 : 6 * d, bp);
					bp.setStyle(Paint.Style.STROKE);
					bp.setColor(t.frameColor);
					canvas.drawRoundRect(r, s == TextDrawer.Surrounding.Box ? 0 : 6 * d, s == TextDrawer.Surrounding.Box ? 0 : 6 * d, bp);
				}
				// The outline stroke goes in the frame colour before the text, at least 1 dp wide,
				// so the Outline surrounding shows even when outline is 0.
				if (t.outline > 0 || s == TextDrawer.Surrounding.Outline)
				{
					Paint op = new Paint(paint);
					op.setStyle(Paint.Style.STROKE);
					op.setStrokeWidth(Math.max(1, t.outline) * d);
					op.setColor(t.frameColor);
					canvas.drawText(text, x, y, op);
				}
				paint.setColor(t.textColor);
				canvas.drawText(text, x, y, paint);
				break;
			}
			case Effect:
			{
				EffectDrawer e = (EffectDrawer) drawer;
				// A disabled effect draws fully transparent; an enabled one covers the view with
				// black at its opacity.
				paint.setColor(Color.argb(e.enabled ? e.opacity : 0, 0, 0, 0));
				canvas.drawRect(0, 0, w, h, paint);
				break;
			}
			case OverAll:
			{
				OverDrawer o = (OverDrawer) drawer;
				paint.setColor(o.horizonColor);
				canvas.drawRect(0, 0, w, h / 3, paint);
				paint.setColor(o.backgroundColor);
				canvas.drawRect(0, h / 3, w, h, paint);
				break;
			}
			default:
			{
				// Any other type, such as Icon or Mark, shows as a grey circle.
				paint.setColor(Color.GRAY);
				canvas.drawCircle(w / 2, h / 2, Math.min(w, h) / 3, paint);
				break;
			}
		}
	}
}
