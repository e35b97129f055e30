/*
 * Draws a SeekBar rotated by ninety degrees so that it stands vertically, and maps its progress to
 * a zoom level in meters on a logarithmic scale. setZoomLevel turns meters into progress, and
 * onProgressChanged turns progress back into meters for the OnZoomListener. Width and height are
 * swapped in onMeasure and onSizeChanged and the canvas is rotated in onDraw, which is why touch
 * hit-testing transposes the thumb bounds. Touching the thumb enlarges it and shows the track;
 * dragging sets progress directly and keeps rescheduling a HideZoomBarTask on the handler; lifting
 * the finger restores the small thumb and the transparent track.
 */
package com.altevo.navigator.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.altevo.navigator_pro_truck.R;

import unnamed.HideZoomBarTask;

// A vertical zoom bar with the zoom level in logarithmic scale, not pixels
public class VerticalZoomBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener, Animation.AnimationListener
{
  public static final int ZERO = 0;

  public interface OnZoomListener
  {
    void onZoomChanged(int zoomLevelInMeters);
  }


  /**
   * Null until set, and while it is null no zoom change is reported; this covers the setZoomLevel
   * call made in the constructor.
   */
  public OnZoomListener zoomListener = null;

  public int maxProgress = ZERO;
  /**
   * Natural log of the smallest zoom level in meters, which is reached at full progress.
   */
  public double logOffset = 0D;
  /**
   * Change in natural log per progress step, spanning from logOffset to the log of 25,000,000
   * meters.
   */
  public double logScale = 0D;
  public TranslateAnimation hideAnimation = null;
  public TranslateAnimation showAnimation = null;
  public final Handler handler;
  public final HideZoomBarTask hideRunnable;
  /**
   * When true, the next onProgressChanged only clears the flag instead of notifying the listener.
   */
  public boolean ignoreProgressChange = false;
  public float touchOffset = 0f;
  /**
   * Zero means that no previous move position is known yet for the current gesture.
   */
  public float lastTouchY = 0f;
  /**
   * Set once a gesture has moved far enough; until then, moves only accumulate touchOffset.
   */
  public boolean dragging = false;

  public VerticalZoomBar(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // Runnable that hides the bar
    hideRunnable =  new HideZoomBarTask(this, 0);

    setOnSeekBarChangeListener(this);

    // The bar range is reduced by 500 divided by the screen density
    Resources systemResources = context.getResources();
    final float density = systemResources.getDisplayMetrics().density;

    final float ZOOMBAR_HEIGHT_REDUCTION = 500.0F / density;
    // Example at density 2: the reduction is 250, so the maximum progress is 24,999,750.
    final int zoomBarMaxSize = (int) (25000000F - ZOOMBAR_HEIGHT_REDUCTION);
    setMax(zoomBarMaxSize);
    setSplitTrack(false);

    // Custom thumb bitmap:
    setThumb(getContext().getDrawable(R.drawable.ic_zoombar_white_bitmap_reduced));

    // Custom progress bar bitmap:
    setProgressDrawable(getResources().getDrawable(R.drawable.progress_zoombar_transparent));

    // Other initialization
    maxProgress = getMax();
    logOffset = Math.log(ZOOMBAR_HEIGHT_REDUCTION);
    // Continuing the example, logOffset is ln 250, about 5.52, and logScale is (17.03 - 5.52) /
    // 24,999,750, about 4.6e-7 per step. Both must be set before setZoomLevel below, which divides
    // by logScale.
    logScale = (Math.log(25000000) - logOffset) / maxProgress;
    
    // Animations
    hideAnimation = new TranslateAnimation(
        TranslateAnimation.RELATIVE_TO_SELF, 0F,   // from X
        TranslateAnimation.RELATIVE_TO_SELF, 1F,   // to X
        TranslateAnimation.RELATIVE_TO_SELF, 0F,   // from Y
        TranslateAnimation.RELATIVE_TO_SELF, 0F);  // to Y
    showAnimation = new TranslateAnimation(
        TranslateAnimation.RELATIVE_TO_SELF, 1F,   // from X
        TranslateAnimation.RELATIVE_TO_SELF, 0F,   // to X
        TranslateAnimation.RELATIVE_TO_SELF, 0F,   // from Y
        TranslateAnimation.RELATIVE_TO_SELF, 0F);  // to Y
    handler = new Handler();
    final int animDuration = 100;
    hideAnimation.setDuration(animDuration);
    showAnimation.setDuration(animDuration);
    hideAnimation.setAnimationListener(this);
    // With this listener, the bar is set to GONE once the slide-out animation ends.
    showAnimation.setAnimationListener(this);

    setZoomLevel(MapViewCache.zoomLevel, true);
  }

  public void setOnZoomListener(OnZoomListener listener)
  {
    zoomListener = listener;
  }

