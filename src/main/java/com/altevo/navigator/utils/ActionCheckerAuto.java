package com.altevo.navigator.utils;

import android.location.LocationManager;

import androidx.car.app.CarContext;
import androidx.car.app.CarToast;

import com.altevo.navigator.gps.GPS2;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator.navigation.SimulateRoute;
import com.altevo.navigator_pro_truck.R;

/**
 * @brief Implementation of ActionCheckerBase for Android Auto
 */
public class ActionCheckerAuto extends ActionCheckerBase
{
	public final CarContext carContext;

	public ActionCheckerAuto(CarContext context, CheckType type, OnResultListener listener) {
		super(type, listener);
		this.carContext = context;
	}

	/**
	 * Checks if departure is set.
	 */
	@Override
	public final void checkDeparture()
	{
		// Always continue.
		goToStage(CheckStage.WAYPOINTS_DLG);
	}

	/**
	 * Checks if destination is set.
	 */
	@Override
	public final void checkDestination()
	{
		// If is set, directly move to departure check.
		if (app.routing.hasDestination())
			goToStage(CheckStage.DEPARTURE);
		// If not, show message.
		else
			CarToast.makeText(carContext, carContext.getText(R.string.no_dest), CarToast.LENGTH_LONG).show();
	}

	/**
	 * Checks if GPS is enabled
	 */
	@Override
	public final void checkGps()
	{
		// if GPS provider is OFF...
		GPS2 gps = GPS2.getInstance(carContext);
		boolean gps_on = gps.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (!gps_on)
		{
			// There is no settings prompt on the car screen; the chain ends after the toast.
			CarToast.makeText(carContext, carContext.getText(R.string.enable_gps), CarToast.LENGTH_LONG).show();
			return;
		}
		else
			goToStage(CheckStage.DESTINATION);
	}

	/**
	 * Checks if nmea replay is working.
	 *
	 * @param next_stage Next stage or check on success (if NMEA replay is not running)
	 * @param replace    If replay record should be started if previous replay record was not stopped.
	 * @return true If NMEA replay is running.
	 */
	@Override
	public final boolean checkNmeaReplay(final CheckStage next_stage, final boolean replace)
	{
		// There is no dialog here. True makes the base class stop the chain without notifying the
		// listener, so a running replay blocks the action.
		if (app.ioManager.nmeaReplay.isRunning())
		{
			return true;
		}
		return false;
	}

	/**
	 * Checks if navigation is not runned.
	 *
	 * @param replace    If the next stage should be entered when navigation is not running.
	 * @param next_stage Next stage of check on success.
	 * @return true If navigation is running or the next stage was entered.
	 */
	@Override
	public final boolean checkNavigation(final CheckStage next_stage, boolean replace)
	{
		// Unlike the phone version, running navigation is never stopped here. True is returned and
		// the caller stops. When navigation is not running and replace is set, the next stage is
		// entered and true is returned.
		if (!NavigationStatus.isNavigating(false))
		{
			if (replace)
				goToStage(next_stage);
			else
				return false;
		}

		return true;
	}

	/**
	 * Checks if simulation is not currently running.
	 *
	 * @param next_stage Next stage of check on success.
	 * @return true If simulation is running.
	 */
	@Override
	public final boolean checkSimulation(final CheckStage next_stage)
	{
		// A running simulation is not stopped; true makes the caller stop the chain.
		if (SimulateRoute.getInstance().isRunning())
		{
			return true;
    	}
		return false;
    }

	/**
	 * Moves directly to final stage.
	 */
	@Override
	public final void checkWaypoints()
	{
		// No waypoints dialog is shown on the car screen.
		goToStage(CheckStage.ALLCHECKED);
	}
}
