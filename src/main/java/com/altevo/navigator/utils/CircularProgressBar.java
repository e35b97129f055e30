/*
 * Keeps a single clamped percentage that setProgress changes, redrawing at once; onMeasure asks
 * for a 120 dp square, and onDraw derives the ring's bounds, the arc's sweep and the label from
 * the view's current size and that value.
 */
package com.altevo.navigator.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A round progress indicator: a grey ring with an arc for the progress (0-100) and the percentage
 * in its centre.
 */
public class CircularProgressBar extends View
{
    private float progress = 0f;
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CircularProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The ring and the arc share this 8 dp stroke, so onDraw can inset the circle by the
        // ring's half stroke for both.
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(stroke);
        ring.setColor(0xFFBDBDBD);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(stroke);
        arc.setStrokeCap(Paint.Cap.ROUND);
        arc.setColor(0xFF2A7FFF);
        text.setTextAlign(Paint.Align.CENTER);
        text.setColor(0xFF2A7FFF);
        text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
    }

    public float getProgress()
    {
        return progress;
    }

    /** Progress in percent, 0-100 */
    public void setProgress(float progress)
    {
        // Values outside the range are pinned to its ends, e.g. 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
        // resolveSize uses the parent's size when it is exact, the smaller of 120 dp and the limit
        // when it is a maximum, and 120 dp when unconstrained.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float half = ring.getStrokeWidth() / 2;
        // The circle is inset by half the stroke so the stroke is not clipped at the edges; e.g. a
        // 300 x 200 view with an 8 px stroke gives diameter 192, left 54 and top 4.
        float diameter = Math.min(getWidth(), getHeight()) - 2 * half;
        float left = (getWidth() - diameter) / 2;
        float top = (getHeight() - diameter) / 2;
        bounds.set(left, top, left + diameter, top + diameter);
        canvas.drawOval(bounds, ring);
        // The arc starts at the top (-90 degrees) and sweeps clockwise, e.g. 25 % sweeps 90
        // degrees.
        canvas.drawArc(bounds, -90, 360 * progress / 100f, false, arc);
        // ascent is negative and descent positive, so subtracting their mean puts the text's
        // visual middle on the view's centre; the label is rounded, 49.5 shows as "50 %".
        canvas.drawText(Math.round(progress) + " %", getWidth() / 2f, getHeight() / 2f - (text.descent() + text.ascent()) / 2, text);
    }
}