  public final void setZoomLevel(int zoomLevelInMeters, boolean updateBar)
  {
    final double zl = Math.log(zoomLevelInMeters);
    final int maxProg = 25000000;
    // Larger zoom levels give smaller progress: with the example values, 250 meters gives
    // 25,000,000 and 25,000,000 meters gives 250.
    int progress = maxProg - (int)(0.0 + (zl - logOffset) / logScale);
    // While the flag is set, the onProgressChanged call made by setProgress is not reported to the
    // listener.
    ignoreProgressChange = !updateBar;
    setProgress(progress);
    ignoreProgressChange = false;
    if (!updateBar)
    {
      // Re-applies the swapped dimensions so the seek bar recomputes its thumb and track
      // positions.
      onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
  }


  @Override
  public final void onAnimationEnd(Animation animation)
  {
    // Only the hide animation changes visibility; the show animation leaves the bar as it is.
    if (animation.equals(hideAnimation))
      setVisibility(View.GONE);
  }


  @Override
  public final void onAnimationRepeat(Animation animation)
  {
    // Ignored for now
  }


  @Override
  public final void onAnimationStart(Animation animation)
  {
    // Ignored for now
  }


  @Override
  public final void onDraw(Canvas c)
  {
    // Rotating and then shifting by the view height maps the seek bar's horizontal drawing onto
    // the vertical view.
    c.rotate(-90);
    c.translate(-getHeight(), 0);

    super.onDraw(c);
  }


  @Override
  public final synchronized void onMeasure(int widthMeasureSpec,
      int heightMeasureSpec)
  {
    // Measures as a horizontal bar with the specs swapped, then stores the result transposed.
    super.onMeasure(heightMeasureSpec, widthMeasureSpec); // switch width and height
    setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth()); // switch width and height
  }


  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    if (ignoreProgressChange == false && zoomListener != null)
    {
      // Changes made while the bar is hidden are not reported.
      if (getVisibility() != View.VISIBLE)
        return;

      // Progress 0 is reported directly as the maximum zoom of 25,000,000 meters rather than
      // through exp.
      if (progress == 0)
        zoomListener.onZoomChanged(25000000);
      else
      {
        progress = seekBar.getMax() - progress;
        // Inverse of setZoomLevel: with the example values, full progress gives exp(ln 250) = 250
        // meters.
        int zoomLevelInMeters = (int)Math.exp(logOffset + logScale * progress); 
        zoomListener.onZoomChanged(zoomLevelInMeters);  
      }
    }
    else
      ignoreProgressChange = false;
  }


  @Override
  public final void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    // Super receives the width and height swapped, to match the rotated drawing.
    super.onSizeChanged(h, w, oldh, oldw);
  }


  @Override
  public final void onStartTrackingTouch(SeekBar seekBar)
  {
    // Ignored for now
  }


  @Override
  public final void onStopTrackingTouch(SeekBar seekBar)
  {
    // Ignored for now
  }


  @Override
  public final boolean onTouchEvent(final MotionEvent event)
  {
    if (!isEnabled())
      return false;

    switch (event.getAction())
    {
      case MotionEvent.ACTION_DOWN :
          {
            final int w = getThumb().getIntrinsicWidth() / 2;
            final Rect bounds = getThumb().getDirtyBounds();
            Rect b = new Rect();
            // The thumb bounds are in the unrotated coordinates used by onDraw, so before the
            // touch point is tested they are transposed, flipped against the view height and
            // shifted by half the thumb width.
            b.left = bounds.top;
            b.right = bounds.bottom;
            b.top = getHeight() + w - bounds.right;
            b.bottom = getHeight() + w - bounds.left;

            if (b.contains((int)event.getX(), (int)event.getY()))
            {
              // Thumb for zooming is big
              setThumb(getContext().getDrawable(R.drawable.ic_zoombar_white_bitmap));
              // Progress bar for zooming is visible
              setProgressDrawable(getResources().getDrawable(R.drawable.progress_zoombar_nine));
              // Redraw everything
              onSizeChanged(getWidth(), getHeight(), 0, 0);

              // Claiming the down event is what makes the later move and up events arrive; a touch
              // off the thumb returns false and the gesture is ignored.
              return true;
            }
            else
              return false;
          }
      case MotionEvent.ACTION_MOVE:
          handler.removeCallbacks(hideRunnable);
          // Each move pushes hiding back to two seconds after the latest move.
          handler.postDelayed(hideRunnable, 2000);

          // Only update once a previous touch position is known
          if (lastTouchY != 0)
          {
            if (dragging == false)
            {
              touchOffset += Math.abs(event.getY() - lastTouchY);

              // A drag starts once the accumulated movement exceeds one eighth of the thumb's
              // intrinsic width (integer division), so small jitters do not make the zoom jump.
              if (touchOffset > getThumb().getIntrinsicWidth() / 8)
                dragging = true;
            }
            else
            {
              // Calculate and set new progress:
              final int ignored = 0;
              // The top of the view maps to full progress and the bottom to zero; this setProgress
              // is reported to the listener.
              int newProgress = getMax() - (int) (getMax()*event.getY()/getHeight());
              setProgress(newProgress);
  
              // "Redraw" everything
              onSizeChanged(getWidth(), getHeight(), ignored, ignored);
            }
          }
          lastTouchY = event.getY(); //get previous position for comparing.
          break;
      case MotionEvent.ACTION_UP :
          // The gesture state is reset so the next gesture starts undragged, with no previous
          // position.
          lastTouchY = 0;
          touchOffset = 0;
          dragging = false;

          // Update the SeekBar
          // Progress bar for zooming is transparent
          setProgressDrawable(getResources().getDrawable(R.drawable.progress_zoombar_transparent));
          // Normal thumb for zooming is visible
          setThumb(getContext().getDrawable(R.drawable.ic_zoombar_white_bitmap_reduced));

          // Redraw everything with current values
          final int ignored = 0;
          onSizeChanged(getWidth(), getHeight(), ignored, ignored);

          return false;
    }

    // Any other action, including moves, is reported as handled.
    return true;
  }
}
