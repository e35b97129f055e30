package com.altevo.navigator.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.Toast;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.gps.GPS2;
import com.altevo.navigator.map.WaypointsDlg;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator.navigation.SimulateRoute;
import com.altevo.navigator_pro_truck.R;

/**
 * @brief Implementation of ActionCheckerBase for mobile
 */
public class ActionChecker extends ActionCheckerBase
{
	public final Activity activity;

	public ActionChecker(Activity activity, CheckType type, OnResultListener listener)
	{
		super(type, listener);
		this.activity = activity;
	}

	/**
	 * Checks if departure is set.
	 */
	@Override
	public final void checkDeparture()
	{
		// If is set, directly move to waypoints dialog.
		if(app.routing.hasDeparture())
			goToStage(CheckStage.WAYPOINTS_DLG);
		// If not, show message and move to next stage on confirmation.
		else
		{
			// Only the positive button continues. Cancelling ends the chain without calling the
			// result listener.
			final CommonDlgs.onQuestionButton listener = new CommonDlgs.onQuestionButton()
			{
				@Override
				public final void onResult(boolean data)
				{

				}

				@Override
				public final void onPositive()
				{
					goToStage(CheckStage.WAYPOINTS_DLG);
				}

				@Override
				public final void onNegative()
				{

				}
			};
			// The user may continue without a departure; the chain then goes on to the waypoints
			// stage.
			CommonDlgs.questionDialog(activity, 0, R.string.no_dep, 0, 0, -1, listener).show();
		}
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
			Toast.makeText(activity, activity.getText(R.string.no_dest), Toast.LENGTH_LONG).show();
	}

	/**
	 * Checks if GPS is enabled
	 */
	@Override
	public final void checkGps()
	{
		// Check if gps is turned on
		GPS2 gps = GPS2.getInstance(activity);
		// Only the GPS provider counts; other location providers being enabled does not pass this
		// check.
		boolean gps_on = gps.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (!gps_on)
		{
			CommonDlgs.onQuestionButton dlg = new CommonDlgs.onQuestionButton()
			{
				@Override
				public final void onResult(boolean data)
				{

				}

				@Override
				public final void onPositive()
				{
					// No stage follows from this callback. The activity sees request code 15 in
					// onActivityResult.
					activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 15);
				}

				@Override
				public final void onNegative()
				{

				}
			};
			CommonDlgs.questionDialog(activity, 0, R.string.enable_gps, R.string.open_settings, android.R.string.cancel, -1, dlg).show();

			// The chain stops here while the dialog is shown, and it ends if the user cancels.
			return;
		}
		else
			goToStage(CheckStage.DESTINATION);
	}

	/**
	 * Checks if nmea replay is working.
	 *
	 * @param next_stage Next stage of check on success.
	 * @param replace    If replay record should be started if previous replay record was not stopped.
	 * @return true If replay record action was invoked.
	 */
	@Override
	public final boolean checkNmeaReplay(final CheckStage next_stage, final boolean replace)
	{
		if (app.ioManager.nmeaReplay.isRunning())
		{
			int question_stringId = R.string.stop_nmea;
			int yes_stringId = android.R.string.yes;
			int no_stringId = android.R.string.no;
			// In replace mode the dialog asks whether to keep NMEA replay or switch to GPS,
			// instead of asking whether to stop the replay.
			if (replace)
			{
				question_stringId = R.string.start_navigation_nmea;
				yes_stringId = R.string.use_nmea;
				no_stringId = R.string.use_gps;
			}

			CommonDlgs.onQuestionButton dlg = new CommonDlgs.onQuestionButton()
			{
				@Override
				public final void onResult(boolean data)
				{

				}

				@Override
				public final void onPositive()
				{
					// Keeping replay runs the remaining stages from DESTINATION before resuming
					// navigation, so the result listener may fire first.
					if (replace)
					{
						goToStage(CheckStage.DESTINATION);
						RtgNav.getInstance().resumeNavigation();
					}
					else
					{
						app.ioManager.nmeaReplay.stop();
						goToStage(next_stage);
					}
				}

				@Override
				public final void onNegative()
				{
					// With replace false, declining leaves the replay running and ends the chain.
					if (replace)
					{
						app.ioManager.nmeaReplay.stop();
						goToStage(next_stage);
					}
				}
			};
			CommonDlgs.questionDialog(activity, R.string.menu_replay_nmea, question_stringId, yes_stringId, no_stringId, -1, dlg).show();

			// True means a dialog now owns the flow and the caller must not advance; any later
			// progress comes from the dialog callbacks.
			return true;
		}

		return false;
	}

	/**
	 * Checks if navigation is not runned.
	 *
	 * @param replace    If navigation should be stopped.
	 * @param next_stage Next stage of check on success.
	 * @return true If navigation session was closed or started.
	 */
	@Override
	public final boolean checkNavigation(final CheckStage next_stage, boolean replace)
	{
		if (NavigationStatus.isNavigating(true))
		{
			CommonDlgs.onQuestionButton listener = new CommonDlgs.onQuestionButton()
			{
				@Override
				public final void onResult(boolean data)
				{

				}

				@Override
				public final void onPositive()
				{
					app.routing.stopNavigation();
					goToStage(next_stage);
				}

				@Override
				public final void onNegative()
				{

				}
			};
			// Declining leaves navigation running and ends the chain.
			CommonDlgs.confirmDialog(activity, R.string.stop_navigation, R.string.stop_nav, listener).show();

			return true;
		}
		else
		{
			// With replace false and no navigation, false is returned so the caller decides the
			// next step itself.
			if (replace)
			{
				goToStage(next_stage);
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks if simulation is not currently running.
	 *
	 * @param next_stage Next stage of check on success.
	 * @return true If simulation was stopped.
	 */
	@Override
	public final boolean checkSimulation(final CheckStage next_stage)
	{
		if (SimulateRoute.getInstance().isRunning())
		{
			CommonDlgs.onQuestionButton listener = new CommonDlgs.onQuestionButton()
			{
				@Override
				public final void onResult(boolean data)
				{

				}

				@Override
				public final void onPositive()
				{
					SimulateRoute sim = SimulateRoute.getInstance();
					sim.stop(activity);
					goToStage(next_stage);
				}

				@Override
				public final void onNegative()
				{

				}
			};
			CommonDlgs.confirmDialog(activity, R.string.simulation, R.string.stop_sim, listener).show();

			return true;
		}
		return false;
	}

	/**
	 * Shows Waypoints dialog.
	 */
	@Override
	public final void checkWaypoints()
	{
		// If there is waypoints set, show dialog.
		if (app.routing.hasWaypoints())
		{
			// Only plain NAVIGATION takes the departure from the waypoints.
			final boolean getDepFromWps = (type == CheckType.NAVIGATION);

			final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
			{
				@Override
				public final void onClick(DialogInterface dialog, int which)
				{
					// Any button closing the waypoints dialog finishes the checks.
					goToStage(CheckStage.ALLCHECKED);
				}
			};
			new WaypointsDlg(activity, getDepFromWps, listener).show();
		}
		// If there is not waypoints, move to final stage.
		else
			goToStage(CheckStage.ALLCHECKED);
	}
}
