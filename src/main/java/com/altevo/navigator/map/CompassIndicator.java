/*
 * Draws a horizontal compass strip in which direction labels and tick marks slide sideways with
 * Compass.azimuth under a fixed red marker in the centre. Compass callbacks call refreshCompass,
 * which updates Compass and asks for a redraw from any thread. Nothing is drawn unless the static
 * visible flag is set and MapModeManager reports the map centred. A dark background gradient is
 * added only when north is not fixed. Both gradients are cached and rebuilt only when the view
 * height changes.
 */
package com.altevo.navigator.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.gps.Compass;
import com.altevo.navigator_pro_truck.R;

public class CompassIndicator extends View implements Compass.CompassListener, RtgNav.GPSUpdateListener
{
  public final RectF bounds = new RectF();
  public final RectF thumbBounds = new RectF();

  public final Paint paint = new Paint();

  /**
   * Height the thumb gradient was last built for; -1 forces a build on the first draw.
   */
  public int lastHeight = -1;
  public LinearGradient thumbGradient = null;

  /**
   * Static, so one flag shows or hides every instance at once.
   */
  public static boolean visible = false;

  public CompassIndicator( Context context, AttributeSet attrSet )
  {
    super(context,attrSet);
    setDrawingCacheEnabled( false );
  }

  @Override
  public void onGpsStatusChanged( boolean type )
  {
  }
  
  @Override
  public void onCompassChanged( int value, int accuracy, long time )
  {
    refreshCompass();
  }

  public static void setVisible( boolean vis )
  {
    visible = vis;
  }

  public void refreshCompass()
  {
    Compass.update();
    // postInvalidate lets compass callbacks request a redraw from a thread other than the UI
    // thread.
    postInvalidate();
  }

  /**
   * Height the background gradient was last built for.
   */
  public int gradientHeight = -1;  // empty gradient by default
  public LinearGradient backgroundGradient = null;

  @Override
  public void onDraw( Canvas canvas )
  {
    Resources resources = getResources();
    Paint paint = this.paint;
    paint.setAntiAlias( true );
    paint.setStyle( Paint.Style.FILL );

    if ( isInEditMode() || !visible )
      return;

    if ( !MapModeManager.getInstance().centered )
      return;

    if ( !MapModeManager.getInstance().northFixed )
    {
      RectF bounds = this.bounds;
      bounds.left   = 0;
      bounds.top    = 0;
      bounds.right  = getWidth();
      bounds.bottom = getHeight();

      if ( gradientHeight != getHeight() )
      {
        gradientHeight = getHeight();
        // Fades from opaque dark gray at the top to the same gray at alpha 0x40 at the bottom
        // edge.
        backgroundGradient = new LinearGradient( 0, 0, 0, gradientHeight, Color.argb(0xFF, 0x40, 0x40, 0x40), Color.argb(0x40, 0x40, 0x40, 0x40), Shader.TileMode.CLAMP );
      }

      paint.setShader( backgroundGradient );
      canvas.drawRect(bounds,paint);
    }

    // Adding 360 keeps the offset positive: with a width of 400 and an azimuth of 90 it is 450 /
    // 180 * 400 = 1000 pixels.
    int gapsize = (int) ((Compass.azimuth + 360) / 180.0F * getWidth());
    String[] directions = resources.getStringArray(R.array.compass_directions);

    // draw units
    paint.setColor(Color.GRAY);
    paint.setStyle(Paint.Style.FILL_AND_STROKE);
    paint.setStrokeWidth(4);
    paint.setShader(null);
    // Labels are width/4 apart, which matches 45 degrees of shift, so label i sits at the centre
    // when the azimuth is 45*i - 360. In the 400-wide, 90-degree example that is label 10, at 200
    // + 1000 - 1000.
    for (int i=0;i<3*directions.length;i++)
    {
      // draw tick in the middle of the letter
      canvas.drawLine((getWidth()/2) + i*getWidth()/4 - (gapsize), 0,(getWidth()/2) + i*getWidth()/4 - (gapsize), getHeight()/4, paint);
      // show 5 ticks around each letter
      int ia=-getWidth()/8;
      // Offsets run from -width/8 to +width/8 in steps of width/16, giving five half-height ticks
      // around each label position.
      for ( ; ia<=+getWidth()/8; ia+=getWidth()/16)
        canvas.drawLine((getWidth()/2) + i*getWidth()/4 - (gapsize) + ia, 0,(getWidth()/2) + i*getWidth()/4 - (gapsize) + ia, getHeight()/8, paint);
    }

    // draw units
    paint.setColor(Color.WHITE);
    // The narrower white pass is drawn over the 4-pixel gray pass, leaving a gray edge around each
    // white tick.
    paint.setStrokeWidth(2);
    for (int i=0;i<3*directions.length;i++)
    {
      // draw tick in the middle of the letter
      canvas.drawLine((getWidth()/2) + i*getWidth()/4 - (gapsize), 0,(getWidth()/2) + i*getWidth()/4 - (gapsize), getHeight()/4, paint);
      // show 5 ticks around each letter
      int ia=-getWidth()/8;
      for ( ; ia<=+getWidth()/8; ia+=getWidth()/16)
        canvas.drawLine((getWidth()/2) + i*getWidth()/4 - (gapsize) + ia, 0,(getWidth()/2) + i*getWidth()/4 - (gapsize) + ia, getHeight()/8, paint);
    }

    // texts
    paint.setStyle(Paint.Style.FILL);
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setTextSize( getHeight()*4/7);
    paint.setTypeface(Typeface.DEFAULT_BOLD);
    // The shadow stays set on the shared paint, so the thumb and later frames are drawn with it
    // too.
    paint.setShadowLayer(3,0,0,Color.BLACK);
    for (int i=0;i<3*directions.length;i++)
    {
      // A label is drawn only if its centre lies strictly inside the view; the ticks are drawn at
      // any position.
      if (((getWidth()/2) + i*getWidth()/4 - (gapsize)) > 0 && ((getWidth()/2) + i*getWidth()/4 - (gapsize)) < getWidth())
      {
        canvas.drawText(directions[i%directions.length], (getWidth() / 2) + i * getWidth() / 4 - (gapsize), getHeight() * 3 / 5, paint);
      }
    }

    if ( lastHeight != getHeight() )
    {
      lastHeight = getHeight();
      // The gradient starts at the bottom edge, and the thumb lies wholly above that line, so
      // CLAMP paints the whole thumb in the start colour, red.
      thumbGradient = new LinearGradient( 0, lastHeight, 0, lastHeight*4/3, Color.RED, Color.WHITE, Shader.TileMode.CLAMP );
    }

    paint.setColor(Color.WHITE);
    paint.setStyle(Paint.Style.FILL);
    paint.setShader( thumbGradient );

    // Three density-scaled pixels on each side of the centre give a marker about 6 dp wide.
    float left = getWidth()/2 - (int)(3*resources.getDisplayMetrics().density);
    RectF thumbBounds = this.thumbBounds;
    thumbBounds.left = left;
    thumbBounds.right = getWidth()/2 + (int)(3*resources.getDisplayMetrics().density);
    // The top lies above the view, so only the lower, rounded half of the marker reaches into the
    // strip.
    thumbBounds.top = -getHeight()/5;
    thumbBounds.bottom = getHeight()/5;

    canvas.drawRoundRect( thumbBounds, getHeight()/4, getHeight()/4, paint );
  }
}
