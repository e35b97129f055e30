/*
 * Routes a view's touch events to a scale detector and a gesture detector, both held in public
 * fields that must be assigned before the first touch. Most gesture callbacks only return true,
 * claiming the events. onScaleBegin sets the scaling flag, and onTouch reads it to keep that event
 * from reaching the gesture detector.
 */
package com.altevo.navigator.map;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class MapMediator implements View.OnTouchListener,
									GestureDetector.OnGestureListener, 
									ScaleGestureDetector.OnScaleGestureListener,
                                 	GestureDetector.OnDoubleTapListener
{

	// Map renderer canvas
	public IMapView	mapView;

	// Various event detectors
	public GestureDetector			gestureDetector;
	public ScaleGestureDetector	scaleDetector;

	// Additional info for when scaling
	public boolean					scaling;
	/**
	 * Coordinates of the most recent touch event, cut from float to int by onTouch.
	 */
	public int						lastX, lastY;


	// OnGestureListener interface

	public final boolean onDown(MotionEvent e)
	{
		// Returning true from onDown lets GestureDetector go on to report scrolls, flings and taps
		// for the gesture.
		return true;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distX, float distY)
	{

		return true;
	}

	public final boolean onFling(MotionEvent e1, MotionEvent e2, float speedX, float speedY)
	{
		return true;
	}

	// OnDoubleTapListener interface

	public final boolean onSingleTapConfirmed(MotionEvent e)
	{
		return true;
	}

	public final boolean onDoubleTapEvent(MotionEvent e)
	{
		return true;
	}

	public boolean onDoubleTap(MotionEvent e)
	{

		return true;
	}
	
	public final void onShowPress(MotionEvent e)
	{
		// ignore this
	}

	public final boolean onSingleTapUp(MotionEvent e)
	{
		return true;
	}

	public final void onLongPress(MotionEvent e)
	{

	}

	// Scaling interface

	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		scaling = true;
		return true;
	}

	public boolean onScale(ScaleGestureDetector detector)
	{
		return true;
	}

	public void onScaleEnd(ScaleGestureDetector detector)
	{
	}

	// onTouch event dispatcher
	public boolean onTouch(View v, MotionEvent event) 
	{
		lastX = (int)event.getX();
		lastY = (int)event.getY();

		// always offer the event to the scale detector
		scaleDetector.onTouchEvent(event);

		// let our gesture detector handle only non-scale moves
		if (!scaling)
		{
			gestureDetector.onTouchEvent(event);
		}

		// Cleared after every event, so the flag only holds back the event during which a scale
		// began; later events of the same pinch do reach the gesture detector.
		scaling = false;
		
		event.getPointerCount();
		
		// Every event is consumed, whatever the detectors did with it.
		return true;
	}

}
