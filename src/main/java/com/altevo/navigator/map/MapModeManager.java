/*
 * Holds the single current map mode and its state flags, turns each mode into RtgNav view-mode,
 * line-to-destination and overview settings, and notifies registered listeners after every setMode
 * call. The same mode value leads to different RtgNav settings depending on whether navigation is
 * running, because setMode checks NavigationStatus and reads preferences each time. refreshMode
 * moves to the next mode in a cycle, while the navigation and route-progress callbacks force
 * particular modes. Creating the instance registers it for core init, and only after that init
 * does it attach to RtgNav and set the default MODE_CENTER.
 */
package com.altevo.navigator.map;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.altevo.navigator.Core;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.gps.Compass;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator_pro_truck.R;

import java.util.Vector;

public class MapModeManager implements RtgNav.NavigationListener,
							    	Core.InitListener
{
	// map mode change listener
	public interface ModeChangedListener
	{
		/**
		 * Called on the thread that called setMode, with lock held.
		 */
		void onModeChanged(Mode mode);
	}

	// application map modes
	public enum		Mode
	{
		MODE_NAV_DRIVER_VIEW,
		MODE_NAV_LOCAL_MAP,
		MODE_NAV_ROUTE_OVERVIEW,

		MODE_CENTER,		// map centered + north fixed
		MODE_CENTER_OFF,	// map not centered + north fixed
		MODE_CENTER_ROTATE,
		MODE_ROTATE,		// map north not fixed

		MODE_NAV_MAN_OVERVIEW,
		MODE_NAV_DRIVER_VIEW_OFF,

		/**
		 * Only the initial value: setMode replaces it with MODE_CENTER or MODE_NAV_DRIVER_VIEW
		 * before storing it.
		 */
		MODE_UNDEFINED;
	};


	// singleton
	public static MapModeManager instance = null;

	// currently set map mode
	public Mode mode = Mode.MODE_UNDEFINED;

	// guards the listeners
	public final Object			lock = new Object();

	// state flags of the current mode
	public boolean centered = false;
	/**
	 * Reset to false at the start of every setMode; only the two navigating driver-view modes set
	 * it again.
	 */
	public boolean northFixed = false;
	public boolean rotated = false;
	public boolean navigationStyle = false;

	// the map mode change listeners
	public final Vector<ModeChangedListener>	listeners;


	// constructor
	private MapModeManager()
	{
		listeners = new Vector<>();
		Core.addInitListener(this);
	}

	// singleton
	public static MapModeManager getInstance()
	{
		// Created on first use, which also registers the instance for core init.
		MapModeManager mm = MapModeManager.instance;
		if (mm == null)
		{
			mm = new MapModeManager();
			MapModeManager.instance = mm;
		}

		return mm;
	}

	// core initialized
	@Override
	public final void onCoreInit()
	{
		RtgNav rtgnav = RtgNav.getInstance();
		rtgnav.addNavigationListener(this);

		// default map setting
		setMode(Mode.MODE_CENTER);
	}

	// add listener
	public final void addListener(ModeChangedListener l)
	{
		synchronized (lock)
		{
			// Duplicates are ignored, so each listener is told once per mode change.
			if (!listeners.contains(l))
				listeners.add(l);
		}
	}

	// turn off map centering
	public final void toggleCenter()
	{
		// Only the two centered modes change: MODE_CENTER goes to MODE_CENTER_OFF and
		// MODE_CENTER_ROTATE to MODE_ROTATE. Any other mode stays as it is.
		if (mode == Mode.MODE_CENTER)
			setMode(Mode.MODE_CENTER_OFF);

		if (mode == Mode.MODE_CENTER_ROTATE)
			setMode(Mode.MODE_ROTATE);
	}

	// set map mode
	public final void setMode(Mode new_mode)
	{
		Context ctx = NavigatorApplication.appContext;

		// undefined mode is resolved by navigation state
		if (new_mode == Mode.MODE_UNDEFINED)
		{
			// For example, refreshMode passes MODE_UNDEFINED when the current mode has no
			// successor; here that becomes MODE_CENTER when not navigating and
			// MODE_NAV_DRIVER_VIEW when navigating.
			new_mode = (!NavigationStatus.isNavigating(false)) ? Mode.MODE_CENTER : Mode.MODE_NAV_DRIVER_VIEW;
		}

		// store new mode
		mode = new_mode;

		northFixed = false;

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		final boolean line_to_dest = sp.getBoolean(ctx.getString(R.string.cfg_map_line_to_dest), false);	// default is false

		if (NavigationStatus.isNavigating(false))
		{
			// navigation
			String modes = sp.getString(ctx.getString(R.string.cfg_nav_map_modes), "0");
			// The preference defaults to "0". "0" gives centered, rotated and north-fixed; "2"
			// gives none of them; any other value gives centered and rotated without north-fixed.
			boolean centered = (!modes.equals("2"));
			boolean rotated = centered;
			boolean north_fixed = modes.equals("0");

			// A mode missing from this switch, such as a non-navigation one, changes no RtgNav
			// setting and keeps the old flags, apart from northFixed, which was already cleared.
			switch(mode)
			{
				case MODE_NAV_DRIVER_VIEW:
					RtgNav.getInstance().setViewMode(true, centered, north_fixed);
					RtgNav.getInstance().setLineToDestination(false);
					RtgNav.getInstance().restoreOverviewMode();
					this.centered = centered;
					this.rotated = rotated;
					this.northFixed = north_fixed;
					this.navigationStyle = true;
					break;

				case MODE_NAV_LOCAL_MAP:
					RtgNav.getInstance().setViewMode(false, false, false);
					RtgNav.getInstance().setLineToDestination(false);
					RtgNav.getInstance().restoreOverviewMode();
					this.centered = false;
					this.rotated = false;
					this.navigationStyle = false;
					break;

				case MODE_NAV_ROUTE_OVERVIEW: // static map view
					RtgNav.getInstance().setViewMode(false, false, false);
					RtgNav.getInstance().setLineToDestination(false);
					RtgNav.getInstance().setOverviewMode(-1);
					this.centered = false;
					this.rotated = false;
					this.navigationStyle = false;
					break;

				case MODE_NAV_MAN_OVERVIEW:
					RtgNav.getInstance().setViewMode(false, true, false);
					RtgNav.getInstance().setLineToDestination(false);
					RtgNav.getInstance().setOverviewMode(-1);
					this.centered = true;
					this.rotated = false;
					this.navigationStyle = false;
					break;

				case MODE_NAV_DRIVER_VIEW_OFF:
					RtgNav.getInstance().setViewMode(false, centered, north_fixed);
					RtgNav.getInstance().setLineToDestination(false);
					RtgNav.getInstance().restoreOverviewMode();
					this.centered = centered;
					this.rotated = rotated;
					this.northFixed = north_fixed;
					this.navigationStyle = false;
					break;
			}
		}
		else
		{
			switch (mode)
			{
				case MODE_CENTER:
					RtgNav.getInstance().setViewMode(true, false, false);
					RtgNav.getInstance().setLineToDestination(line_to_dest);
					centered = false;
					rotated = false;
					this.navigationStyle = true;
					break;

				case MODE_CENTER_OFF:
					RtgNav.getInstance().setViewMode(false, false, false);
					RtgNav.getInstance().setLineToDestination(false);
					this.centered = false;
					this.rotated = false;
					this.navigationStyle = false;
					break;

				case MODE_CENTER_ROTATE:
					RtgNav.getInstance().setViewMode(true, true, false);
					RtgNav.getInstance().setLineToDestination(line_to_dest);
					this.centered = true;
					this.rotated = true;
					this.navigationStyle = true;
					break;

				case MODE_ROTATE:
					RtgNav.getInstance().setViewMode(false, true, false);
					RtgNav.getInstance().setLineToDestination(false);
					this.centered = true;
					this.rotated = false;
					this.navigationStyle = false;
					break;

			}
		}

		// tell listeners about new state
		synchronized (lock) 
		{
			// Listeners run while lock is held, so an addListener call from another thread waits
			// until all of them have been notified.
			for (ModeChangedListener l : listeners)
			{
				l.onModeChanged(mode);
			}
		}
	}

	// switch to the next map mode for the current navigation state
	public final void refreshMode()
	{
		// Stays MODE_UNDEFINED for a mode with no successor in the switch below, and setMode then
		// resolves it by navigation state.
		Mode new_mode = Mode.MODE_UNDEFINED;

		// on identification of 'non-navigation' status
		if (!NavigationStatus.isNavigating(false))
		{
			// Non-navigation cycle: CENTER goes to CENTER_ROTATE and back to CENTER; CENTER_OFF
			// goes to CENTER; ROTATE goes to CENTER_ROTATE.
			switch (mode)
			{
				case MODE_CENTER:
					Context ctx = NavigatorApplication.appContext;

					boolean compass_available = ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);

					// Accuracy is checked only when the device has a compass and it is enabled;
					// otherwise MODE_CENTER goes straight to MODE_CENTER_ROTATE.
					if (compass_available && Compass.enabled)
					{
						// sensor requires calibration
						if(Compass.getAccuracy() < 1)
						{
							// An accuracy below 1 keeps MODE_CENTER. The calibration toast is
							// shown on the UI thread only if a MapActivity instance exists.
							Activity activity = MapActivity.instance;
							if (activity != null)
							{
								activity.runOnUiThread(new CompassCalibrationToast(ctx));
							}
							new_mode = mode;
							break;
						}
					}
					new_mode = Mode.MODE_CENTER_ROTATE;
					break;

				case MODE_CENTER_OFF:
				case MODE_CENTER_ROTATE:
					new_mode = Mode.MODE_CENTER;
					break;

				case MODE_ROTATE:
					new_mode = Mode.MODE_CENTER_ROTATE;
					break;
			}
		}
		else
		{
			// Navigating cycle: DRIVER_VIEW to LOCAL_MAP to ROUTE_OVERVIEW and back to
			// DRIVER_VIEW; MAN_OVERVIEW and DRIVER_VIEW_OFF rejoin at DRIVER_VIEW.
			switch(mode) // navigation state
			{
				case MODE_NAV_DRIVER_VIEW:
					new_mode = Mode.MODE_NAV_LOCAL_MAP;
					break;

				case MODE_NAV_LOCAL_MAP:
					new_mode = Mode.MODE_NAV_ROUTE_OVERVIEW;
					break;

				case MODE_NAV_ROUTE_OVERVIEW:
				case MODE_NAV_MAN_OVERVIEW:
				case MODE_NAV_DRIVER_VIEW_OFF:
					new_mode = Mode.MODE_NAV_DRIVER_VIEW;
					break;
			}
		}

		// Always called, so listeners are notified even when the mode is unchanged, for example
		// when calibration keeps MODE_CENTER.
		setMode(new_mode);
	}

	// navigation paused receiver
	@Override
	public final void onNavigationPaused()
	{

	}

	// navigation resumed receiver
	@Override
	public final void onNavigationResumed()
	{

	}

	// navigation started receiver
	@Override
	public final void onNavigationState(boolean determined, NavigationStatus.Status status)
	{
		if (determined)
		{
			RtgNav nav = RtgNav.getInstance();
			// The pending flag is cleared as it is used, so only the first determined state after
			// it is set switches to driver view.
			if (nav.driverViewPending)
			{
				nav.driverViewPending = false;
				setMode(Mode.MODE_NAV_DRIVER_VIEW);
			}
		}
		else
		{
			// For a state that is not determined, ENavigating gives MODE_CENTER and any other
			// status gives MODE_CENTER_OFF.
			if (status == NavigationStatus.Status.ENavigating)
			{
				setMode(Mode.MODE_CENTER);
			}
			else
			{
				setMode(Mode.MODE_CENTER_OFF);
			}
		}
	}

	// not used
	@Override
	public final void onNavigationStopped()
	{

	}

	// update route properties to match progress
	@Override
	public final void onRouteProgress(int progress)
	{
		// Positive progress while isNavigating(true) is false drops to MODE_CENTER_OFF, and during
		// navigation the mode is left alone. Zero or negative progress always resets to
		// MODE_CENTER, even while navigating.
		if (progress > 0)
		{
			if (NavigationStatus.isNavigating(true))
			{
				// keep current mode
			}
			else
			{
				setMode(Mode.MODE_CENTER_OFF);
			}
		}
		else
		{
			setMode(Mode.MODE_CENTER);
		}
	}

	// not used
	@Override
	public final void onRouteChanged()
	{
	}

}
