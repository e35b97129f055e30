/*
 * Bar chart of satellite signal strength. Each satellite in the stored GnssStatus gets one slot,
 * with at least twelve slots across the width. Bars rise from a horizontal accent-colored midline,
 * and numbers from the GpsSatellite list are printed below it. Bar colors follow the same
 * used-in-fix, ephemeris or none rule as EarthView through GPSInfo's color constants. setGPSInfo
 * stores the shared GPSInfo and requests a redraw.
 */
package com.altevo.navigator.gps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.altevo.navigator_pro_truck.R;

public class SignalsView extends View
{

    public GPSInfo gpsinfo = null;
    public final Rect textRect;
    public final Paint textPaint;
    public final int mForeGroundColor;
    public final int mAccentColor;

    public SignalsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        textRect = new Rect();
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        final TypedValue typedValue = new TypedValue();
        final Resources.Theme theme = context.getTheme();
        // typedValue is reused, so each result is copied out right after its resolve call.
        theme.resolveAttribute(R.attr.foreground, typedValue, true);
        mForeGroundColor = typedValue.data;
        theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
        mAccentColor = typedValue.data;
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        int centerY;
        float f2;

        int satCount = 0;
        GPSInfo gi = gpsinfo;
        // Bars are drawn only once a satellite status is stored.
        if(gi != null && gi.gnssStatus != null) satCount = gi.gnssStatus.getSatelliteCount();
        // With at least 12 slots, bars never grow wider than a twelfth of the view. Example: 3
        // satellites on 600 px give itemSize 50 and border 8; 24 satellites give 25 and 4.
        if(satCount < 12) satCount = 12;

        int spacing = getWidth();
        int sizeY = getHeight();
        centerY = sizeY / 2;
        int itemSize = spacing / satCount;
        int border = itemSize / 6;

        gi = gpsinfo;
        if(gi != null && gi.gnssStatus != null)
        {
            textPaint.setStyle(Paint.Style.FILL);
            GnssStatus gnssStatus = gpsinfo.gnssStatus;
            for(int srcIndex = 0; srcIndex < gnssStatus.getSatelliteCount(); srcIndex++)
            {
                // Each bar starts border px into its slot and is itemSize minus two borders wide,
                // leaving a gap between neighbours.
                int xPos = srcIndex * itemSize + border;

                // signal strength relative to 50 dB-Hz, at least a minimal bar
                float cn0 = (gnssStatus.getCn0DbHz(srcIndex));
                f2 = 0.0F;
                if(!(cn0 <= 0.0F))
                {
                    if(cn0 >= 50.0F) f2 = 1.0F;
                    else f2 = cn0 / 50.0F;
                }
                if(f2 < 0.03F) f2 = 0.03F;

                int color;
                if(gnssStatus.usedInFix(srcIndex))
                    color = GPSInfo.usedInFixColor;
                else if(gnssStatus.hasEphemerisData(srcIndex))
                    color = GPSInfo.ephemerisColor;
                else
                    color = GPSInfo.noEphemerisColor;

                textPaint.setColor(color);
                // A full bar stops border px below the top. Example: height 300, centerY 150,
                // border 8, f2 0.5 gives a top edge at 79.
                canvas.drawRect(xPos, centerY-(centerY-border)*f2,
                               xPos+itemSize-border*2, centerY, textPaint);
                textPaint.setColor(Color.WHITE);
            }
        }

        textPaint.setTextSize((itemSize/2));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(mForeGroundColor);
        if(gpsinfo != null)
        {
            // Labels come from the GpsSatellite list and are placed by list index in slots of the
            // same width as the bars.
            for(int srcIndex = 0; srcIndex < gpsinfo.satellites.size(); srcIndex++)
            {
                GpsSatellite satelliteInfo = gpsinfo.satellites.get(srcIndex);
                if(satelliteInfo != null)
                {
                    String text = Integer.toString(satelliteInfo.getPrn());
                    textPaint.getTextBounds(text, 0, text.length(), textRect);
                    // Each number is centered in its slot, with its baseline border px plus the
                    // text height below the midline.
                    canvas.drawText(text, (itemSize - textRect.width()) / 2 + srcIndex * itemSize,
                                    centerY + border + textRect.height(), textPaint);
                }
            }
        }

        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeWidth(2.0F);
        textPaint.setColor(mAccentColor);
        // The midline spans the full width and is drawn last, over the bar bottoms.
        canvas.drawLine(0.0F, (float)centerY, (float)spacing, (float)centerY, textPaint);
    }

    @Override
    public final void onMeasure(int wSpec, int hSpec)
    {
        super.onMeasure(wSpec, hSpec);
        int width = MeasureSpec.getSize(wSpec);
        int height = MeasureSpec.getSize(hSpec);

        // The height is always a third; landscape also halves the width.
        if(width > height)
            setMeasuredDimension(width/2, height/3);
        else
            setMeasuredDimension(width, height/3);
    }

    public void setGPSInfo(GPSInfo info)
    {
        gpsinfo = info;
        postInvalidate();
    }

}
