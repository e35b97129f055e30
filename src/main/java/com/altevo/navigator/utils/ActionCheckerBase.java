package com.altevo.navigator.utils;

import com.altevo.navigator.NavigatorApplication;

/**
 * @brief Checks if application can execute selected action (start navigation / simulation, calculate route)
 */
public abstract class ActionCheckerBase
{
	/**
	 * The _NOWPT_CHECK variants differ only by skipping the waypoints dialog at WAYPOINTS_DLG.
	 */
	public enum CheckType
	{
		NAVIGATION, NAVIGATION_NOWPT_CHECK, SIMULATION, SIMULATION_NOWPT_CHECK, CALCULATE,
		NMEA_REPLAY, DOWNLOADER
	}

	public enum CheckStage
	{
		START, ALLCHECKED, WAYPOINTS_DLG, DESTINATION, DEPARTURE, GPS,
		NMEA_FILES, NMEA_RECORD
	}

	public final NavigatorApplication app;
	public final CheckType type;
	public final OnResultListener listener;

	/**
	 * Invoked when all requirements for choosed action are checked.
	 * Or cancel was pressed.
	 */
	public interface OnResultListener
	{
		void onResult();
	}

	public ActionCheckerBase(CheckType type, OnResultListener listener)
	{
		this.listener = listener;
		this.type = type;
		// Captured once at construction; the checks use this reference.
		this.app = NavigatorApplication.instance;
	}

	/**
	 * Starts check operations.
	 * Initial stage depends on application state and on selected check type.
	 */
	public final void start()
	{
		// When the app is not initialized, the listener is told the checks are done without
		// running any of them.
		if (app.initialized) // checks run only if app is initialized
		{
			goToStage(CheckStage.START);
		}
		else
		{
			listener.onResult();
		}
	}

	/**
	 * Goes to certain reqirement check stage.
	 *
	 * @param stage Stage where program should jump.
	 */
	public final void goToStage(CheckStage stage)
	{
		// Stages chain synchronously until a dialog or toast interrupts. Example for NAVIGATION:
		// START, GPS, DESTINATION, DEPARTURE (skipped), WAYPOINTS_DLG, ALLCHECKED. The listener
		// fires only at ALLCHECKED, so a declined dialog or a missing destination ends the chain
		// without notification.
		switch (stage)
		{
			case START:
			{
				// CALCULATE and NMEA_REPLAY do not check for a running NMEA replay. SIMULATION
				// does not check for a running simulation.
				switch (type)
				{
					case SIMULATION:
					case SIMULATION_NOWPT_CHECK:
					{
						// The next stage is START, so after the replay is stopped the whole START
						// sequence runs again.
						if (checkNmeaReplay(CheckStage.START, false))
							break; // success is when NOT running nmea replay
						// The return value is ignored: with replace true the next stage is entered
						// either directly or after a dialog.
						checkNavigation(CheckStage.GPS, true);
						break;
					}
					case CALCULATE:
					{
						if (checkSimulation(CheckStage.DESTINATION))
							break;
						checkNavigation(CheckStage.DESTINATION, true);
						break;
					}
					case NAVIGATION:
					case NAVIGATION_NOWPT_CHECK:
					{
						if (checkSimulation(CheckStage.GPS))
							break;
						if (checkNmeaReplay(CheckStage.GPS, true)) // ask if replace nmea replay with real navigation
							break;

						goToStage(CheckStage.GPS);
						break;
					}
					case NMEA_REPLAY:
					{
						if (checkSimulation(CheckStage.NMEA_FILES))
							break;
						checkNavigation(CheckStage.NMEA_FILES, true);
						break;
					}
					case DOWNLOADER:
					{
						if (checkSimulation(CheckStage.ALLCHECKED))
							break;
						// The next stage is START with replace false. After navigation is stopped,
						// the DOWNLOADER sequence reruns, and if nothing is running, false lets it
						// continue to the replay check.
						if (checkNavigation(CheckStage.START, false)) // exit if navigation is running
							break;
						if (checkNmeaReplay(CheckStage.ALLCHECKED, false))
							break; // success is when NOT running nmea replay

						goToStage(CheckStage.ALLCHECKED);
						break;
					}
				}

				break;
			}

			case ALLCHECKED:
			{
				listener.onResult();

				break;
			}

			case WAYPOINTS_DLG:
			{
				if (type == CheckType.SIMULATION || type == CheckType.NAVIGATION)
					checkWaypoints();
				else
					goToStage(CheckStage.ALLCHECKED);

				break;
			}

			case DESTINATION:
			{
				checkDestination();
				break;
			}

			case DEPARTURE:
			{
				// Only simulation and route calculation require a departure; navigation types skip
				// straight to waypoints.
				if (type == CheckType.SIMULATION || type == CheckType.SIMULATION_NOWPT_CHECK || type == CheckType.CALCULATE)
					checkDeparture();
				else
					goToStage(CheckStage.WAYPOINTS_DLG);
				break;
			}

			case GPS:
			{
				// Only navigation types check GPS; the others go directly to DESTINATION.
				if (type == CheckType.NAVIGATION || type == CheckType.NAVIGATION_NOWPT_CHECK)
					checkGps();
				else
					goToStage(CheckStage.DESTINATION);

				break;
			}

			case NMEA_FILES:
			{
				// No check is done for NMEA files; this stage completes the chain.
				goToStage(CheckStage.ALLCHECKED);
				break;
			}

			default:
				break;
		}
	}

	/**
	 * Checks if departure is set.
	 */
	public abstract void checkDeparture();

	/**
	 * Checks if destination is set.
	 */
	public abstract void checkDestination();

	/**
	 * Checks if GPS is enabled
	 */
	public abstract void checkGps();

	/**
	 * Checks if nmea replay is working.
	 *
	 * @param next_stage Next stage of check on success (if NMEA replay is not running)
	 * @param replace    If replay record should be started if previous replay record was not stopped.
	 * @return true If replay record action was derived.
	 */
	public abstract boolean checkNmeaReplay(final CheckStage next_stage, final boolean replace);

	/**
	 * Checks if navigation is not runned.
	 *
	 * @param replace    If navigation should be stopped.
	 * @param next_stage Next stage of check on success.
	 * @return true If navigation session was closed or started.
	 */
	public abstract boolean checkNavigation(final CheckStage next_stage, final boolean replace);

	/**
	 * Checks if simulation is not currently running.
	 *
	 * @param next_stage Next stage of check on success.
	 * @return true If simulation was stopped.
	 */
	public abstract boolean checkSimulation(final CheckStage next_stage);

	/**
	 * Shows Waypoints dialog.
	 */
	public abstract void checkWaypoints();

}
