/*
 * Sky plot view. It draws an earth image scaled to the view's shorter side. For each satellite in
 * the stored GnssStatus it places an icon at a point derived from azimuth and elevation, with a
 * colored badge showing its svid. setGPSInfo stores the shared GPSInfo and requests a redraw.
 * Until both it and its status are set, only the earth is drawn.
 */
package com.altevo.navigator.gps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.GnssStatus;
import android.util.AttributeSet;
import android.view.View;

import com.altevo.navigator_pro_truck.R;

public class EarthView extends View
{
    public GPSInfo gpsinfo = null;
    public final int[] satPos;
    public final Bitmap earthBmp;
    public final Bitmap satelliteBmp;
    public final Rect textRect;
    public final Paint textPaint;

    public EarthView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        satPos = new int[2];
        textRect = new Rect();
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        earthBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_gpsinfo_earth_north_transparent);
        satelliteBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_gpsinfo_satellite);
    }

    /**
     * Scales by one factor on both axes and returns null when createBitmap rejects the request;
     * callers treat null as nothing to draw. Source sizes below 10 px are raised to 10, which
     * exceeds the bitmap bounds and so ends in that null path.
     */
    public static Bitmap scaleBitmap(Bitmap bm, float scale)
    {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        int sizeX = bm.getWidth();
        int sizeY = bm.getHeight();
        if(sizeX < 10) sizeX = 10;
        if(sizeY < 10) sizeY = 10;

        try { bm = Bitmap.createBitmap(bm, 0, 0, sizeX, sizeY, matrix, true); }
        catch(IllegalArgumentException e) { bm = null; }

        return bm;
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        int sizeX = getWidth();
        int sizeY = getHeight();

        int centerX = sizeX/2;
        int centerY = sizeY/2;
        // Example: an 800x600 view with a 300 px earth image gives size 600 and f1 2.0, so the
        // earth fills the shorter side.
        int size = (sizeX < sizeY) ? sizeX : sizeY;
        float f1 = (float)size / earthBmp.getWidth();

        Bitmap bitmap = scaleBitmap(earthBmp, f1);
        if(bitmap == null) return;

        // f2 is the plot diameter, 40 px narrower than the earth image. With 600 it is 560, giving
        // a 70 px icon, radius 280 and text size 17.
        float f2 = bitmap.getWidth() - 40;
        // Integer halves of the free space center the earth image in the view.
        float f3 = (sizeX - bitmap.getWidth()) / 2;
        float f4 = (sizeY - bitmap.getHeight()) / 2;

        canvas.drawBitmap(bitmap,  f3, f4, textPaint);

        if(gpsinfo == null) return;

        bitmap = scaleBitmap(satelliteBmp, f2 / 8.0F / satelliteBmp.getWidth());
        if(bitmap == null) return;

        int bmpOffset = bitmap.getWidth() / 2;
        int textSize = bitmap.getWidth() / 4;
        textPaint.setTextSize((float)textSize);
        GnssStatus gnssStatus = gpsinfo.gnssStatus;
        if(gnssStatus == null) return;
        for(int srcIndex = 0; srcIndex < gnssStatus.getSatelliteCount(); srcIndex++)
        {
            // Elevation 0 puts a satellite on the rim and 90 at the center, since the distance is
            // radius times cos(elevation).
            int radius = (int)f2 / 2;

            // compute position in x-y coordinate
            double azimuth = (gnssStatus.getAzimuthDegrees(srcIndex));
            double elevation = (gnssStatus.getElevationDegrees(srcIndex));
            float f6 = (float)(radius * Math.cos(Math.toRadians(elevation)));
            // Azimuth 0 (north) becomes angle 90 and points straight up; azimuth 90 becomes 0 and
            // points right. y is subtracted because screen y grows downward.
            float f7 = 90.0F - (float)azimuth;
            satPos[0] = (int)(centerX + Math.cos(Math.toRadians(f7)) * f6);
            satPos[1] = (int)(centerY - Math.sin(Math.toRadians(f7)) * f6);

            // Shifting by half the icon width centers the icon on the computed point.
            int posX = satPos[0] - bmpOffset;
            int posY = satPos[1] - bmpOffset;
            canvas.drawBitmap(bitmap, posX, posY, textPaint);

            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.WHITE);
            // The badge sits at the icon's top-right corner: a white disc, a colored disc 4 px
            // smaller inside, then a black ring.
            canvas.drawCircle(satPos[0]+bmpOffset, satPos[1]-bmpOffset, textSize, textPaint);
            int color;
            // Used in fix wins over having ephemeris, which wins over neither.
            if(gnssStatus.usedInFix(srcIndex))
                color = GPSInfo.usedInFixColor;
            else if(gnssStatus.hasEphemerisData(srcIndex))
                color = GPSInfo.ephemerisColor;
            else
                color = GPSInfo.noEphemerisColor;

            textPaint.setColor(color);
            canvas.drawCircle(satPos[0]+bmpOffset, satPos[1]-bmpOffset, textSize-4, textPaint);
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setColor(Color.BLACK);
            textPaint.setStrokeWidth(2.0F);
            canvas.drawCircle(satPos[0]+bmpOffset, satPos[1]-bmpOffset, textSize, textPaint);
            textPaint.setColor(Color.WHITE);
            String text = Integer.toString(gnssStatus.getSvid(srcIndex));
            int textLen = text.length();
            textPaint.getTextBounds(text, 0, textLen, textRect);
            textPaint.setStyle(Paint.Style.FILL);
            canvas.drawText(text, -(textSize - textRect.width()) / 2 + satPos[0]+bmpOffset,
                            (textSize - textRect.height()) + satPos[1]-bmpOffset, textPaint);
        }
    }

    @Override
    public final void onMeasure(int wSpec, int hSpec)
    {
        super.onMeasure(wSpec, hSpec);
        int width = MeasureSpec.getSize(wSpec);
        int height = MeasureSpec.getSize(hSpec);
        // Landscape takes half the width; portrait takes half the height.
        if(width > height)
            setMeasuredDimension(width/2, height);
        else
            setMeasuredDimension(width, height/2);
    }

    public void setGPSInfo(GPSInfo info)
    {
        gpsinfo = info;
        // postInvalidate lets this be called from threads other than the UI thread.
        postInvalidate();
    }
}
