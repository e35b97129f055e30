package com.altevo.navigator.map;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.location.LocationManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.gps.GPS2;
import com.altevo.navigator.navigation.SimulateRoute;
import com.altevo.navigator_pro_truck.R;

import unnamed.ViewUpdateRunnable;

/**
 * Button showing the current map mode and switching to the next one
 */
public class MapModeButton extends FloatingActionButton implements View.OnTouchListener,
																View.OnClickListener,
																MapModeManager.ModeChangedListener
{
	public static final int	DEFAULT_MODE = 0;

	// activity context
	public	final Activity	activity;
	public NavigatorApplication app = null;
	
	// supply source of position info
	public interface	ModeListener
	{
		// no gps provider enabled
		void onGpsDisabled();
		// no gps position available
		void onNoGpsPosition();
	};
	
	// components chained
	public ModeListener	listener = null;

	// constructor
	public MapModeButton(Context c, AttributeSet aset) 
	{
		super(c, aset);
		
		setOnTouchListener(this);
		
		// The context must be an Activity, or this cast throws. In the layout editor app stays
		// null.
		activity = (Activity)c;
		if (!isInEditMode())
			app = (NavigatorApplication)activity.getApplication();
		setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.primary_dark__green)));
		refreshIcon();
	}
	
	// icon to display
	public static int getModeIcon(MapModeManager.Mode m)
	{
		// MODE_NAV_LOCAL_MAP and MODE_NAV_MAN_OVERVIEW share one icon; MODE_UNDEFINED falls to the
		// generic icon.
		switch (m)
		{
			case MODE_NAV_DRIVER_VIEW:
				return R.drawable.ic_navigate_36dp;

			case MODE_NAV_LOCAL_MAP:
				return R.drawable.ic_scrnbtn_route_zoom_36dp;

			case MODE_NAV_ROUTE_OVERVIEW:
				return R.drawable.ic_scrnbtn_route_36dp;

			case MODE_CENTER:
				return R.drawable.ic_gps_north_fixed_white_24dp;

			case MODE_CENTER_OFF:
				return R.drawable.ic_gps_north_not_fixed_white_24dp;

			case MODE_CENTER_ROTATE:
				return R.drawable.ic_explore_outline_white_24dp;

			case MODE_ROTATE:
				return R.drawable.ic_gps_rotate_not_fixed_white_24dp;

			case MODE_NAV_MAN_OVERVIEW:
				return R.drawable.ic_scrnbtn_route_zoom_36dp;

			case MODE_NAV_DRIVER_VIEW_OFF:
				return R.drawable.ic_outline_navigation_36dp;

			default:
				return R.drawable.ic_mode;
		}
	}

	// OnModeChangedListener implementation
	@Override
	public final void onModeChanged(MapModeManager.Mode mode)
	{
		refreshIcon();
	}

	@Override
	public final void onClick(View v)
	{
		// anything except for choosing route mode
		if (app.map.mode != Map.Mode.CHOOSE_ROUTE)
		{
			// While navigating or simulating, the provider and position checks are skipped and the
			// mode always advances.
			if (SimulateRoute.getInstance().isRunning() || app.ioManager.positionSource.isActive())
			{
				// GUI in navigating mode or simulating
			}
			else
			{
				GPS2 gps = GPS2.getInstance(MapModeButton.this.getContext());

				// no active provider?
				if (!gps.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
					!gps.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
				{
					// Without a listener the click is dropped and the icon is not refreshed.
					if (listener != null)
					{
						listener.onGpsDisabled();
						refreshIcon();
					}
					return;
				}

				// position not yet available
				if (gps.getLastPosition() == null)
				{
					if (listener != null)
					{
						listener.onNoGpsPosition();
						refreshIcon();
					}
					return;
				}
			}

			// switch to the next mode off the UI thread
			new Thread(new Runnable() {
				public void run() {
					MapModeManager.getInstance().refreshMode();
				}
			}, "MF MapModeButton::onClick").start();
		}
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) 
	{
		// no click changes mode while selecting route
		if (app.map.mode == Map.Mode.CHOOSE_ROUTE)
		{
			return true; // consume
		}
	
		if (event.getAction() == MotionEvent.ACTION_UP) 
		{
			onClick(v);
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// icon at current pressed state
			refreshIcon();
		}

		return true;
	}

	// set icon matching current mode
	public final void refreshIcon()
	{
		MapModeManager mm = MapModeManager.getInstance();
		int icon = getModeIcon(mm.mode);

		if (icon != -1)
			activity.runOnUiThread(new ViewUpdateRunnable(icon, 1, this));
	}

	// dark button over the black HUD
	public final void setHudMode()
	{
		setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(android.R.color.black)));
		refreshIcon();
	}

	// the normal look, as set by the constructor
	public final void setNormalMode()
	{
		setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.primary_dark__green)));
		refreshIcon();
	}

	// set listener to deal with missing gps provider
	public void setNoProviderListener(ModeListener l)
	{
		listener = l;
	}

}
