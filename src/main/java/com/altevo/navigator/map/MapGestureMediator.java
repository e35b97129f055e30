package com.altevo.navigator.map;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.altevo.navigator.navigation.NavigationStatus;

/**
 * Map gestures: scrolling, pinch and double tap zoom, tap for the point info and the toolbar,
 * long press for the navigation actions dialog, and the distance measuring arrow.
 */
class MapGestureMediator extends MapMediator {
    public final MapFragment fragment;
    public final Activity activity;

    /// Position of the first finger when the gesture started
    public int downX, downY;
    /// Whether the current gesture moved the map or zoomed it
    public boolean moved = false;
    public boolean zoomed = false;
    /// Whether a second tap of a double tap is in progress
    public boolean doubleTap = false;

    public MapGestureMediator(MapFragment fragment, Activity activity, IMapView map) {
        this.fragment = fragment;
        this.activity = activity;
        this.mapView = map;
        gestureDetector = new GestureDetector(activity, this);
        gestureDetector.setOnDoubleTapListener(this);
        gestureDetector.setIsLongpressEnabled(false);
        scaleDetector = new ScaleGestureDetector(activity, this);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distX, float distY) {
        // Scrolling leaves the centred modes, so the map stays where the user moves it.
        MapModeManager.getInstance().toggleCenter();
        moved = true;
        fragment.handler.removeCallbacks(fragment.longPressRunnable);

        DistanceMeasuring measuring = fragment.distanceMeasuring;
        measuring.addMovement((int) distX, (int) distY);
        measuring.measuring = false;

        // Positive steps move the view towards the left and the top (as the arrow keys do), so
        // the map follows the finger.
        mapView.scrollBy(-(int) distX, -(int) distY);
        mapView.invalidateMap();
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // The pending tap info is dropped, and the map zooms in.
        doubleTap = true;
        fragment.infoPending = false;
        fragment.handler.removeCallbacks(fragment.showInfoRunnable);
        fragment.infoScheduled = false;
        mapView.zoomTo(0.5f, false);
        showZoomBar();
        mapView.invalidateMap();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        zoomed = true;
        fragment.handler.removeCallbacks(fragment.longPressRunnable);
        return super.onScaleBegin(detector);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float factor = detector.getScaleFactor();
        if (factor <= 0f)
            return false;
        // Spreading the fingers enlarges the map, so the shown area shrinks by the same factor.
        mapView.zoomTo(1f / factor, false);
        showZoomBar();
        mapView.invalidateMap();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        scaling = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        super.onTouch(v, event);

        final int x = (int) event.getX();
        final int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                zoomed = false;
                doubleTap = false;
                mapView.setInertia(false);

                DistanceMeasuring measuring = fragment.distanceMeasuring;
                measuring.moveDistance = 0;
                measuring.moveCount = 0;
                measuring.startX = measuring.endX = x;
                measuring.startY = measuring.endY = y;
                // A drag measures at the scale it starts at (a zoom during it stops the measuring).
                measuring.lastScale = MapViewCache.scale;

                // A press held without moving opens the navigation actions.
                if (!fragment.poiDialogOpen)
                    fragment.handler.postDelayed(fragment.longPressRunnable, ViewConfiguration.getLongPressTimeout());
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                zoomed = true;
                fragment.handler.removeCallbacks(fragment.longPressRunnable);
                fragment.distanceMeasuring.moveCount = event.getPointerCount();
                break;

            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - downX) + Math.abs(y - downY) > ViewConfiguration.get(activity).getScaledTouchSlop())
                    fragment.handler.removeCallbacks(fragment.longPressRunnable);
                fragment.distanceMeasuring.endX = x;
                fragment.distanceMeasuring.endY = y;
                break;

            case MotionEvent.ACTION_UP:
                fragment.handler.removeCallbacks(fragment.longPressRunnable);
                mapView.setInertia(true);
                // A press held for the long press time opened the navigation actions instead.
                boolean longPress = event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout();
                if (!moved && !zoomed && !doubleTap && !longPress) {
                    // A tap: the info for the point and the toolbar are shown once no second
                    // tap of a double tap follows.
                    fragment.touchX = x;
                    fragment.touchY = y;
                    fragment.infoPending = true;
                    if (!fragment.infoScheduled) {
                        fragment.infoScheduled = true;
                        fragment.handler.postDelayed(fragment.showInfoRunnable, ViewConfiguration.getDoubleTapTimeout());
                    }
                } else if (moved && !zoomed) {
                    // A drag that can be measured leaves the arrow from the start to the end.
                    DistanceMeasuring measuring1 = fragment.distanceMeasuring;
                    measuring1.endX = x;
                    measuring1.endY = y;
                    measuring1.measuring = !NavigationStatus.isNavigating(false) && measuring1.canMeasure(true);
                    measuring1.postInvalidate();
                }
                if (moved || zoomed)
                    fragment.toolbar.hide(true);
                mapView.invalidateMap();
                break;

            case MotionEvent.ACTION_CANCEL:
                fragment.handler.removeCallbacks(fragment.longPressRunnable);
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Shows the zoom bar at the current zoom and restarts its hiding timer.
     */
    public final void showZoomBar() {
        VerticalZoomBar bar = fragment.zoomBar;
        if (bar == null)
            return;
        bar.setZoomLevel(MapViewCache.zoomLevel, false);
        if (bar.getVisibility() != View.VISIBLE) {
            bar.setVisibility(View.VISIBLE);
            bar.startAnimation(bar.showAnimation);
        }
        bar.handler.removeCallbacks(bar.hideRunnable);
        bar.handler.postDelayed(bar.hideRunnable, 2000);
    }
}
