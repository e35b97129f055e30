/*
 * Runs the navigator's main screen. It switches between map, menu and data-selection fragments
 * through one static MapFragmentsManager, carries out menu actions, builds numbered managed
 * dialogs, and turns child-activity results and incoming intents into route points, map moves,
 * navigation or simulation. Child results are stored in resultCache by onActivityResult and acted
 * on later by handlePostActivityResult. onResume calls it with aOpeningFirst true, which mostly
 * keeps the cached result for a later pass with false. Start-up reaches the activity through
 * onInitMessage and onMessage, which mostly post dialog ids to the UI thread. onResume and onPause
 * register and drop the routing, GPS, command and compass listeners as a pair.
 */
package com.altevo.navigator.map;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PictureInPictureParams;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Rational;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.car.app.CarToast;
import androidx.car.app.Session;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.altevo.navigator.Core;
import com.altevo.navigator.Installation;
import com.altevo.navigator.LibraryHelper;
import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.NavigatorAcquireContactInfo;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.NavigatorInitialSetup;
import com.altevo.navigator.NavigatorPermissions;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.SoundsPlayer;
import com.altevo.navigator.auto.NavigatorSession;
import com.altevo.navigator.billing.BillingHelper;
import com.altevo.navigator.billing.BillingManager;
import com.altevo.navigator.billing.BuyProVersionMapsActivity;
import com.altevo.navigator.billing.DonateDlg;
import com.altevo.navigator.commands.CmdHandler;
import com.altevo.navigator.commands.CmdMsgListener;
import com.altevo.navigator.gps.Compass;
import com.altevo.navigator.gps.GPS2;
import com.altevo.navigator.linkeditor.LinkParamsEditor;
import com.altevo.navigator.map.gles.GLESRenderer;
import com.altevo.navigator.mapmanager.MapManagerActivity;
import com.altevo.navigator.myplaces.MyPlacesActivity;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator.navigation.SimulateRoute;
import com.altevo.navigator.otis.Otis;
import com.altevo.navigator.preferences.SettingsActivity;
import com.altevo.navigator.routeinfo.RouteInfoActivity;
import com.altevo.navigator.utils.ActionChecker;
import com.altevo.navigator.utils.ActionCheckerBase;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator.utils.DemoVersionActivity;
import com.altevo.navigator.utils.FileIntentParser;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator.utils.IntentParser;
import com.altevo.navigator.utils.OtherMpfcApps;
import com.altevo.navigator.utils.RouteCalculator;
import com.altevo.navigator.utils.SingleChoiceIcoDlg;
import com.altevo.navigator.vehiclesmanager.NavigatorInitialVehicleSetupActivity;
import com.altevo.navigator.vehiclesmanager.Vehicles;
import com.altevo.navigator.vehiclesmanager.VehiclesProfile;
import com.altevo.navigator.whatsnew.NavigatorWhatsNew;
import com.altevo.navigator_pro_truck.R;
import com.altevo.navigator.billing.purchases.PurchasableItem;
import com.altevo.navigator.billing.purchases.PurchasedItem;
import com.altevo.utils.log.LogCore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/** Main activity, displays map and handles menu. */
@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class MapActivity extends MpfcActivity implements NavigatorApplication.InitHandler, RtgNav.NavigationListener, GPS2.GPSStatusListener, NavigatorApplication.MsgHandler, RtgNav.RtgPtAddedListener, Installation.FileCopyListener, CmdMsgListener, ToolsDlg.ToolsDlgListener, IntentParser.IntentParserListener
{
	/** Storage for onActivityResult result. */
	public static class ActivityResultCache
	{
		/**
		 * Request code of the last stored result. Each storeResult overwrites it together with
		 * resultCode and resultData, so only the newest result is kept.
		 */
		public int requestCode;
		public int resultCode;
		public Bundle resultData;
		/**
		 * The gate that handlePostActivityResult checks first. storeResult sets it, and each
		 * branch that has fully acted on the result clears it.
		 */
		public boolean hasResult = false;

		/**
		 * Private, so instances come only from the enclosing activity, as resultCache below.
		 */
		private ActivityResultCache()
		{
		}

		/**
		 * Replaces any result not yet acted on without looking at hasResult. For example, two
		 * results stored before one resume leave only the second to be handled.
		 */
		public final void storeResult(int aReqCode, int aResCode, Bundle aData)
		{
			requestCode = aReqCode;
			resultCode = aResCode;
			resultData = aData;

			hasResult = true;
		}
	}
	// One cache per activity instance. A result stays here while hasResult is true, which can span
	// several onResume calls, because those pass aOpeningFirst true.
	public final ActivityResultCache resultCache = new ActivityResultCache();

	/** If navigation has been started, avoid sleep mode. */
	public boolean navigationRunning = false;

	// Filled lazily from NavigatorApplication.instance by getNavigatorApp. Code that reads the
	// field directly, as applyIntentData does, needs getNavigatorApp to have run first.
	public NavigatorApplication navigatorApp = null;
	// Set in onCreate to the launching intent when it carries the upgrade extra and the
	// application is not yet initialised. Being static, it outlives this activity instance.
	public static Intent notificationIntent;

	// Shared by all activity instances. onCreate reuses an existing manager, points its
	// map_activity at the new activity and shows its current screen again; onDestroy only clears
	// map_activity.
	public static MapFragmentsManager fragmentsManager;

	// Chooses the exit question in onMenuItemAction: dialog 11, with a possible No Ads or donation
	// button, when false, and the plain dialog 70 when true.
	public static boolean isPro;

	// Set true by the first onCreate and never cleared in this class.
	public static boolean initialized;

	// Assigned in onCreate and again in onResume, so it refers to the activity created or resumed
	// most recently. ResultCreator and onInitMessage case 14 reach the activity through it.
	public static MapActivity instance;

	/** Do we run in PictureInPicture? */
	public static boolean inPictureInPicture;

	/** Picture in Picture parameters. */
	public PictureInPictureParams pipParams;

	// Hidden in onCreate. When some other code makes it visible, a click calls wakeWaiters on the
	// application.
	public Button skipButton;

	// Created in onCreate. registerListeners attaches its sensors on resume and detaches them on
	// pause.
	public Compass compass = null;

	// Built on the first getClickListener call and reused after that.
	public MapClickListener clickListener = null;

	public TextView progressText = null;

	// True only while applyIntentData is adding route points.
	public boolean processingIntent = false;

	/** Whether the options menu of the map screen is shown. */
	public boolean menuShown = false;

	/** Host of the main menu fragment: menu actions go to this activity. */
	public static class MenuActionListener
	{
		/**
		 * Gives MenuFragment a way back to this activity. onAttachFragment installs a new listener
		 * each time a menu fragment attaches.
		 */
		public final MapActivity activity;

		public MenuActionListener(MapActivity aActivity)
		{
			activity = aActivity;
		}
	}

	/** Answer to the traffic purchase question: yes opens the purchase in the map manager. */
	public static class PurchaseAccessListener implements CommonDlgs.onQuestionButton
	{
		public final MapActivity activity;

		public PurchaseAccessListener(MapActivity aActivity)
		{
			activity = aActivity;
		}

		@Override
		public void onPositive()
		{
			// BUY mode skips the downloader check and starts MapManagerActivity at once with
			// request code 8.
			activity.startMapManager("BUY", null);
		}
	}

	/** OK of the report details dialog: the report goes out with the given e-mail and order id. */
	public static class ReportDetailOkListener implements ReportDetailDlg.OnOkListener
	{
		public final MapActivity activity;

		public ReportDetailOkListener(MapActivity aActivity)
		{
			activity = aActivity;
		}

		/** Told whether the report went out. */
		public static class ReportResultCallback
		{
			/**
			 * Points back to the OK listener, whose activity shows the failure dialog.
			 */
			public final ReportDetailOkListener listener;

			public ReportResultCallback(ReportDetailOkListener aListener)
			{
				listener = aListener;
			}

			/**
			 * Only a failed send is reported, by posting dialog 33 (the no-internet warning) to
			 * the UI thread. A successful send shows nothing.
			 */
			public void onResult(boolean aSent)
			{
				if (!aSent)
					listener.activity.showDialogById(33);
			}
		}
	}

	/** Sends problem reports to the support through the mail app; needs a connection. */
	public final class ReportService
	{
		public boolean isReady()
		{
			// Ready means the application reports an internet connection. sendReport does not
			// check this itself.
			return getNavigatorApp().hasInternet();
		}

		public void sendReport(ReportDetailOkListener.ReportResultCallback aCallback, boolean aWithLog, String aEmail, String aOrderId)
		{
			// Builds a plain-text ACTION_SEND intent. The subject is the localised subject
			// followed by the order id in parentheses, and the body is the e-mail and the order id
			// on two lines.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"android@vendor.example"});
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject) + " (" + aOrderId + ")");
			intent.putExtra(Intent.EXTRA_TEXT, aEmail + "\n" + aOrderId);
			boolean sent = true;
			// The chooser start is the only step that can fail here. Any exception counts as not
			// sent, and the callback then shows dialog 33. Sent therefore means only that the
			// chooser was started.
			try
			{
				startActivity(Intent.createChooser(intent, getString(R.string.erate_email)));
			}
			catch (Exception e)
			{
				sent = false;
			}
			aCallback.onResult(sent);
		}
	}

	public final ReportService getReportService()
	{
		// Returns a new inner instance on each call. It holds no state of its own besides the
		// enclosing activity.
		return new ReportService();
	}

	public final void showDialogById(int aId)
	{
		// Posts through runOnUiThread, so it can be called from any thread.
		showDialogOnUi(aId);
	}

	/**
	 * The import of ImportInfoDialogFragment: the tracks of the file become a recorded GPX track
	 * (shown on the map when show is set), its routes and waypoints routes of My Routes.
	 */
	public final void importGPX(com.altevo.navigator.gps.io.GPXParsedData data, com.altevo.navigator.gps.io.PositionData[] positions, boolean show)
	{
		if (data == null)
			return;
		// sanitize runs before any list or name of the parsed data is read.
		data.sanitize();
		com.altevo.navigator.gps.io.IOManager io = getNavigatorApp().ioManager;
		// Tracks are written only when an IO manager with a GPX directory exists. Without one the
		// tracks are skipped, but selected routes and waypoints are still saved below.
		if (!data.tracks.isEmpty() && io != null && io.gpxDirectory != null)
		{
			// write returns the Uri of the file it produced, or null. With null the track is
			// neither copied nor shown.
			android.net.Uri written = com.altevo.navigator.gps.io.GPXExportWriter.write(this, data, false, true);
			if (written != null)
			{
				// The copy keeps the written file's name but goes into the GPX directory. For
				// example, a written trip.gpx becomes trip.gpx inside gpxDirectory.
				File target = new File(io.gpxDirectory, new File(written.getPath()).getName());
				// The track is shown only when the copy succeeded and show is set. The player's
				// track name then points at the copy, and its positions are loaded the same way a
				// My Places GPS result loads them.
				if (com.altevo.navigator.support_utility.GoogleDriveBackup.UtilGD.copyFile(new File(written.getPath()), target) && show)
				{
					io.nmeaPlayer.trackName = target.getPath();
					com.altevo.navigator.gps.io.Player.getReplayPositions(this, target.getPath(), false);
				}
			}
		}
		// Only routes marked selected are saved, each under its own name.
		for (com.altevo.navigator.gps.io.GPXRouteData route : data.routes)
			if (route.selected)
				FileIntentParser.saveToMyRoutes(route.name, route.points);
		// All waypoints together become a single My Routes entry named after the parsed data.
		if (!data.waypoints.isEmpty())
			FileIntentParser.saveToMyRoutes(data.name, data.waypoints);
	}

	/** The link editor shown last (dialog 9). */
	public LinkParamsEditor linkParamsEditor = null;

	/** Loads the parameters of the link at the toolbar's point into the link editor again. */
	public final void linkParamsEditor_loadLinkParams()
	{
		// The toolbar holds the map point the editor works on. Nothing is reloaded until dialog 9
		// has been prepared at least once, or when the toolbar is not in the layout.
		MapToolbar toolbar = (MapToolbar) findViewById(R.id.mapcmenu);
		if (linkParamsEditor != null && toolbar != null)
		{
			linkParamsEditor.loadLinkParams(toolbar.posX, toolbar.posY);
		}
	}

	/** With true the map follows the position again (the mode of the navigation state), with false it stops centring. */
	public final void setFollowGps(boolean aFollow)
	{
		// Following again means restoring the mode that matches the navigation state. Not
		// following means calling toggleCenter on the mode manager.
		if (aFollow)
		{
			updateMapMode();
		}
		else
		{
			MapModeManager.getInstance().toggleCenter();
		}
	}

	public final void setMenuShown(boolean aShown)
	{
		menuShown = aShown;
	}

	/** Cancel of a dialog opened from the menu returns to the menu screen. */
	public final void onMenuButtonBack()
	{
		// Returns to the menu screen.
		fragmentsManager.showScreen("MENU");
	}

	@Override
	public final void onNavigationStopped(boolean aFlag, NavigationStatus.Status aStatus)
	{
		// Clears the flag whatever aFlag and aStatus say. onNavigationTick sets it again once a
		// tick sees navigation running.
		navigationRunning = false;
	}

	@Override
	public final void onCmdMessage(boolean aQuestion)
	{
		// Dialog 37 is a yes/no question and 36 a plain OK message. Both answer the command
		// handler through confirm, and onPrepareDialog fills in the pending text and the title.
		showDialogOnUi(aQuestion ? 37 : 36);
	}

	@Override
	public final void onRoutePointAdded(int aIndex) {}

	/** Stops a running simulation, otherwise remembers that navigation is running. */
	@Override
	public final void onNavigationTick()
	{
		// A tick during a route simulation stops the simulation and returns before
		// navigationRunning is touched. The options menu is rebuilt through runOnUiThread, so this
		// path also works when the tick is delivered off the UI thread.
		if (SimulateRoute.getInstance().isRunning())
		{
			SimulateRoute.getInstance().stop(this);
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					invalidateOptionsMenu();
				}
			});
			return;
		}

		// Set on the first tick that sees navigation running. Only onNavigationStopped clears it.
		if (!navigationRunning && NavigationStatus.isNavigating(true))
		{
			navigationRunning = true;
		}
	}

	@Override
	public final void onNavigationRefresh()
	{
		// A refresh while navigating stops navigation through the routing engine. When not
		// navigating it does nothing.
		if (NavigationStatus.isNavigating(true))
		{
			getNavigatorApp().routing.stopNavigation();
		}
	}

	@Override
	public final View.OnClickListener getClickListener()
	{
		// Lazy creation. Two threads racing here could each build a listener, and the last
		// assignment wins.
		MapClickListener result = clickListener;
		if (result == null)
		{
			result = new MapClickListener(this, 0);
			clickListener = result;
		}

		return result;
	}

	@Override
	public final void onGpsStatusChanged(GpsStatus aStatus) {}

	@Override
	public final void onGnssStatusChanged(GnssStatus aStatus) {}

	@Override
	public final void onCmdMessageDismissed() {}

	@Override
	public final void onToolsDlgDismissed() {}

	/** The current map activity, null before the first one is created. */
	public static MapActivity getInstance()
	{
		return instance;
	}

	/** Get MapView. */
	public static IMapView getMapView()
	{
		// Returns null when no MAP fragment has been added. Callers such as
		// handlePostActivityResult and onKeyDown check for this. The static fragmentsManager must
		// already exist, which onCreate ensures.
		Fragment f = fragmentsManager.findFragment("MAP");

		if (f != null)
		{
			return ((MapFragment) f).map;
		}

		return null;
	}

	/** Set correct map mode depending on current state of navigation. */
	public static void updateMapMode()
	{
		// Navigating selects the local-map navigation mode; anything else turns centring off.
		// isNavigating is asked with false here but with true in the navigation callbacks.
		MapModeManager.getInstance().setMode(NavigationStatus.isNavigating(false) ? MapModeManager.Mode.MODE_NAV_LOCAL_MAP : MapModeManager.Mode.MODE_CENTER_OFF);
	}

	public final NavigatorApplication getNavigatorApp()
	{
		// Caches the application singleton on first use. If the singleton is still null, this
		// returns null and tries again on the next call.
		NavigatorApplication app = navigatorApp;
		if (app == null)
		{
			app = NavigatorApplication.instance;
			navigatorApp = app;
		}

		return app;
	}

	/** Removes a managed dialog on the UI thread. */
	public final void removeDialogOnUi(final int aDialogId)
	{
		// Posts the removal to the UI thread so background messages such as onMessage can close
		// progress dialogs.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				removeDialog(aDialogId);
			}
		});
	}

	/** Handle menu action.
	 *
	 *  Usually from menu, but also called in some other cases. */
	public final void onMenuItemAction(int aAction)
	{
		// Dispatches menu ids. Dialog 56 reuses this method by giving its buttons the ids of the
		// map manager actions.
		if (aAction == R.id.menu_map)
		{
			fragmentsManager.showScreen("MAP");
		}
		else if (aAction == R.id.menu_menu)
		{
			fragmentsManager.showScreen("MENU");
		}
		else if (aAction == R.id.menu_exit)
		{
			// Whether the app is rated decides, together with the checks below, whether leaving
			// shows the rate dialog instead of the exit question.
			boolean rated = false;

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

			// Paid builds count as rated only when more than 7 whole days have passed since the
			// stored first start. For example, 8.5 days is 734,400,000 ms, and integer division by
			// 86,400,000 gives 8, which is more than 7. A missing first-start time reads as 0, so
			// the elapsed days are huge and the check passes. All other builds count as rated.
			if (Flavors.isPaidApp(this))
			{
				// offer rating only after a week of use
				if (((System.currentTimeMillis() - preferences.getLong(getString(R.string.cfg_first_start_time), 0L)) / 86400000L) > 7L)
					rated = true;
			}
			else
			{
				rated = true;
			}

			boolean rateEnabled = Flavors.getBooleanConfig(this, "rate", true);

			// All four must hold for dialog 40: rated, the flavor's rate config, the exit-rate
			// preference (default true), and a connection. The -norating app argument still
			// suppresses it. Showing it returns before the exit question.
			if (rated && rateEnabled && getNavigatorApp().preferences.getBoolean(getString(R.string.cfg_exitrate), true) && getNavigatorApp().hasInternet())
			{
				if (!NavigatorApplication.getAppArguments(getNavigatorApp()).contains("-norating"))
				{
					showDialog(40);
					return;
				}
			}

			// The exit question that depends on isPro, shown when the rate dialog was not.
			if (!isPro)
			{
				showDialog(11);
			}
			else
			{
				showDialog(70);
			}
		}
		else if (aAction == R.id.menu_navigate)
		{
			// Starts navigation with waypoint checks and without navigating after route
			// calculation.
			setNavigation(true, true, false);
		}
		else if (aAction == R.id.menu_select_vehicle)
		{
			String currentProfile = VehiclesProfile.getInstance().getActiveProfileName();
			Vehicles vehicles = VehiclesProfile.getInstance().getVehicles(this);
			final Vector<SingleChoiceIcoDlg.TextAndIcon> items = new Vector<>();
			int selectedItem = -1;
			// The vehicle whose title matches the active profile name, ignoring case, becomes the
			// selected index. With no match it stays -1; with several matches the last one wins.
			for (int i = 0; i < vehicles.getVehicleCount(); i++)
			{
				Vehicles.VehicleParams params = vehicles.getVehicleParams(i);
				if (params.title.equalsIgnoreCase(currentProfile))
				{
					selectedItem = i;
				}

				items.add(new SingleChoiceIcoDlg.TextAndIcon(params.title, Vehicles.getVehicleIconRes(params.type)));
			}

			final int currentItem = selectedItem;
			// VehicleChoiceListener receives the preselected index and the same item list the
			// dialog shows.
			new SingleChoiceIcoDlg(this, getResources().getString(R.string.active_car_profile), items, selectedItem, new VehicleChoiceListener(this, selectedItem, items)).show();
		}
		else if (aAction == R.id.menu_stop_navigation)
		{
			// Returns to the map first. The stop itself runs on a background thread through
			// setNavigation with bStart false.
			fragmentsManager.showScreen("MAP");
			setNavigation(false, true, true);
		}
		else if (aAction == R.id.menu_stop_simulation)
		{
			fragmentsManager.showScreen("MAP");
			// Stops the simulation without showing dialogs. setSimulation logs and returns if none
			// is running.
			setSimulation(false, false);
		}
		else if (aAction == R.id.menu_stop_replaying)
		{
			fragmentsManager.showScreen("MAP");
			// Stops the NMEA track replay.
			getNavigatorApp().ioManager.nmeaPlayer.stop();
		}
		else if (aAction == R.id.menu_routeinfo)
		{
			// onActivityResult has no case for request 11, so the result falls to its default: it
			// is stored and later handled by the action switch of handlePostActivityResult.
			startActivityForResult(new Intent(this, RouteInfoActivity.class), 11);
		}
		else if (aAction == R.id.menu_settings)
		{
			Intent intent = new Intent(this, SettingsActivity.class);
			intent.putExtra(getString(R.string.extra_settings_started_by_user), true);
			// Request 6 is handled directly in onActivityResult (downloads, restart, storage
			// move), then stored so handlePostActivityResult can react to a language or theme
			// change.
			startActivityForResult(intent, 6);
		}
		else if (aAction == R.id.menu_tools)
		{
			new ToolsDlg().show(getSupportFragmentManager(), "TOOLS");
		}
		else if (aAction == R.id.menu_map_manager)
		{
			// Dialog 56 offers download, delete and buy buttons. Their view ids are the menu ids
			// handled further down in this method.
			showDialog(56);
		}
		else if (aAction == R.id.menu_myplaces)
		{
			// Request 10: onActivityResult either starts route calculation, shows a GPS track, or
			// caches the result for the action switch.
			startActivityForResult(new Intent(this, MyPlacesActivity.class), 10);
		}
		else if (aAction == R.id.menu_map_manager_download)
		{
			startMapManager("DOWNLOAD", null);
		}
		else if (aAction == R.id.menu_map_manager_delete)
		{
			startMapManager("DELETE", null);
		}
		else if (aAction == R.id.menu_map_manager_buy)
		{
			// The OSM data set uses the application's own buy screen. Paid-subscription builds
			// open the pro maps purchase (request 31), and all other builds open the map manager
			// in BUY mode.
			if (getNavigatorApp().isOsmDataSet())
			{
				getNavigatorApp().openBuyScreen();
			}
			else if (Flavors.getAppType(this) == Flavors.AppType.PAID_SUBSCRIPTION)
			{
				startActivityForResult(new Intent(this, BuyProVersionMapsActivity.class), 31);
			}
			else
			{
				startMapManager("BUY", null);
			}
		}
	}

	/** Adds route points received by an intent. */
	public final void applyIntentData(IntentParser.IntentDataPack aParams, boolean aMainActivityAlreadyFinished)
	{
		// Marks that route points are being added from an intent, for the duration of this method.
		processingIntent = true;

		// A tolerance from the intent overrides the routing engine's waypoint tolerance before any
		// point is added.
		if (aParams.waypointTolerance != null)
		{
			RtgNav.getInstance().setWaypointTolerance(aParams.waypointTolerance);
		}

		// The route is reset unless the pack asks to append. A FORCE action resets even when
		// appending was requested.
		if (!aParams.appendToRoute || aParams.action.equals(IntentParser.IntentDataPack.Action.FORCE))
		{
			RtgNav.getInstance().resetRoute = true;
		}

		// Prepares the routing engine's point list after the reset flag has been decided and
		// before the loop adds points.
		RtgNav.getInstance().prepareRoutePoints();

		// Point kinds passed to addRoutePoint are 2 for start, 1 for destination and 3 for
		// waypoint, the same codes the set_as_* results use. A return of 0 shows dialog 30 (the
		// add-waypoint-failed warning) unless aMainActivityAlreadyFinished is set.
		for (IntentParser.IntentData data : aParams.items)
		{
			if (data.type == IntentParser.IntentData.Type.START)
			{
				String descr = getString(R.string.search_coordinates_departure);

				if (navigatorApp.routing.addRoutePoint(2, data.lat, descr, false, data.lon, -1) == 0 && !aMainActivityAlreadyFinished)
				{
					showDialog(30);
				}
			}
			else if (data.type == IntentParser.IntentData.Type.DESTINATION)
			{
				// The destination is labelled with the pack's name when it is non-empty, else with
				// a localised generic label. Waypoints are labelled with their own names.
				String descr = aParams.destinationName.isEmpty() ? navigatorApp.getString(R.string.search_coordinates_destination) : aParams.destinationName;

				if (navigatorApp.routing.addRoutePoint(1, data.lat, descr, false, data.lon, -1) == 0 && !aMainActivityAlreadyFinished)
				{
					showDialog(30);
				}
			}
			else if (data.type == IntentParser.IntentData.Type.WAYPOINT)
			{
				if (navigatorApp.routing.addRoutePoint(3, data.lat, data.name, false, data.lon, -1) == 0 && !aMainActivityAlreadyFinished)
				{
					showDialog(30);
				}
			}
		}

		processingIntent = false;
	}

	/** Run navigation, simulation or show route in response to activity result. */
	public final void handlePostActivityResult(boolean aOpeningFirst)
	{
		// Nothing stored, or already handled: nothing to do.
		if (!resultCache.hasResult)
		{
			return;
		}

		// Branches on the request code of the stored result, not on the action it carries.
		switch (resultCache.requestCode)
		{
		case 6:
		{
			// A language change applies the native language and restarts the engine. It then shows
			// the map and then the menu screen, so the menu ends up current, and posts a refresh.
			if (resultCache.resultData != null && resultCache.resultData.containsKey(getString(R.string.extra_lang)) && resultCache.resultData.getBoolean(getString(R.string.extra_lang)))
			{
				// need to restart app after changing language
				getNavigatorApp().settings.applyNativeLanguage(PreferenceManager.getDefaultSharedPreferences(this));
				getNavigatorApp().restartApp();
				fragmentsManager.showScreen("MAP");
				fragmentsManager.showScreen("MENU");
				fragmentsManager.postRefresh();

				// Marked handled, but control still reaches the aOpeningFirst check below, which
				// shows the menu again only when it is not current.
				resultCache.hasResult = false;
			}
			else if (resultCache.resultData != null && resultCache.resultData.containsKey(getString(R.string.extra_color_theme)) && resultCache.resultData.getBoolean(getString(R.string.extra_color_theme)))
			{
				// A colour theme change restarts and breaks out at once, skipping the menu step.
				getNavigatorApp().restartApp();
				resultCache.hasResult = false;
				break;
			}

			// On the resume pass, a settings result shown over the map, or over no screen at all,
			// brings the menu back.
			if (aOpeningFirst)
			{
				String currentScreen = fragmentsManager.getCurrentScreen();
				if (currentScreen.equals("MAP") || currentScreen.isEmpty())
				{
					fragmentsManager.showScreen("MENU");
				}
			}

			break;
		}

		case 15:
		{
			// Request 15 comes from the location settings opened by dialog 20. Navigation starts
			// only on the pass with aOpeningFirst false, and only when the GPS provider is now
			// enabled.
			if (!aOpeningFirst && getNavigatorApp().gps.locationManager.isProviderEnabled("gps"))
			{
				setNavigation(true, true, false);
			}

			break;
		}

		// Request codes whose results carry an action string. A non-OK result or a bundle without
		// the action key breaks out, and the cache is then cleared at the end only when
		// aOpeningFirst is false.
		case 3:
		case 4:
		case 7:
		case 9:
		case 10:
		case 11:
		case 17:
		case 22:
		{
			if (resultCache.resultCode != RESULT_OK)
			{
				break;
			}

			if (resultCache.resultData == null || !resultCache.resultData.containsKey(getString(R.string.extra_action)))
			{
				break;
			}

			String action = resultCache.resultData.getString(getString(R.string.extra_action));

			// A null action returns at once, so the cache is never cleared for this result.
			if (action == null)
			{
				return;
			}

			// The first switch decides screen changes only. The display actions fall through into
			// navigate: on the resume pass they show the map, post a refresh and return with the
			// cache kept for that refresh. On the other pass they update the map mode and go on to
			// the second switch.
			switch (action)
			{
			case "show_manoeuvre":
			case "show_link":
			case "show_all_on_map":
			case "set_as_waypoint":
			case "set_as_departure":
			case "set_as_destination":
			case "show_on_map":
			case "show_route":
				if (!aOpeningFirst)
				{
					updateMapMode();
				}
			case "navigate":
				if (aOpeningFirst)
				{
					fragmentsManager.showScreen("MAP");
					fragmentsManager.postRefresh();
					return;
				}
				break;
			case "move_map":
				// Shows the map and posts a refresh. The cache is cleared only on the pass with
				// aOpeningFirst false; on a resume the result is kept for the refresh.
				fragmentsManager.showScreen("MAP");
				// done once the map shows: the refresh acts on results again
				if (!aOpeningFirst)
					resultCache.hasResult = false;
				fragmentsManager.postRefresh();
				return;
			case "action_set_view_rectangle":
				// Acts only on the resume pass and only with a rectangle extra. Every path of this
				// case returns, so it never reaches the second switch and never clears the cache
				// itself.
				if (aOpeningFirst && resultCache.resultData.containsKey(getString(R.string.extra_rect)))
				{
					fragmentsManager.showScreen("MAP");
					fragmentsManager.postRefresh();

					if (getMapView() != null)
					{
						Rect rect = (Rect) resultCache.resultData.get(getString(R.string.extra_rect));

						// Default distance, kept when the rectangle is missing or small.
						int zoomDistance = 1000;

						IMapView v = getMapView();
						if (v != null && rect != null)
						{
							// rectangle corners converted from map units to meters
							double leftX = rect.left * 4.84813681109536e-09 * 6.380935276E06;
							// Only the x values are also multiplied by the cosine of the scaled
							// centre y. So horizontal spans shrink as the centre moves away from y
							// = 0, while vertical spans get only the uniform scaling.
							int left = (int) (Math.cos(rect.centerY() * 4.84813681109536e-09) * leftX);
							int top = (int) (rect.top * 4.84813681109536e-09 * 6.380935276E06);
							double rightX = rect.right * 4.84813681109536e-09 * 6.380935276E06;
							int right = (int) (Math.cos(rect.centerY() * 4.84813681109536e-09) * rightX);
							int bottom = (int) (rect.bottom * 4.84813681109536e-09 * 6.380935276E06);

							int mapWidth = getMapView().getMapWidth();
							int mapHeight = getMapView().getMapHeight();
							int distance;
							if (mapWidth > 0 && mapHeight > 0)
							{
								// The larger span times 1500, divided by the shorter map side,
								// gives the view distance. For example, spans of 3000 by 2000 on a
								// 1080 by 1920 map give 3000 * 1500 / 1080 = 4166. The product is
								// int, so a span must stay below 1,431,656 for it not to wrap.
								// Zero map sizes use 1000.
								distance = Math.max(right - left, bottom - top) * 1500 / Math.min(mapWidth, mapHeight);
							}
							else
							{
								distance = 1000;
							}

							// Results under 1000 keep the default of 1000, so small rectangles are
							// not zoomed in closer than that.
							if (distance >= 1000)
							{
								zoomDistance = distance;
							}
						}

						updateMapMode();

						if (rect != null)
						{
							// Rectangle y is passed as latitude and x as longitude, matching
							// moveTo(lat, lon, zoom) used further down.
							getMapView().moveTo(rect.centerY(), rect.centerX(), zoomDistance);
						}
						return;
					}
				}
				return;
			default:
				break;
			}

			// Second stage: read coordinates, zoom and elevation from the result bundle.
			String emptyText = "";
			double elevation = 0.0;
			int lat;
			int lon;

			if (resultCache.resultData.containsKey(getString(R.string.extra_lat)) && resultCache.resultData.containsKey(getString(R.string.extra_lon)))
			{
				lat = resultCache.resultData.getInt(getString(R.string.extra_lat));
				lon = resultCache.resultData.getInt(getString(R.string.extra_lon));

				// A missing zoom, or one of -1 or below, falls back to 1999.
				int zoom = (resultCache.resultData.containsKey(getString(R.string.extra_zoom)) && resultCache.resultData.getInt(getString(R.string.extra_zoom)) > -1) ? resultCache.resultData.getInt(getString(R.string.extra_zoom)) : 1999;

				if (resultCache.resultData.containsKey(getString(R.string.extra_elevation)))
				{
					elevation = resultCache.resultData.getDouble(getString(R.string.extra_elevation));
				}

				// navigate, simulate and add_to_myplaces only use the coordinates. Every other
				// action moves the map and needs a map view; without one the method logs and
				// returns with the cache kept.
				if (!action.equals("navigate") && !action.equals("simulate") && !action.equals("add_to_myplaces"))
				{
					if (getMapView() == null)
					{
						LogCore.instance.error("MapActivity.onPostActivityResult: mapview() not inicialised");
						return;
					}

					if (resultCache.resultData.containsKey(getString(R.string.extra_show_marker)))
					{
						// The marker text is the description extra, or empty when it is absent.
						String objectName = resultCache.resultData.containsKey(getString(R.string.extra_marker_description)) ? resultCache.resultData.getString(getString(R.string.extra_marker_description)) : "";

						getNavigatorApp().map.addMarker(lat, lon, objectName);
					}

					// The three lists run in parallel. The loop counts over the longitude list, so
					// the latitude and name lists need at least as many entries.
					if (resultCache.resultData.containsKey(getString(R.string.extra_lon_list)) && resultCache.resultData.containsKey(getString(R.string.extra_lat_list)))
					{
						ArrayList<Integer> lonArray = resultCache.resultData.getIntegerArrayList(getString(R.string.extra_lon_list));
						ArrayList<Integer> latArray = resultCache.resultData.getIntegerArrayList(getString(R.string.extra_lat_list));
						ArrayList<String> nameArray = resultCache.resultData.getStringArrayList(getString(R.string.extra_name_list));
						if (latArray != null && lonArray != null && nameArray != null)
						{
							for (int i = 0; i < lonArray.size(); i++)
							{
								getNavigatorApp().map.addMarker(latArray.get(i), lonArray.get(i), nameArray.get(i));
							}
						}
					}

					// Moves the map to the point at the zoom chosen above, then redraws it.
					getMapView().moveTo(lat, lon, zoom);
					getMapView().invalidateMap();
				}
			}
			else
			{
				// -1 marks missing coordinates. The navigate branch checks for it before adding a
				// destination.
				lon = -1;
				lat = -1;
			}

			String description;
			// Only the route-point, navigate, simulate and My Places actions take the name extra
			// as their description. Every other action, and a missing name, gives an empty string.
			if ((!action.equals("set_as_departure") && !action.equals("set_as_destination") && !action.equals("navigate") && !action.equals("simulate") && !action.equals("set_as_waypoint") && !action.equals("add_to_myplaces")) || !resultCache.resultData.containsKey(getString(R.string.extra_name)))
			{
				description = "";
			}
			else
			{
				description = resultCache.resultData.getString(getString(R.string.extra_name));
			}

			// Second switch: carries out the action with the values read above.
			switch (action)
			{
			case "show_manoeuvre":
			{
				if (resultCache.resultData.containsKey(getString(R.string.extra_manoeuvre_data)))
				{
					int[] manoeuvre = resultCache.resultData.getIntArray(getString(R.string.extra_manoeuvre_data));
					String info = resultCache.resultData.containsKey(getString(R.string.extra_manoeuvre_info)) ? resultCache.resultData.getString(getString(R.string.extra_manoeuvre_info)) : emptyText;
					// Needs at least three ints. Shorter data is silently ignored; a missing key
					// is logged.
					if (manoeuvre != null && manoeuvre.length >= 3)
					{
						getNavigatorApp().routing.showManoeuvre(info, manoeuvre[0], manoeuvre[1], manoeuvre[2]);
					}
					break;
				}

				LogCore.instance.error("MapActivity.onPostActivityResult SHOWMANOEUVRE missing manoeuvre data");
				break;
			}

			case "show_link":
			{
				if (resultCache.resultData.containsKey(getString(R.string.extra_link_data)))
				{
					int[] linkData = resultCache.resultData.getIntArray(getString(R.string.extra_link_data));
					RtgNav nav = RtgNav.getInstance();
					// Builds the link from the int data starting at offset 0 and shows it through
					// the routing engine.
					nav.showLink(RtgNav.createLink(linkData, 0), false);
					break;
				}

				LogCore.instance.error("MapActivity.onPostActivityResult SHOWLINK missing link data");
				break;
			}

			case "add_to_myplaces":
			{
				// Note the argument order: launchAddFavourite takes lon before lat, while
				// addRoutePoint takes lat first.
				MyPlacesActivity.launchAddFavourite(this, description, lon, lat, elevation);
				resultCache.hasResult = false;
				break;
			}

			case "set_as_waypoint":
			{
				// Unlike applyIntentData, any return of 0 or below shows dialog 30, and it does so
				// regardless of where the result came from.
				if (RtgNav.getInstance().addRoutePoint(3, lat, description, false, lon, -1) <= 0)
				{
					showDialog(30);
				}
				break;
			}

			case "show_nearest_poi_panel":
			{
				if (resultCache.resultData.containsKey(getString(R.string.extra_poi_category)) && resultCache.resultData.containsKey(getString(R.string.extra_poi_category_icon)) && resultCache.resultData.containsKey(getString(R.string.extra_poi_category_name)))
				{
					String category = resultCache.resultData.getString(getString(R.string.extra_poi_category));
					String icon = resultCache.resultData.getString(getString(R.string.extra_poi_category_icon));
					String catName = resultCache.resultData.getString(getString(R.string.extra_poi_category_name));

					// The category must be exactly two parts joined by '/'; for example
					// 'food/cafe' gives group 'food' and category 'cafe'. Any other count breaks
					// out before the settings change or the cache is cleared here.
					String[] cats = category.split("/");
					if (cats.length != 2)
					{
						break;
					}

					((MapFragment) fragmentsManager.findFragment("MAP")).nearestPoiView.saveNearestPoiSettings(cats[0], cats[1], icon, catName);

					// Enables the nearest-POI panel on the view and also writes the setting to
					// preferences.
					NearestPOIAlongRouteView poiView = ((MapFragment) fragmentsManager.findFragment("MAP")).nearestPoiView;
					poiView.nearestPoiEnabled = Boolean.TRUE;
					poiView.prefs.edit().putBoolean(poiView.getContext().getString(R.string.cfg_nearest_poi), true).apply();

					resultCache.hasResult = false;
				}
				break;
			}

			case "set_as_departure":
			{
				if (RtgNav.getInstance().addRoutePoint(2, lat, description, false, lon, -1) <= 0)
				{
					showDialog(30);
				}
				break;
			}

			case "set_as_destination":
			{
				if (RtgNav.getInstance().addRoutePoint(1, lat, description, false, lon, -1) <= 0)
				{
					showDialog(30);
				}
				break;
			}

			case "simulate":
			{
				// The no-waypoint-check extra, which ResultCreator adds for navigate and
				// show_on_map with a marker, switches the simulation to the check type without
				// waypoint dialogs.
				boolean showDialogs = !resultCache.resultData.containsKey(getString(R.string.extra_no_waypoint_check));
				if (!SimulateRoute.getInstance().isRunning())
				{
					setSimulation(true, showDialogs);
				}
				resultCache.hasResult = false;
				break;
			}

			case "show_route":
			{
				updateMapMode();
				// Asks the routing engine to show the route on its next update.
				getNavigatorApp().routing.showRouteRequested = true;
				break;
			}

			case "navigate":
			{
				// A destination is added first only when the coordinates are present and the name
				// is non-empty. Navigation is started either way.
				if (lat != -1 && lon != -1 && description != null && description.length() > 0 && RtgNav.getInstance().addRoutePoint(1, lat, description, false, lon, -1) <= 0)
				{
					showDialog(30);
				}

				setNavigation(true, !resultCache.resultData.containsKey(getString(R.string.extra_no_waypoint_check)), false);
				break;
			}

			default:
				break;
			}

			break;
		}

		default:
			break;
		}

		// The pass with aOpeningFirst false always consumes the result. The resume pass consumes
		// it only in the branches that clear hasResult themselves.
		if (!aOpeningFirst)
		{
			resultCache.hasResult = false;
		}
	}

	/** Run actions for upgrade/buy notification intents. */
	public final void handleUpgradeIntent(Intent aIntent)
	{
		if (aIntent == null)
		{
			// A null argument falls back to the activity's own intent.
			aIntent = getIntent();
		}

		if (aIntent != null)
		{
			int upgradeUpdate = aIntent.getIntExtra(getString(R.string.extra_upgrade_update), 0);
			// Extra value 2 opens the downloader and 1 the buy screen; other values, including the
			// default 0, do nothing. setIntent(null) after either stops a later resume from acting
			// on it again.
			if (upgradeUpdate == 2)
			{
				startMapManager("DOWNLOAD", null);

				setIntent(null);
			}
			else if (upgradeUpdate == 1)
			{
				startMapManager("BUY", null);

				setIntent(null);
			}
		}
	}

	/** Processes intent and returns true if intent was processed. */
	public final boolean handleIntentData(Intent aIntent)
	{
		// Returns true for any intent with data, whether or not one of the parsers accepts it.
		if (aIntent != null && aIntent.getData() != null)
		{
			final String scheme = aIntent.getScheme();
			// geo, http, https and the app's own scheme go to IntentParser, which answers through
			// onIntentDataPack. Any other data is parsed as a file.
			if (scheme != null && ( scheme.equals("geo") || scheme.equals("http") || scheme.equals("https") || scheme.equals("altevo.navigator") ) )
			{
				IntentParser.parse(aIntent, getNavigatorApp().hasInternet(), false, this);
			}
			else if (getNavigatorApp().pendingKeys.add(aIntent.getData().toString()))
			{
				NavigatorApplication application = getNavigatorApp();
				FileIntentParser intentParser = new FileIntentParser();
				intentParser.activity = this;
				intentParser.app = application;
				intentParser.parse(aIntent);
			}

			return true;
		}

		return false;
	}

	@Override
	public final void onIntentDataPack(final IntentParser.IntentDataPack aIntentDataPack)
	{
		// An empty or missing pack does nothing.
		if (aIntentDataPack == null || aIntentDataPack.items.isEmpty())
		{
			return;
		}

		final boolean stop = aIntentDataPack.navigateAction.equals(IntentParser.IntentDataPack.NavigateAction.STOP_NAVIGATION);
		boolean designated = true;

		// STOP_NAVIGATION acts only while navigating. Under Android Auto the car session stops it;
		// otherwise setNavigation stops it on the UI thread. When not navigating, the pack
		// continues to the handling below.
		if (stop && NavigationStatus.isNavigating(true))
		{
			if (getNavigatorApp().androidAutoRunning)
			{
				final NavigatorSession session = NavigatorSession.instance;
				NavigatorSession.log.debug("stopNavigationImmediately");
				session.schedule(0, () -> session.stopNavigation());
				return;
			}

			runOnUiThread(() -> setNavigation(false, true, false));
			return;
		}

		final boolean force = aIntentDataPack.action.equals(IntentParser.IntentDataPack.Action.FORCE);
		// Navigation may start on its own when the action is OPTIONAL or the pack asks for
		// START_NAVIGATION.
		final boolean startNavigation = aIntentDataPack.action.equals(IntentParser.IntentDataPack.Action.OPTIONAL) || aIntentDataPack.navigateAction.equals(IntentParser.IntentDataPack.NavigateAction.START_NAVIGATION);

		// Without FORCE, the pack is applied directly only when it may start navigation and none
		// is running. Otherwise the user is asked, or under Android Auto shown a toast asking for
		// action force or optional.
		if (!force && (!startNavigation || NavigationStatus.isNavigating(true)))
		{
			if (getNavigatorApp().androidAutoRunning)
			{
				Session session = NavigatorSession.instance;
				if (session != null)
				{
					CarToast.makeText(session.getCarContext(), "Please action=force|optional", CarToast.LENGTH_SHORT).show();
				}
			}
			else if (aIntentDataPack.items != null && !aIntentDataPack.items.isEmpty())
			{
				// A single designated point becomes the destination right away, without a dialog,
				// and navigation is not started.
				if (aIntentDataPack.items.size() == 1 && aIntentDataPack.items.get(0).designated)
				{
					// single designated point can be processed immediately
					final IntentParser.IntentData intentData = aIntentDataPack.items.get(0);

					runOnUiThread(() -> getNavigatorApp().routing.addRoutePoint(1, intentData.lat, intentData.name, false, intentData.lon, -1));
					return;
				}

				// more choices, must ask
				ArrayList<String> items = new ArrayList<>();

				for (IntentParser.IntentData item : aIntentDataPack.items)
				{
					items.add(item.name);

					// designated stays true when every item is designated, or whenever a waypoint
					// tolerance is given. For example, three undesignated items with tolerance 50
					// still get the import summary instead of the choice list.
					if (!item.designated && aIntentDataPack.waypointTolerance == null)
					{
						designated = false;
					}
				}

				final AlertDialog.Builder builder = new AlertDialog.Builder(this);

				if (designated)
				{
					List<IntentParser.IntentData> wpt = aIntentDataPack.items.stream().filter(item -> item.type == IntentParser.IntentData.Type.WAYPOINT).toList();
					List<IntentParser.IntentData> fin = aIntentDataPack.items.stream().filter(item -> item.type == IntentParser.IntentData.Type.DESTINATION).toList();
					List<IntentParser.IntentData> sta = aIntentDataPack.items.stream().filter(item -> item.type == IntentParser.IntentData.Type.START).toList();

					builder.setTitle(getString(R.string.waypoints_caption));
					// The summary lists the start name, the waypoint count, the destination name
					// and the tolerance in metres, each only when present. Only the first start
					// and first destination are named.
					builder.setMessage(
						((sta.isEmpty()) ? "" : getString(R.string.map_toolbar_short_start) + ": " + sta.get(0).name + "\n") +
						((wpt.isEmpty()) ? "" : getString(R.string.gpx_waypoints) + " " + wpt.size() + "\n") +
						((fin.isEmpty()) ? "" : getString(R.string.map_toolbar_short_finish) + ": " + fin.get(0).name + "\n") +
						((aIntentDataPack.waypointTolerance == null) ? "" : getString(R.string.waypoint_tolerance) + ": " + aIntentDataPack.waypointTolerance.intValue() + " m"));

					// Importing applies the whole pack as route points and starts navigation
					// without waypoint dialogs.
					builder.setPositiveButton(R.string.gpx_import, (aDialog, aWhich) ->
					{
						applyIntentData(aIntentDataPack, false);
						setNavigation(true, false, false);
					});
					builder.setNegativeButton(android.R.string.cancel, (aDialog, aWhich) -> aDialog.dismiss());
					builder.create().show();
					return;
				}

				builder.setTitle(getString(R.string.choose_one_result));
				// Otherwise each item is listed by name. The tapped index maps directly into
				// items, and that item becomes the destination.
				builder.setItems(items.toArray(new String[0]), (aDialog, aWhich) ->
				{
					IntentParser.IntentData selected = aIntentDataPack.items.get(aWhich);
					getNavigatorApp().routing.addRoutePoint(1, selected.lat, selected.name, false, selected.lon, -1);
				});
				builder.create().show();
			}
		}
		else
		{
			// Route points are prepared here, and applyIntentData prepares them once more after
			// deciding on the reset.
			RtgNav.getInstance().prepareRoutePoints();

			// Under Android Auto applyIntentData is told the main activity is finished, so failed
			// points show no dialog. The car session then starts navigation instead of this
			// activity.
			applyIntentData(aIntentDataPack, getNavigatorApp().androidAutoRunning);

			if (getNavigatorApp().androidAutoRunning)
			{
				final NavigatorSession session = NavigatorSession.instance;
				session.schedule(0, () -> session.startNavigation());
				return;
			}

			runOnUiThread(() -> updateMapMode());
			setNavigation(true, false, false);
		}
	}

	/** Starts or stops navigation.
	 *
	 *  @param bStart Should start normal navigation?
	 *  @param showDialogs Check waypoints before start?
	 *  @param aNavigateAfterRoute Start navigation after route calculaton?
	 */
	public final void setNavigation(boolean bStart, boolean showDialogs, final boolean aNavigateAfterRoute)
	{
		// Fills in a missing routing reference from the singleton, so both branches below have an
		// engine to use.
		if (getNavigatorApp().routing == null)
		{
			getNavigatorApp().routing = RtgNav.getInstance();
		}

		if (bStart)
		{
			// Starting while navigation already runs only logs.
			if (NavigationStatus.isNavigating(true))
			{
				LogCore.instance.error("setNavigation: trying to start already running navigation");
				return;
			}

			// The start happens in the ActionChecker callback, not here. showDialogs selects
			// NAVIGATION, which includes the waypoint check, or NAVIGATION_NOWPT_CHECK.
			new ActionChecker(this, showDialogs ? ActionCheckerBase.CheckType.NAVIGATION : ActionCheckerBase.CheckType.NAVIGATION_NOWPT_CHECK, new ActionCheckerBase.OnResultListener()
			{
				@Override
				public void onResult()
				{
					getNavigatorApp().routing.startNavigation(aNavigateAfterRoute);
				}
			}).start();
			return;
		}

		// Stopping runs on a named background thread, so this returns at once and callers on the
		// UI thread are not blocked by the engine.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				RtgNav.getInstance().stopNavigation();
			}
		}, "MF MapActivity::setNavigation").start();
	}

	/** Starts or stops route simulation. */
	public final void setSimulation(boolean bStart, final boolean showDialogs)
	{
		if (bStart)
		{
			// Starting twice only logs. The start is left to the ActionChecker callback, with the
			// waypoint check chosen by showDialogs.
			if (SimulateRoute.getInstance().isRunning())
			{
				LogCore.instance.error("setSimulation: trying to start already running simulation");
				return;
			}

			new ActionChecker(this, ( showDialogs ? ActionCheckerBase.CheckType.SIMULATION : ActionCheckerBase.CheckType.SIMULATION_NOWPT_CHECK ), new ActionCheckerBase.OnResultListener()
			{
				@Override
				public void onResult()
				{
					SimulateRoute.getInstance().start();
				}
			}).start();
			return;
		}

		// Stopping a simulation that is not running only logs.
		if (!SimulateRoute.getInstance().isRunning())
		{
			LogCore.instance.error("setSimulation: trying to stop not running simulation");
			return;
		}

		SimulateRoute.getInstance().stop(this);
	}

	@Override
	public final void finish()
	{
		super.finish();
		// Zero animations turn off the transition when the activity closes.
		overridePendingTransition(0, 0);
	}

	/** Used to pass data to map activity. */
	public static class ResultCreator
	{
		/**
		 * All work happens in the constructor: it builds the result intent for aAction and
		 * delivers it. From a MapActivity the result goes straight into
		 * MapActivity.instance.onActivityResult with request code 3; from any other activity it
		 * becomes that activity's result, followed by finish.
		 */
		public ResultCreator(Activity aActivity, String aAction, int aLat, int aLon, int aZoom, double aElevation, String aDescription, int[] aManoeuvre, boolean aShowMarker)
		{
			String description = aDescription;

			switch (aAction)
			{
			case "add_to_myplaces":
			case "set_as_waypoint":
			case "set_as_departure":
			case "set_as_destination":
				// Route-point and My Places actions need a description. A null or empty one is
				// logged and replaced with the no-name text.
				if (aDescription != null && aDescription.length() != 0)
				{
					break;
				}

				LogCore.instance.error("MapActivity.ResultCreator missing result description");
				description = aActivity.getString(R.string.no_name);
				break;
			case "send_to_wmt":
				// Sends the point to another app and returns without building or delivering a
				// result.
				OtherMpfcApps.sendToWmt(aActivity, aLat, aLon, aDescription);
				return;
			default:
				break;
			}

			Intent Result = new Intent();
			Result.putExtra(aActivity.getString(R.string.extra_action), aAction);

			// Cases fall through. show_on_map continues into navigate and then into the coordinate
			// cases, so with aShowMarker it carries the marker, the no-waypoint-check flag and the
			// coordinates. navigate alone adds the flag only with aShowMarker.
			switch (aAction)
			{
			case "show_manoeuvre":
			{
				if (aManoeuvre == null)
				{
					// show_manoeuvre without data throws instead of delivering an empty result.
					throw new RuntimeException("MapActivity.ResultCreator missing manoeuvreData");
				}

				Result.putExtra(aActivity.getString(R.string.extra_manoeuvre_data), aManoeuvre);
				Result.putExtra(aActivity.getString(R.string.extra_manoeuvre_info), description);
				break;
			}

			case "show_on_map":
				if (aShowMarker)
				{
					// Only when both coordinates are -1 does the marker count as missing its
					// position.
					if (aLon == -1 && aLat == -1)
					{
						throw new RuntimeException("MapActivity.ResultCreator SHOWONMAP showMarker missing lat or lon");
					}

					if (description == null || description.length() == 0)
					{
						LogCore.instance.error("MapActivity.ResultCreator SHOWONMAP showMarker missing missing result description");
						description = aActivity.getString(R.string.no_name);
					}

					Result.putExtra(aActivity.getString(R.string.extra_show_marker), true);
					Result.putExtra(aActivity.getString(R.string.extra_marker_description), description);
				}

			case "navigate":
				if (aShowMarker)
				{
					Result.putExtra(aActivity.getString(R.string.extra_no_waypoint_check), true);
				}

			case "add_to_myplaces":
			case "set_as_waypoint":
			case "set_as_departure":
			case "set_as_destination":
			case "show_route":
			{
				// Coordinates are written only when neither is -1. Zoom -1 is omitted, and so is
				// an elevation of -1 or below; for example -0.5 is still written.
				if (aLon != -1 && aLat != -1)
				{
					Result.putExtra(aActivity.getString(R.string.extra_lon), aLon);
					Result.putExtra(aActivity.getString(R.string.extra_lat), aLat);
				}

				if (aZoom != -1)
				{
					Result.putExtra(aActivity.getString(R.string.extra_zoom), aZoom);
				}

				if (aElevation > -1.0)
				{
					Result.putExtra(aActivity.getString(R.string.extra_elevation), aElevation);
				}

				// The name is always written, even when empty or null.
				Result.putExtra(aActivity.getString(R.string.extra_name), description);
				break;
			}

			default:
				break;
			}

			if (aActivity instanceof MapActivity)
			{
				// Request code 3 makes onActivityResult store the result, show the map and post a
				// refresh that acts on it.
				MapActivity.instance.onActivityResult(3, RESULT_OK, Result);
				return;
			}

			aActivity.setResult(RESULT_OK, Result);
			aActivity.finish();
		}
	}

	public final void registerListeners(boolean bStart)
	{
		// true is called from onResume and the start-up path, and false from onPause. Each source
		// is touched only when the application currently has it.
		if (bStart)
		{
			if (getNavigatorApp().routing != null)
			{
				getNavigatorApp().routing.pointAddedListener = this;
				getNavigatorApp().routing.addNavigationListener(this);
			}
			if (getNavigatorApp().gps != null)
			{
				GPS2 gps = getNavigatorApp().gps;
				// GPS status listeners are added under the GPS listeners lock. Removal goes
				// through removeStatusListener instead.
				synchronized (gps.listenersLock)
				{
					gps.statusListeners.add(this);
				}
			}
			if (getNavigatorApp().tcpServer != null)
			{
				// The command handler listener depends on the TCP server being present. It is set
				// under the handler's monitor, the same monitor used when reading pendingMessage.
				CmdHandler handler = getNavigatorApp().cmdHandler;
				synchronized (handler)
				{
					handler.msgListener = this;
				}
			}
			Compass mCompass = compass;
			if (mCompass != null)
			{
				// The compass is registered at UI rate for each sensor it has. Absent sensors are
				// skipped, and the same three are unregistered in the false branch.
				SensorManager sensorManager = mCompass.sensorManager;
				Sensor accelerometer = mCompass.accelerometer;
				if (accelerometer != null)
				{
					sensorManager.registerListener(mCompass, accelerometer, SensorManager.SENSOR_DELAY_UI);
				}
				Sensor magnetometer = mCompass.magnetometer;
				if (magnetometer != null)
				{
					sensorManager.registerListener(mCompass, magnetometer, SensorManager.SENSOR_DELAY_UI);
				}
				Sensor rotationSensor = mCompass.rotationSensor;
				if (rotationSensor != null)
				{
					sensorManager.registerListener(mCompass, rotationSensor, SensorManager.SENSOR_DELAY_UI);
				}
			}
		}
		else
		{
			if (getNavigatorApp().routing != null)
			{
				getNavigatorApp().routing.pointAddedListener = null;
				getNavigatorApp().routing.removeNavigationListener(this);
			}
			if (getNavigatorApp().gps != null)
			{
				getNavigatorApp().gps.removeStatusListener(this);
			}
			if (getNavigatorApp().tcpServer != null)
			{
				CmdHandler handler = getNavigatorApp().cmdHandler;
				synchronized (handler)
				{
					handler.msgListener = null;
				}
			}
			Compass mCompass = compass;
			if (mCompass != null)
			{
				SensorManager sensorManager = mCompass.sensorManager;
				Sensor accelerometer = mCompass.accelerometer;
				if (accelerometer != null)
				{
					sensorManager.unregisterListener(mCompass, accelerometer);
				}
				Sensor magnetometer = mCompass.magnetometer;
				if (magnetometer != null)
				{
					sensorManager.unregisterListener(mCompass, magnetometer);
				}
				Sensor rotationSensor = mCompass.rotationSensor;
				if (rotationSensor != null)
				{
					sensorManager.unregisterListener(mCompass, rotationSensor);
				}
			}
		}
	}

	/** Convenience method. */
	public final void showDialogOnUi(final int aDialogId)
	{
		// Posts showDialog to the UI thread, so background callbacks such as onInitMessage can use
		// it.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				showDialog(aDialogId);
			}
		});
	}

	/** Removes map and menu screens and quits the application. */
	public final void restartApp()
	{
		// Shows dialog 69 first, then removes the map and menu fragments, posting a refresh only
		// when a removal happened, and finally quits the application.
		showProgressDialog(69);

		if (fragmentsManager.removeFragment("MAP", false))
		{
			fragmentsManager.postRefresh();
		}

		if (fragmentsManager.removeFragment("MENU", false))
		{
			fragmentsManager.postRefresh();
		}

		getNavigatorApp().quitApp(true);
	}

	/** Shows the premium features screen. */
	public final void showPremiumFeatures(String aPremiumFeatureId)
	{
		final String[] premiumFeatureIds;
		// A null or empty id gives an empty list, so all premium features are shown without a
		// preselection.
		if (aPremiumFeatureId != null && !aPremiumFeatureId.isEmpty())
		{
			premiumFeatureIds = new String[] {aPremiumFeatureId};
		}
		else
		{
			premiumFeatureIds = new String[0];
		}

		runOnUiThread(() -> Flavors.showPremiumFeatures(MapActivity.this, premiumFeatureIds));
	}

	/** Launch {@link MapManagerActivity}.
	 *
	 *  @param aStartMode Map manager mode.
	 *  @param aContext Extra, can be null.
	 */
	public final void startMapManager(final String aStartMode, final String aContext)
	{
		// BUY opens MapManagerActivity directly. Every other mode first runs the DOWNLOADER
		// ActionChecker, whose callback opens it. Both use request code 8. A non-empty aContext is
		// added as a boolean extra named by its own value and set to true.
		if (aStartMode.equals("BUY"))
		{
			Intent intent = new Intent(this, MapManagerActivity.class);
			intent.putExtra(getString(R.string.extra_mode), aStartMode);

			if (aContext != null && !aContext.isEmpty())
			{
				intent.putExtra(aContext, true);
			}

			startActivityForResult(intent, 8);
			return;
		}

		ActionCheckerBase.OnResultListener task = new ActionCheckerBase.OnResultListener()
		{
			@Override
			public void onResult()
			{
				Intent intent = new Intent(MapActivity.this, MapManagerActivity.class);
				intent.putExtra(getString(R.string.extra_mode), aStartMode);

				if (aContext != null && !aContext.isEmpty())
				{
					intent.putExtra(aContext, true);
				}

				startActivityForResult(intent, 8);
			}
		};

		new ActionChecker(this, ActionCheckerBase.CheckType.DOWNLOADER, task).start();
	}

	/** Shows a dialog on the UI thread. */
	public final void showProgressDialog(final Integer aDialogId)
	{
		// The Integer is unboxed for showDialog, so a null id throws inside the posted task.
		runOnUiThread(() -> showDialog(aDialogId));
	}

	/** Shows map or menu screen, optionally centered to position from the intent. */
	public final void showStartScreen()
	{
		Integer zero = 0;
		final String screen;
		// The map is chosen when the intent asks for it, or when the screen saved by the last
		// onPause was the map. Otherwise the menu is shown.
		if (!(Boolean) IntentParser.getExtra(this, getString(R.string.extra_show_map), Boolean.FALSE) && !getNavigatorApp().pendingText.equals("MAP"))
		{
			screen = "MENU";
		}
		else
		{
			screen = "MAP";
		}

		if (screen.equals("MAP"))
		{
			int lat = (Integer) IntentParser.getExtra(this, getString(R.string.extra_lat), zero);
			int lon = (Integer) IntentParser.getExtra(this, getString(R.string.extra_lon), zero);
			int zoom = (Integer) IntentParser.getExtra(this, getString(R.string.extra_zoom), zero);

			// A position from the intent is applied only when both lat and lon are non-zero, so a
			// point lying on a zero coordinate is ignored. A zero zoom keeps the cached zoom.
			if (lat != 0 && lon != 0)
			{
				if (zoom != 0)
				{
					MapViewCache.set(lat, lon, zoom);
				}
				else
				{
					MapViewCache.set(lat, lon, MapViewCache.zoom);
				}
			}
		}

		fragmentsManager.showScreen(screen);
		fragmentsManager.postRefresh();
	}

	@Override
	public final void onActivityResult(int aRequestCode, int aResultCode, Intent aData)
	{
		super.onActivityResult(aRequestCode, aResultCode, aData);

		switch (aRequestCode)
		{
		case 3:
		{
			// Request 3 is stored for handlePostActivityResult. Showing the map here means the map
			// screen's refresh can act on it.
			resultCache.storeResult(aRequestCode, aResultCode, aData != null ? aData.getExtras() : null);
			fragmentsManager.showScreen("MAP");
			// the refresh of the map screen acts on it (a result from the menu's own search
			// fragment brings no resume that would)
			fragmentsManager.postRefresh();
			return;
		}

		case 6:
		{
			// Settings may change what the options menu shows, so it is rebuilt before anything
			// else.
			invalidateOptionsMenu();

			if (aResultCode == RESULT_OK)
			{
				Bundle extras = aData == null ? null : aData.getExtras();

				if (extras != null)
				{
					if (extras.containsKey(getString(R.string.extra_download_key)) && extras.getBoolean(getString(R.string.extra_download_key)))
					{
						NavigatorApplication.instance.checkKeyDefault();
					}

					// The options below are exclusive and checked in order. A renderer change wins
					// over a restart, which wins over a storage move, and so on.
					if (extras.containsKey(getString(R.string.extra_renderer_changed)) && extras.getBoolean(getString(R.string.extra_renderer_changed)))
					{
						showDialog(65);
					}
					else if (extras.containsKey(getString(R.string.extra_restart)) && extras.getBoolean(getString(R.string.extra_restart)))
					{
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								getNavigatorApp().restartApp();
							}
						}, "MF MapActivity::onActivityResult SETTINGS_ACTIVITY_REQUEST_CODE 1").start();

						// The map is set to centre mode right after starting the restart on a
						// background thread.
						MapModeManager.getInstance().setMode(MapModeManager.Mode.MODE_CENTER);
					}
					else if (extras.containsKey(getString(R.string.extra_changesd)))
					{
						final String directory = extras.getString(getString(R.string.extra_changesd));

						// Needed space is the installation's requirement plus 5 MB, and the free
						// bytes are divided by 1,048,576 to get MB. For example, 850 MB needed
						// against 2,147,483,648 free bytes (2048 MB) allows the move.
						long spaceNeeded = Installation.getRequiredSpaceMb(getNavigatorApp().getInstallation().dataDirectory) + 5L;
						long spaceAvailable = Installation.getFreeSpace(new File(directory)) / 1048576L;

						aData.removeExtra(getString(R.string.extra_changesd));

						if (spaceNeeded > spaceAvailable)
						{
							String text = getString(R.string.cant_move_app) + ". " + spaceAvailable + "MB " + getString(R.string.space_free) + " " + spaceNeeded + "MB " + getString(R.string.space_needed) + ".";
							CommonDlgs.createTextDialog(this, text).show();
						}
						else
						{
							// The move runs on a plain background thread, and its progress arrives
							// through onMessage cases 6 and 7.
							new Thread()
							{
								@Override
								public void run()
								{
									getNavigatorApp().moveInstallation(directory);
								}
							}.start();
						}
					}
					else if (extras.containsKey(getString(R.string.extra_download_speedcameras)) && extras.getBoolean(getString(R.string.extra_download_speedcameras)))
					{
						startMapManager("DOWNLOAD", getString(R.string.extra_download_speedcameras));
					}
					else if (extras.containsKey(getString(R.string.extra_download_sounds)) && extras.getBoolean(getString(R.string.extra_download_sounds)))
					{
						startMapManager("DOWNLOAD", getString(R.string.extra_download_sounds));
					}
					else if (extras.containsKey(getString(R.string.extra_reset_to_default)) && extras.getBoolean(getString(R.string.extra_reset_to_default)))
					{
						Toast.makeText(getNavigatorApp(), getString(R.string.text_reset_to_default_success), Toast.LENGTH_LONG).show();
					}
					else if (extras.containsKey(getString(R.string.extra_show_premium_features_screen)))
					{
						showPremiumFeatures(extras.getString(getString(R.string.extra_show_premium_features_screen)));
					}
				}
			}

			// Every settings result is stored as well, whatever branch ran above.
			resultCache.storeResult(aRequestCode, aResultCode, aData != null ? aData.getExtras() : null);
			return;
		}

		case 8:
		{
			if (aResultCode == RESULT_OK)
			{
				if (aData != null && aData.getExtras() != null)
				{
					// A no-data result only wakes the waiters. Other results that are neither
					// cancelled nor failed may restart the app or chain to the buy screen.
					// Cancelled or failed ones lead to the provider check.
					if (aData.getExtras().getBoolean(getString(R.string.extra_downloader_nodata), false))
					{
						getNavigatorApp().wakeWaiters();
					}
					else if (!aData.getExtras().getBoolean(getString(R.string.extra_downloader_nodata_cancelled), false) && !aData.getExtras().getBoolean(getString(R.string.extra_downloader_nodata_failed), false))
					{
						if (aData.getExtras().getBoolean(getString(R.string.extra_restart)))
						{
							new Thread()
							{
								@Override
								public void run()
								{
									getNavigatorApp().restartApp();
								}
							}.start();
						}
						else if (aData.getExtras().getBoolean(getString(R.string.extra_start_ashop)))
						{
							startMapManager("BUY", getString(R.string.extra_downloader_from_download_to_ashop));
						}
					}
					else
					{
						boolean hasOsm = Flavors.hasDataProvider(this, Flavors.DataProviders.OSM);
						boolean hasTt = Flavors.hasDataProvider(this, Flavors.DataProviders.TT);
						// Quits after a warning unless both the OSM and the TT data providers
						// exist. With both, the data selection screen is shown.
						if (!hasOsm || !hasTt)
						{
							CommonDlgs.createWarningDialog(this, R.string.warning_caption, R.string.text_no_map_data, 0, (aDialog, aWhich) -> getNavigatorApp().quitApp(true)).show();
							return;
						}

						fragmentsManager.showScreen("SELECT");
					}
				}
			}
			else if (getNavigatorApp().isDataMissing())
			{
				LogCore.instance.error("No data set!!!");
				return;
			}

			final boolean mapPurchased = aData != null && aData.getExtras() != null && aData.getExtras().containsKey(getString(R.string.extra_map_purchase)) && aData.getExtras().getBoolean(getString(R.string.extra_map_purchase));
			final boolean trafficPurchased = aData != null && aData.getExtras() != null && aData.getExtras().containsKey(getString(R.string.extra_traffic_purchase)) && aData.getExtras().getBoolean(getString(R.string.extra_traffic_purchase));

			// Leaving the buy flow without a map purchase while a buy was requested switches to
			// the OSM data set, rebuilds rendering, and sets the preference that shows the data
			// set option.
			if (!mapPurchased && getNavigatorApp().buyRequested)
			{
				PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(getString(R.string.cfg_show_dataset), true).apply();

				NavigatorApplication application = getNavigatorApp();
				if (application.buyRequested)
				{
					application.buyRequested = false;
					application.setDataSet("earth_osm");
					application.recreateRendering();
				}
			}
			else if (aData != null && aData.getExtras() != null && aData.getExtras().containsKey(getString(R.string.extra_downloader_from_download_to_ashop)) && aData.getExtras().getBoolean(getString(R.string.extra_downloader_from_download_to_ashop)))
			{
				startMapManager("DOWNLOAD", getString(R.string.extra_downloader_nodata));
				return;
			}

			if (mapPurchased || trafficPurchased)
			{
				BillingManager billingManager = NavigatorApplication.instance.getBillingHelper().billingManager;

				// A purchase resets the billing manager's current and previous service state to
				// CHECKING, with zero ids and no expiry, before asking it to refresh purchases.
				billingManager.serviceStatus = BillingManager.ServiceStatus.CHECKING;
				billingManager.activeMapSetId = 0;
				billingManager.activeMapSetExpired = false;
				billingManager.activeTrafficId = 0;
				billingManager.previousServiceStatus = BillingManager.ServiceStatus.CHECKING;
				billingManager.previousMapSetId = 0;
				billingManager.previousMapSetExpired = false;
				billingManager.previousTrafficId = 0;

				billingManager.refreshPurchases(this, true, true);
			}

			// get fresh data from traffic providers
			if (trafficPurchased)
			{
				Otis.refreshTraffic(this);
			}
			return;
		}

		case 10:
		{
			// A request to calculate a route shows the map, flags the calculation and returns
			// without caching the result.
			if (aData != null && aData.getExtras() != null && aData.getExtras().getBoolean(getString(R.string.extra_calculate_route), false))
			{
				updateMapMode();
				getNavigatorApp().routing.calculateRouteRequested = true;
				fragmentsManager.showScreen("MAP");
				fragmentsManager.postRefresh();
				return;
			}

			// Without the GPS flag, the result is cached for the action switch like other results.
			if (aData == null || aData.getExtras() == null || !aData.getExtras().getBoolean(getString(R.string.extra_gps), false))
			{
				resultCache.storeResult(aRequestCode, aResultCode, aData != null ? aData.getExtras() : null);
				return;
			}

			// prevent centering on gps
			if (getNavigatorApp().ioManager.nmeaPlayer.isPlaying())
			{
				MapModeManager.getInstance().setMode(MapModeManager.Mode.MODE_CENTER);
			}
			else
			{
				MapModeManager.getInstance().setMode(MapModeManager.Mode.MODE_CENTER_OFF);
			}

			fragmentsManager.showScreen("MAP");
			fragmentsManager.postRefresh();

			String extraName = getString(R.string.extra_name);

			// show gps track in map
			if (aResultCode == RESULT_OK && aData.getExtras().containsKey(extraName))
			{
				getNavigatorApp().ioManager.nmeaPlayer.trackName = aData.getExtras().getString(extraName);
				com.altevo.navigator.gps.io.Player.getReplayPositions(this, getNavigatorApp().ioManager.nmeaPlayer.trackName, false);
			}
			return;
		}

		case 18:
		{
			Installation installation = getNavigatorApp().getInstallation();

			// First-run setup is marked passed in the installation preferences and in memory, then
			// the waiting start-up is woken.
			installation.preferences.edit().putBoolean(getString(R.string.cfg_app_first_run_setup_passed), true).apply();
			installation.firstRunSetupStatus = Installation.FirstRunSetupStatus.COMPLETED;

			getNavigatorApp().wakeWaiters();
			return;
		}

		case 24:
		{
			Installation installation = getNavigatorApp().getInstallation();

			// Stores the What's New version now confirmed, so the page counts as seen for that
			// version.
			installation.preferences.edit().putString(getString(R.string.cfg_app_whats_new_page_confirmed_version), getString(R.string.whats_new_version)).apply();
			installation.whatsNewStatus = Installation.FirstRunSetupStatus.COMPLETED;

			getNavigatorApp().wakeWaiters();
			return;
		}

		case 27:
		case 39:
		case 30:
		case 35:
		{
			// These screens only need the waiting start-up to resume.
			getNavigatorApp().wakeWaiters();
			return;
		}

		case 31:
		{
			// Cancelling the pro maps purchase quits the app. During start-up the waiters are
			// woken; after start-up the app is prepared for a restart and restarted.
			if (aResultCode == RESULT_CANCELED)
			{
				NavigatorApplication.instance.quitApp(true);
				return;
			}

			NavigatorApplication application = NavigatorApplication.instance;
			if (!application.initialized)
			{
				getNavigatorApp().wakeWaiters();
				return;
			}

			application.prepareRestart();
			getNavigatorApp().restartApp();
			return;
		}

		case 34:
		case 38:
		{
			Installation installation = getNavigatorApp().getInstallation();

			// Both contact screens, optional (34) and required (38), mark the contact info as
			// acquired.
			installation.preferences.edit().putBoolean(getString(R.string.cfg_contact_info_acquired), true).apply();
			installation.contactInfoStatus = Installation.FirstRunSetupStatus.COMPLETED;

			getNavigatorApp().wakeWaiters();
			return;
		}

		case 36:
		case 37:
		{
			// Command message results need no handling.
			return;
		}

		default:
		{
			// Unlisted codes, such as route info (11), are cached for handlePostActivityResult.
			resultCache.storeResult(aRequestCode, aResultCode, aData != null ? aData.getExtras() : null);
			return;
		}
		}
	}

	@Override
	public final void onAttachFragment(Fragment fragment)
	{
		// Injects host listeners into the menu and data-selection fragments whenever they attach,
		// including after re-creation.
		if (fragment instanceof MenuFragment)
		{
			((MenuFragment) fragment).mapHost = new MenuActionListener(this);
		}
		else if (fragment instanceof MapDataSelectionFragment)
		{
			((MapDataSelectionFragment) fragment).listener = new DatasetSelectionListener(this);
		}

		super.onAttachFragment(fragment);
	}

	/** Close "dialogs" (map menu, manoeuvers, etc.) instead of exiting application. */
	@Override
	public final void onBackPressed()
	{
		// Back on the data selection screen quits the app.
		MapDataSelectionFragment dataSelectionFragment = (MapDataSelectionFragment) fragmentsManager.findFragment("SELECT");
		if (dataSelectionFragment != null && dataSelectionFragment.isVisible())
		{
			getNavigatorApp().quitApp(true);
			return;
		}

		// With a Map present, back steps through cancelling route choice, hiding a visible
		// toolbar, leaving the map for the menu, and finally the exit flow of the menu action.
		// Without a Map, back quits at once.
		if (Map.instance != null)
		{
			Map map = Map.getInstance();
			MapFragment mapFragment = (MapFragment) fragmentsManager.findFragment("MAP");
			if (map != null && map.mode == Map.Mode.CHOOSE_ROUTE)
			{
				RouteCalculator.cancel(this);
				return;
			}

			if (mapFragment != null)
			{
				View toolbar = mapFragment.toolbar;
				if (toolbar != null && toolbar.getVisibility() == View.VISIBLE)
				{
					mapFragment.toolbar.hide(false);
					return;
				}
			}

			MapFragmentsManager manager = fragmentsManager;
			FragmentActivity activity = manager.map_activity;
			if (activity != null)
			{
				Fragment f = activity.getSupportFragmentManager().findFragmentByTag("MAP");
				if (f != null && f.isVisible())
				{
					manager.showScreen("MENU");
					return;
				}
			}

			onMenuItemAction(R.id.menu_exit);
			return;
		}

		getNavigatorApp().quitApp(true);
	}

	/** Handling of first activity start. */
	@Override
	public final void onCreate(Bundle aSavedInstanceState)
	{
		// Without the native library, only a message dialog is shown, and its button finishes the
		// activity. super.onCreate gets null so no saved state is restored.
		if (!LibraryHelper.isLoaded())
		{
			super.onCreate(null);
			CommonDlgs.createMessageDialog(this, getString(R.string.warning_caption), "Navigator library FAILED to load", null, (aDialog, aWhich) -> finish(), null).show();
			return;
		}

		LogCore log = LogCore.instance;
		if (log != null)
		{
			log.info("MapActivity::onCreate started");
		}

		// When Android Auto runs, an intent with data is handed on and replaced by an empty one.
		// finish only requests closing, so the setup below still runs for this instance.
		if (getNavigatorApp().initialized && getNavigatorApp().androidAutoRunning)
		{
			if (log != null)
			{
				log.info("MapActivity::onCreate - ANDROID AUTO running, finishing activity");
			}

			Intent intent = getIntent();
			if (intent != null)
			{
				log.debug("MapActivity::onCreate - Incoming intent ready to process: " + intent.getDataString());

				if (handleIntentData(intent))
				{
					log.info("MapActivity::onCreate - Intent " + intent.getDataString() + " processed for Android Auto");

					Toast.makeText(navigatorApp, navigatorApp.getText(R.string.action_sent_to_android_auto), Toast.LENGTH_LONG).show();

					setIntent(new Intent());
				}
			}
			else
			{
				Toast.makeText(navigatorApp, navigatorApp.getText(R.string.warning_android_auto_running), Toast.LENGTH_LONG).show();
			}

			finish();
		}

		// The theme must be set before super.onCreate and setContentView for it to apply to this
		// activity.
		setTheme(MpfcActivity.getThemeStyle(this));

		super.onCreate(aSavedInstanceState);

		instance = this;

		if (!initialized)
		{
			initialized = true;
		}

		FragmentManager.enablePredictiveBack(true);

		// A manager from an earlier activity is kept. Its current screen is shown again so the new
		// activity starts where the old one was.
		MapFragmentsManager manager = fragmentsManager;
		if (manager == null)
		{
			MapFragmentsManager newManager = new MapFragmentsManager();
			newManager.map_activity = this;
			fragmentsManager = newManager;
		}
		else
		{
			final String currentScreenId = manager.getCurrentScreen();
			manager.map_activity = this;
			if (!currentScreenId.isEmpty())
			{
				manager.showScreen(currentScreenId);
			}
		}

		setContentView(R.layout.activity_map);

		progressText = (TextView) findViewById(R.id.progress_text);
		skipButton = (Button) findViewById(R.id.skip);
		skipButton.setVisibility(View.GONE);
		skipButton.setOnClickListener(aView -> getNavigatorApp().wakeWaiters());

		if (getNavigatorApp() == null)
		{
			if (log != null)
			{
				log.error("MapActivity::onCreate() - NO APPLICATION");
			}

			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			return;
		}

		NavigatorApplication application = getNavigatorApp();
		// appRunning false means the application object is present but not running, so its
		// onCreate is called again by hand.
		if (!application.appRunning)
		{
			if (log != null)
			{
				log.info("recreating broken navigator instance");
			}

			application.onCreate();
		}

		// notify NavigatorApplication, that this is the current handler
		getNavigatorApp().addInitHandler(this);
		getNavigatorApp().msgHandler = this;

		// Counts sessions in preferences, one per activity creation.
		int sessionNumber = getNavigatorApp().preferences.getInt(getString(R.string.cfg_session_number), 0) + 1;
		getNavigatorApp().preferences.edit().putInt(getString(R.string.cfg_session_number), sessionNumber).apply();

		compass = new Compass(this);

		// Initialisation starts when the application is neither initialised nor initialising, or
		// when Android Auto runs and initialisation is still in progress.
		if ((!getNavigatorApp().initialized && !getNavigatorApp().initializing) || (getNavigatorApp().androidAutoRunning && !getNavigatorApp().initialized && getNavigatorApp().initializing))
		{
			Intent intent = getIntent();
			if (intent != null && intent.hasExtra(getString(R.string.extra_upgrade_update)))
			{
				if (log != null)
				{
					log.info("MapActivity::onCreate - app not initialized; notification intent present");
				}

				// The notification intent is kept in a static so it is still there after start-up.
				// A data set named by the notification marks the selection as already made.
				notificationIntent = getIntent();
				String dataSet = null;
				Intent updateIntent = getIntent();
				if (updateIntent != null)
				{
					dataSet = updateIntent.getStringExtra(getString(R.string.extra_notification_dataset));
				}

				if (dataSet != null)
				{
					NavigatorApplication app = getNavigatorApp();
					app.dataSetSelected = true;
					app.notificationDataSet = dataSet;
				}
			}
			else if (log != null)
			{
				log.info("MapActivity::onCreate - app not initialized; no notification intent");
			}

			if (log != null)
			{
				log.info("MapActivity::onCreate - starting app init");
			}

			getNavigatorApp().startInitIfReady();
		}
		else
		{
			Intent intent = getIntent();
			if (intent != null && intent.hasExtra(getString(R.string.extra_upgrade_update)))
			{
				if (log != null)
				{
					log.info("MapActivity::onCreate - app initialized; notification intent present");
				}

				// Already initialised: the start screen is shown and the upgrade action runs at
				// once.
				showStartScreen();
				handleUpgradeIntent(getIntent());
			}
			else
			{
				if (log != null)
				{
					log.info("MapActivity::onCreate - app initialized; no notification intent");
				}

				// Initialised without a notification: the start screen waits while initialising,
				// or, under Android Auto, until the car session is ready.
				if (!getNavigatorApp().initializing && (!getNavigatorApp().androidAutoRunning || getNavigatorApp().autoSessionReady))
				{
					showStartScreen();
				}
			}
		}

		if (Build.VERSION.SDK_INT >= 26 && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE))
		{
			// Aspect ratio 2:1 in landscape and 1:2 in portrait, fixed when the activity is
			// created.
			pipParams = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? new PictureInPictureParams.Builder().setAspectRatio(new Rational(200, 100))
				: new PictureInPictureParams.Builder().setAspectRatio(new Rational(100, 200))).build();
		}

		if (log != null)
		{
			log.info("MapActivity::onCreate - loading persistent settings");
		}

		// The colour scheme and scales are applied only after start-up, following the current
		// night mode.
		if (Core.isThemingEnabled() && getNavigatorApp().initialized)
		{
			getNavigatorApp().settings.applyColorScheme(PreferenceManager.getDefaultSharedPreferences(this), MpfcActivity.isNightUiMode());
			getNavigatorApp().applyScales();
		}

		if (log != null)
		{
			log.info("MapActivity::onCreate - finished");
		}
	}

	@Override
	public final Dialog onCreateDialog(int aCode)
	{
		// Maps each managed dialog id to a dialog. Ids that only start an activity or switch the
		// screen return null after doing so.
		Dialog dialog;

		switch (aCode)
		{
			case 4:
			{
				dialog = CommonDlgs.createQuestionDialog(this, 0, R.string.nodata, 0, 0, -1, (aDialog, aWhich) -> getNavigatorApp().quitApp(true));
				break;
			}

			case 5:
			{
				dialog = CommonDlgs.createQuestionDialog(this, 0, R.string.nodata, R.string.continue_as_free, R.string.menu_map_manager_download, 0, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface aDialog, int aWhich)
					{
						// The positive button continues in free mode by waking the waiters. Any
						// other button opens the downloader.
						if (aWhich == DialogInterface.BUTTON_POSITIVE)
						{
							getNavigatorApp().wakeWaiters();
						}
						else
						{
							startMapManager("DOWNLOAD", null);
						}
					}
				});
				break;
			}

			case 7:
			{
				dialog = CommonDlgs.createInfoDialog(this, 0, R.string.nmea_finish, 0, null);
				break;
			}

			case 9:
			{
				LinkParamsEditor editor = new LinkParamsEditor(this, 0);
				editor.activity = null;
				editor.rtgNav = RtgNav.getInstance();
				editor.activity = this;

				dialog = editor;
				break;
			}

			case 11:
			{
				// Finds the most expensive donation the user already owns, by priceMicros. For
				// example, two owned donations at 990,000 and 4,990,000 micros leave the second
				// one's title. Owning any donation removes the donation suggestion.
				BillingHelper billingHelper = NavigatorApplication.instance.getBillingHelper();
				boolean playVersion = Core.isGooglePlayVersion();
				String donationTitle = null;
				boolean shouldSuggestDonation;

				if (billingHelper.isAvailable() && playVersion)
				{
					BillingManager billingManager = billingHelper.billingManager;
					if (billingManager.getBillingStatus() == BillingManager.BillingStatus.INITIALIZED)
					{
						List<PurchasedItem> purchases = billingManager.purchases;
						if (purchases != null)
						{
							long highestPrice = 0L;
							for (PurchasedItem purchase : purchases)
							{
								if (Arrays.asList(BillingManager.DONATION_SKUS).contains(purchase.sku))
								{
									PurchasableItem item = billingManager.getPurchasableItem(purchase.sku);
									if (item != null && item.priceMicros > highestPrice)
									{
										donationTitle = item.title;
										highestPrice = item.priceMicros;
									}
								}
							}
						}
					}

					shouldSuggestDonation = donationTitle == null && Flavors.getBooleanConfig(this, "donate", true);
				}
				else
				{
					shouldSuggestDonation = false;
				}

				// No Ads is offered when billing works and it is not owned yet.
				final boolean offerNoAds = billingHelper.isAvailable() && !billingHelper.isNoAdsOwned(this);

				int askWhichResId = -1;
				// Free builds get a third button, No Ads first and otherwise a donation. Pro
				// builds, or when neither applies, get -1 and no third button.
				if (!isPro)
				{
					if (offerNoAds)
					{
						askWhichResId = R.string.premiumNameNoAds;
					}
					else if (shouldSuggestDonation)
					{
						askWhichResId = R.string.erate_donate;
					}
				}

				dialog = CommonDlgs.createQuestionDialog(this, 0, R.string.app_exit_question, 0, 0, askWhichResId, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface aDialog, int aWhich)
					{
						if (aWhich == DialogInterface.BUTTON_POSITIVE)
						{
							getNavigatorApp().quitApp(true);
						}
						else if (aWhich == DialogInterface.BUTTON_NEUTRAL)
						{
							// The third button opens the premium offer (53) or the donation dialog
							// (47), matching the label chosen above.
							showDialog(offerNoAds ? 53 : 47);
						}
					}
				});
				break;
			}

			case 18:
			{
				dialog = CommonDlgs.createQuestionDialog(this, 0, R.string.nosounds, 0, 0, -1, (aDialog, aWhich) -> startMapManager("DOWNLOAD", getString(R.string.extra_download_sounds)));
				break;
			}

			case 19:
			{
				dialog = CommonDlgs.createQuestionDialog(this, 0, R.string.nosdcard, R.string.try_again, R.string.another_storage, -1, (aDialog, aWhich) -> getNavigatorApp().wakeWaiters());
				break;
			}

			case 20:
			{
				// The location settings screen returns with request 15, which can start navigation
				// once GPS is enabled.
				dialog = CommonDlgs.createQuestionDialog(this, 0, R.string.enable_provider, R.string.open_settings, 0, -1, (aDialog, aWhich) -> startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 15));
				break;
			}

			case 21:
			{
				dialog = CommonDlgs.createInfoDialog(this, 0, R.string.noposition, 0, null);
				break;
			}

			case 22:
			{
				OSMWarningDlg osmWarningDlg = new OSMWarningDlg(this, 0);
				// Accepting the OSM warning switches to the OSM data set and lets start-up
				// continue.
				osmWarningDlg.onOkListener = (aDialog, aWhich) ->
				{
					getNavigatorApp().setDataSet("earth_osm");
					getNavigatorApp().wakeWaiters();
				};

				dialog = osmWarningDlg;
				break;
			}

			case 23:
			{
				dialog = CommonDlgs.createQuestionDialog(this, 0, R.string.bad_license, 0, R.string.menu_exit, -1, (aDialog, aWhich) -> getNavigatorApp().quitApp(true));
				break;
			}

			case 24:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getString(R.string.extracting_basedata));
				progressDialog.setCancelable(false);

				dialog = progressDialog;
				break;
			}

			case 27:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getString(R.string.restart_engines));
				progressDialog.setCancelable(false);

				dialog = progressDialog;
				break;
			}

			case 29:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("checking for new key");
				progressDialog.setCancelable(false);

				dialog = progressDialog;
				break;
			}

			case 30:
			{
				dialog = CommonDlgs.createWarningDialog(this, R.string.warning_caption, R.string.add_waypoint_failed, 0, null);
				break;
			}

			case 31:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getString(R.string.move_app));
				progressDialog.setCancelable(false);

				dialog = progressDialog;
				break;
			}

			case 32:
			{
				dialog = CommonDlgs.createWarningDialog(this, R.string.warning_caption, R.string.bad_data, 0, (aDialog, aWhich) -> getNavigatorApp().quitApp(true));
				break;
			}

			case 33:
			{
				dialog = CommonDlgs.createWarningDialog(this, R.string.warning_caption, R.string.no_internet, 0, null);
				break;
			}

			case 34:
			{
				// The MCA check dialog gets fresh lists, the installation and this activity. It
				// checks keys, is not silent and closes when finished.
				Installation installation = getNavigatorApp().getInstallation();
				CheckMcasDlg checkMcasDlg = new CheckMcasDlg(this, 0);
				checkMcasDlg.checkedFiles = new ArrayList<>();
				checkMcasDlg.mcaFiles = new ArrayList<>();
				checkMcasDlg.dismissed = false;
				checkMcasDlg.installation = installation;
				checkMcasDlg.mapActivity = this;
				checkMcasDlg.checkKeys = true;
				checkMcasDlg.silent = false;
				checkMcasDlg.closeOnFinish = true;

				dialog = checkMcasDlg;
				break;
			}

			case 35:
			{
				dialog = CommonDlgs.createQuestionDialog(this, 0, R.string.switchcom, 0, 0, -1, (aDialog, aWhich) -> getNavigatorApp().wakeWaiters());
				break;
			}

			case 36:
			{
				// The empty title and message are filled in by onPrepareDialog from the command
				// handler.
				dialog = CommonDlgs.createOkDialog(this, "", "", getString(android.R.string.ok), (aDialog, aWhich) -> getNavigatorApp().cmdHandler.confirm(true));
				break;
			}

			case 37:
			{
				// Yes confirms the command with true. Any other button confirms it with false.
				dialog = CommonDlgs.createYesNoDialog(this, "", "", getString(R.string.text_yes), getString(R.string.text_no), null, (aDialog, aWhich) -> getNavigatorApp().cmdHandler.confirm(aWhich == DialogInterface.BUTTON_POSITIVE));
				break;
			}

			case 38:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getString(R.string.key_check));
				progressDialog.setCancelable(false);

				dialog = progressDialog;
				break;
			}

			case 39:
			{
				String message = getString(R.string.still_bad_key);
				dialog = CommonDlgs.createOkDialog(this, getString(R.string.app_name), message, getString(android.R.string.ok), (aDialog, aWhich) -> getNavigatorApp().quitApp(true));
				break;
			}

			case 40:
			{
				dialog = CommonDlgs.createRateDialog(this, new RateDialogListener(this));
				break;
			}

			case 41:
			{
				ReportDetailDlg reportDetailDlg = new ReportDetailDlg(this, 0);
				reportDetailDlg.okListener = new ReportDetailOkListener(this);

				dialog = reportDetailDlg;
				break;
			}

			case 42:
			{
				dialog = new TaAdDlg(this, 0);
				break;
			}

			case 43:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getString(R.string.detour_disabling));
				progressDialog.setCancelable(false);

				dialog = progressDialog;
				break;
			}

			case 44:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getString(R.string.detour_enabling));
				progressDialog.setCancelable(false);

				dialog = progressDialog;
				break;
			}

			case 45:
			{
				dialog = CommonDlgs.createInfoDialog(this, 0, R.string.noaddrfound, 0, null);
				break;
			}

			case 46:
			{
				startActivityForResult(new Intent(this, NavigatorInitialSetup.class), 18);

				dialog = null;
				break;
			}

			case 47:
			{
				dialog = new DonateDlg(this);
				break;
			}

			case 49:
			{
				dialog = CommonDlgs.createQuestionDialog(this, 0, R.string.master_key_found, 0, 0, -1, (aDialog, aWhich) -> getNavigatorApp().wakeWaiters());
				break;
			}

			case 50:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getString(R.string.waiting_for_sd));
				progressDialog.setCancelable(false);

				dialog = progressDialog;
				break;
			}

			case 51:
			{
				startActivityForResult(new Intent(this, NavigatorWhatsNew.class), 24);

				dialog = null;
				break;
			}

			case 52:
			{
				DataSetDlg dataSetDlg = new DataSetDlg(this, 0);
				dataSetDlg.startMode = true;
				dataSetDlg.listener = new DatasetChoiceCallback()
				{
					@Override
					public void onDataSetSelected(String aDataSetId)
					{
						getNavigatorApp().setDataSet(aDataSetId);
						getNavigatorApp().wakeWaiters();
					}
				};

				dialog = dataSetDlg;
				break;
			}

			case 53:
			{
				OfferPremiumDlg offerPremiumDlg = new OfferPremiumDlg(this, 0);
				offerPremiumDlg.app = (NavigatorApplication) getApplication();

				dialog = offerPremiumDlg;
				break;
			}

			case 55:
			{
				startActivityForResult(new Intent(this, NavigatorPermissions.class), 27);

				dialog = null;
				break;
			}

			case 56:
			{
				// Dialog 56 is sized from the visible display frame at the moment it is created.
				View dialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_map_manager, null);
				Rect displayRect = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRect);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setView(dialogView);
				final AlertDialog alertDialog = builder.create();

				View.OnClickListener buttonsHandler = new View.OnClickListener()
				{
					@Override
					public void onClick(View aButton)
					{
						onMenuItemAction(aButton.getId());
						alertDialog.dismiss();
					}
				};

				// Removing on dismiss makes the next showDialog(56) build it again with the
				// current sizes.
				alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface aDialog)
					{
						removeDialog(56);
					}
				});

				final List<Button> buttonList = new ArrayList<>();
				buttonList.add((Button) dialogView.findViewById(R.id.menu_map_manager_download));
				buttonList.add((Button) dialogView.findViewById(R.id.menu_map_manager_delete));
				buttonList.add((Button) dialogView.findViewById(R.id.menu_map_manager_buy));

				// Text is 1/25 and icons 1/8 of the shorter visible side. For example, a 1080 by
				// 2200 frame gives 43 px text and 135 px icons.
				int dialogSize = Math.min(displayRect.width(), displayRect.height());

				for (Button button : buttonList)
				{
					button.setOnClickListener(buttonsHandler);
					button.setTextSize(TypedValue.COMPLEX_UNIT_PX, dialogSize / 25);

					// Index 1 is the top compound drawable. The layout must give each of the three
					// buttons one.
					Drawable icon = button.getCompoundDrawables()[1];
					int iconSize = dialogSize / 8;
					icon.setBounds(0, 0, iconSize, iconSize);
					button.setCompoundDrawables(null, icon, null, null);
				}

				dialog = alertDialog;
				break;
			}

			case 58:
			{
				// The data selection screen is shown through a posted task, and no dialog is
				// returned.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						fragmentsManager.showScreen("SELECT");
					}
				});

				dialog = null;
				break;
			}

			case 59:
			{
				startActivityForResult(new Intent(this, NavigatorInitialVehicleSetupActivity.class), 30);

				dialog = null;
				break;
			}

			case 60:
			{
				startActivityForResult(new Intent(this, BuyProVersionMapsActivity.class), 31);

				dialog = null;
				break;
			}

			case 61:
			{
				Intent intent = new Intent(this, DemoVersionActivity.class);
				intent.putExtra("pro_version.IS_SUBSCRIPTION", false);
				startActivityForResult(intent, 32);

				dialog = null;
				break;
			}

			case 62:
			{
				Intent intent = new Intent(this, DemoVersionActivity.class);
				intent.putExtra("pro_version.IS_SUBSCRIPTION", true);
				startActivityForResult(intent, 33);

				dialog = null;
				break;
			}

			case 63:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getString(R.string.checking_basedata));
				progressDialog.setCancelable(false);

				dialog = progressDialog;
				break;
			}

			case 64:
			case 71:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getString(R.string.checking_purchases));
				progressDialog.setCancelable(false);

				dialog = progressDialog;
				break;
			}

			case 65:
			{
				dialog = CommonDlgs.createInfoDialog(this, R.string.pref_renderer_type, R.string.map_renderer_restart, 0, (aDialog, aWhich) -> getNavigatorApp().restartApp());
				break;
			}

			case 66:
			{
				startActivityForResult(new Intent(this, NavigatorAcquireContactInfo.class), 34);

				dialog = null;
				break;
			}

			case 70:
			{
				dialog = CommonDlgs.createQuestionDialog(this, 0, R.string.app_exit_question, 0, 0, -1, (aDialog, aWhich) -> getNavigatorApp().quitApp(true));
				break;
			}

			case 72:
			{
				dialog = new EshopAdDlg(this, 0);
				break;
			}

			case 73:
			{
				Intent intent = new Intent(this, NavigatorAcquireContactInfo.class);
				intent.putExtra("IS_CONTACT_REQUIRED", true);
				startActivityForResult(intent, 38);

				dialog = null;
				break;
			}

			default:
			{
				dialog = null;
				break;
			}
		}

		return dialog;
	}

	@Override
	public final void onDestroy()
	{
		// Removes this activity from the init handlers under the application's lock, so start-up
		// no longer calls it.
		NavigatorApplication application = getNavigatorApp();
		synchronized (application.initHandlersLock)
		{
			application.initHandlers.remove(this);
		}

		MapFragmentsManager manager = fragmentsManager;
		if (manager != null)
		{
			// The static manager survives the activity; clearing map_activity stops it from
			// holding this instance.
			manager.map_activity = null;
		}

		if (getNavigatorApp() != null && getNavigatorApp().initialized)
		{
			LogCore.instance.info("MapActivity::onDestroy()");
		}

		super.onDestroy();

		System.gc();
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event)
	{
		// Volume keys change the app's sound volume and are consumed. All other keys go to the
		// default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_MULTIPLE)
		{
			if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
			{
				SoundsPlayer.changeVolume(true);

				return true;
			}

			if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
			{
				SoundsPlayer.changeVolume(false);

				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public final boolean onKeyDown(int aKeyCode, KeyEvent aEvent)
	{
		if (aKeyCode == KeyEvent.KEYCODE_MENU)
		{
			// Menu hotkey selected - show menu
			Map map = Map.getInstance();
			// The menu key cancels route choice when that mode is active; otherwise it opens the
			// menu.
			if (map != null && map.mode == Map.Mode.CHOOSE_ROUTE)
			{
				RouteCalculator.cancel(this);
				return true;
			}

			fragmentsManager.showScreen("MENU");
			return true;
		}

		// Handle hotkeys for map moves etc.
		IMapView imv = getMapView();
		if (imv != null)
		{
			// Arrow keys call toggleCenter and scroll by a quarter of the map width or height. For
			// example, left on a 1080 px wide map scrolls by 270 px. The event still reaches
			// super.
			if (aKeyCode == KeyEvent.KEYCODE_DPAD_LEFT)
			{
				MapModeManager.getInstance().toggleCenter();
				imv.scrollBy((int) (imv.getMapWidth() * 0.25f), 0);
				imv.invalidateMap();
			}
			if (aKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			{
				MapModeManager.getInstance().toggleCenter();
				imv.scrollBy((int) (-imv.getMapWidth() * 0.25f), 0);
				imv.invalidateMap();
			}
			if (aKeyCode == KeyEvent.KEYCODE_DPAD_UP)
			{
				MapModeManager.getInstance().toggleCenter();
				imv.scrollBy(0, (int) (imv.getMapHeight() * 0.25f));
				imv.invalidateMap();
			}
			if (aKeyCode == KeyEvent.KEYCODE_DPAD_DOWN)
			{
				MapModeManager.getInstance().toggleCenter();
				imv.scrollBy(0, (int) (-imv.getMapHeight() * 0.25f));
				imv.invalidateMap();
			}
			if (aKeyCode == KeyEvent.KEYCODE_NUMPAD_ADD)
			{
				// Plus zooms with factor 0.8 and minus with 1.25, its reciprocal.
				imv.zoomTo(0.8f, false);
				imv.invalidateMap();
			}
			if (aKeyCode == KeyEvent.KEYCODE_NUMPAD_SUBTRACT)
			{
				imv.zoomTo(1.25f, false);
				imv.invalidateMap();
			}
		}

		return super.onKeyDown(aKeyCode, aEvent);
	}

	@Override
	public final void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// Stored so the next onResume handles it as the current intent.
		setIntent(intent);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		onMenuItemAction(item.getItemId());

		return true;
	}

	@Override
	public final void onPause()
	{
		if (getNavigatorApp().initialized)
		{
			registerListeners(false);
			// Saves the current screen id in the application, which showStartScreen reads to pick
			// the map again.
			getNavigatorApp().pendingText = fragmentsManager.getCurrentScreen();
		}

		super.onPause();
	}

	@Override
	public final void onPrepareDialog(int aCode, Dialog aDialog)
	{
		// The prepared editor is remembered for linkParamsEditor_loadLinkParams. It loads link
		// parameters only while the toolbar is visible.
		if (aCode == 9)
		{
			linkParamsEditor = (LinkParamsEditor) aDialog;
			MapToolbar toolbar = (MapToolbar) findViewById(R.id.mapcmenu);
			if (toolbar != null && toolbar.getVisibility() == View.VISIBLE)
			{
				((LinkParamsEditor) aDialog).loadLinkParams(toolbar.posX, toolbar.posY);
			}
		}
		else if (aCode == 36 || aCode == 37)
		{
			AlertDialog alertDialog = (AlertDialog) aDialog;
			CmdHandler handler = getNavigatorApp().cmdHandler;
			String message;
			// The message is read under the handler's monitor. The title is taken from
			// currentCommand without it.
			synchronized (handler)
			{
				message = handler.pendingMessage;
			}

			alertDialog.setMessage(message);
			alertDialog.setTitle(getNavigatorApp().cmdHandler.currentCommand.getTitle());
		}
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Request code 113 is handled completely here and never passed to super. Only the
		// background location entry counts: granted wakes the waiters, denied shows a warning.
		if (requestCode == 113)
		{
			for (int i = 0; i < permissions.length; i++)
			{
				if (permissions[i].equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
				{
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
					{
						LogCore.instance.info("ACCESS_BACKGROUND_LOCATION location permission granted");
						NavigatorApplication.instance.wakeWaiters();
						return;
					}

					LogCore.instance.info("WARNING - ACCESS_BACKGROUND_LOCATION location permission denied");
					CommonDlgs.createWarningDialog(this, R.string.warning_caption, R.string.text_background_location_permission_denied, 0, (aDialog, aWhich) -> aDialog.dismiss()).show();
					return;
				}
			}
			return;
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public final void onRestart()
	{
		if (getNavigatorApp() != null)
		{
			LogCore log = LogCore.instance;
			if (log != null)
			{
				log.info("MapActivity::onRestart()");
			}
		}

		super.onRestart();
	}

	@Override
	public final void onResume()
	{
		instance = this;

		// The preference is stored as a string: 0 user, 1 sensor, 2 portrait, 3 landscape. Other
		// numbers leave the orientation unchanged, and a non-numeric string throws
		// NumberFormatException.
		int orientation = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("cfg_orientation_type", "0"));
		switch (orientation)
		{
			case 0:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				break;
			case 1:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				break;
			case 2:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case 3:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			default:
				break;
		}

		Context context = getNavigatorApp();
		// Keep-screen-on is only ever added here, never cleared.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(context.getString(R.string.cfg_app_displayon), false))
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		super.onResume();

		setVolumeControlStream(SoundsPlayer.streamType);

		// GPS is initialised and listeners registered only after start-up. During start-up,
		// onInitMessage case 15 does this instead.
		if (getNavigatorApp().initialized)
		{
			getNavigatorApp().initGps();
			registerListeners(true);

			boolean shouldCheckMessages;
			CmdHandler handler = getNavigatorApp().cmdHandler;
			synchronized (handler)
			{
				shouldCheckMessages = handler.pendingMessage != null;
			}

			if (shouldCheckMessages)
			{
				getNavigatorApp().cmdHandler.showPendingMessage();
			}
		}

		if (getNavigatorApp().initialized)
		{
			// The cached result is handled on the resume pass, then the current intent. A fresh
			// empty Intent replaces it, so the next resume finds no data.
			handlePostActivityResult(true);

			Intent intent = getIntent();
			if (intent != null)
			{
				// a notification's intent that came to the running map (onNewIntent)
				handleUpgradeIntent(intent);
				handleIntentData(intent);
				setIntent(new Intent());
			}
		}
	}

	@Override
	public final void onStop()
	{
		// After start-up the GPS status listener is dropped here as well as in onPause.
		if (getNavigatorApp().initialized && getNavigatorApp().gps != null)
		{
			getNavigatorApp().gps.removeStatusListener(this);
		}

		super.onStop();
	}

	@Override
	public final void onUserLeaveHint()
	{
		MapFragment mapFragment = (MapFragment) fragmentsManager.findFragment("MAP");
		boolean isMapVisible = mapFragment != null ? mapFragment.isVisible() : false;

		// Picture-in-picture is entered only while navigating with the map visible and the HUD
		// not shown, on API 26 or later with the feature present.
		if (NavigationStatus.isNavigating(false) && isMapVisible && !HUD.hudShown && Build.VERSION.SDK_INT >= 26 && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE))
		{
			// Entering can fail with IllegalStateException, which is logged, and
			// inPictureInPicture stays unchanged.
			PictureInPictureParams params = pipParams;
			if (params != null)
			{
				try
				{
					enterPictureInPictureMode(params);

					inPictureInPicture = true;
				}
				catch (IllegalStateException ex)
				{
					LogCore.instance.error("enterPictureInPictureMode: " + ex.getMessage());
				}
			}
		}
	}

	@Override
	public final void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus)
		{
			MapFragmentsManager manager = fragmentsManager;
			// Regaining focus in fullscreen mode applies fullscreen to the map fragment again.
			if (manager != null && MapFragment.fullscreen)
			{
				MapFragment f = (MapFragment) manager.findFragment("MAP");
				if (f != null)
				{
					f.setFullscreen(true, true);
				}
			}
		}
	}

	/** Sets the map view size to the current display size. */
	public final void updateViewSize()
	{
		Point point = new Point();
		// Passes the display size with the cached map position and zoom to the engine.
		getWindowManager().getDefaultDisplay().getSize(point);

		if (getNavigatorApp().map != null)
		{
			getNavigatorApp().map.setViewSize(point.x, point.y, MapViewCache.lat, MapViewCache.lon, MapViewCache.zoom, 0, 0);
		}
	}

	@Override
	public final void onMessage(NavigatorApplication.Msg aMsg)
	{
		// Branches on the enum ordinal, so reordering NavigatorApplication.Msg changes which
		// branch runs.
		switch (aMsg.ordinal())
		{
			case 1:
			{
				showDialogOnUi(7);
				break;
			}

			case 4:
			{
				// Shows dialog 27 (restarting engines), stops any simulation and navigation, and
				// under GLES stops rendering.
				showDialogOnUi(27);

				if (NavigationStatus.isNavigating(true))
				{
					if (SimulateRoute.getInstance().isRunning())
					{
						SimulateRoute.getInstance().stop(this);
					}

					RtgNav.getInstance().stopNavigation();
				}

				if (NavigatorApplication.isGles())
				{
					// The calling thread holds the GLESRenderer.class monitor for the whole wait.
					// Any other code that locks that class stays blocked until the main looper
					// runs the posted notifier. Off the main thread, the wait therefore ends only
					// after every message already queued on the main thread has been handled.
					synchronized (GLESRenderer.class)
					{
						GLESRenderer.rendering = false;
						final Object lock = new Object();
						final boolean[] done = new boolean[1];
						new Handler(Looper.getMainLooper()).post(() ->
						{
							synchronized (lock)
							{
								done[0] = true;
								lock.notifyAll();
							}
						});
						synchronized (lock)
						{
							try
							{
								// The loop also skips waiting on the main thread itself, where the
								// posted notifier could not run until this method returns.
								while (!done[0] && Looper.myLooper() != Looper.getMainLooper())
								{
									lock.wait();
								}
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
				break;
			}

			case 5:
			{
				// Under GLES, marks the renderer ready under the same class monitor, then sizes
				// the view and closes dialog 27.
				if (NavigatorApplication.isGles())
				{
					synchronized (GLESRenderer.class)
					{
						GLESRenderer.glesReady = true;
					}
				}

				updateViewSize();
				removeDialogOnUi(27);
				break;
			}

			case 6:
			{
				// Dialogs 31 and 37 bracket the installation move: 31 shows progress, 37 removes
				// it.
				showDialogOnUi(31);
				break;
			}

			case 7:
			{
				removeDialogOnUi(31);
				break;
			}

			default:
				break;
		}
	}

	@Override
	public final void onInitMessage(NavigatorApplication.InitMsg aMsg)
	{
		Integer loadingDialogId = 26;

		// Also branches on ordinals, of NavigatorApplication.InitMsg.
		switch (aMsg.ordinal())
		{
			case 0:
				runOnUiThread(() -> restartApp());
				return;
			case 1:
				showDialogOnUi(19);
				return;
			case 2:
			{
				NavigatorApplication application = NavigatorApplication.instance;
				// Buying is offered only for the earth_ta data set on a Google Play build, without
				// an active subscription, not in a paid app and not in a demo mode. Otherwise the
				// downloader opens, both in no-data context.
				boolean taDataSet = application.getDataSetId().equals("earth_ta");
				boolean offerBuy = Core.isGooglePlayVersion() && taDataSet;

				if (offerBuy && NavigatorApplication.instance.getBillingHelper().hasActiveSubscription(true))
				{
					offerBuy = false;
				}
				if (offerBuy && Flavors.isPaidApp(this))
				{
					offerBuy = false;
				}
				if (offerBuy)
				{
					NavigatorApplication.DemoMode demoMode = application.demoMode;
					if (demoMode == NavigatorApplication.DemoMode.DEMO || demoMode == NavigatorApplication.DemoMode.UNCHECKED_EXPIRATION_DEMO)
					{
						offerBuy = false;
					}
				}

				if (offerBuy)
				{
					startMapManager("BUY", getString(R.string.extra_downloader_nodata));
					return;
				}

				startMapManager("DOWNLOAD", getString(R.string.extra_downloader_nodata));
				return;
			}
			case 3:
				showDialogOnUi(18);
				return;
			case 4:
				showDialogOnUi(23);
				return;
			case 5:
				showProgressDialog(24);
				return;
			case 7:
				showProgressDialog(63);
				return;
			case 9:
				showProgressDialog(64);
				return;
			case 10:
				showProgressDialog(71);
				return;
			case 11:
				showProgressDialog(67);
				return;
			case 12:
				showDialogOnUi(22);
				return;
			case 13:
				runOnUiThread(() -> fragmentsManager.postRefresh());
				return;
			case 14:
			{
				updateViewSize();
				// The vehicle type is refreshed from the stored index, and the night mode setting
				// is read through the static instance.
				VehiclesProfile.getInstance().vehicleType = Vehicles.VehicleType.fromIndex(VehiclesProfile.getInstance().getVehicleTypeIndex());

				String nightTheme = PreferenceManager.getDefaultSharedPreferences(instance).getString(instance.getString(R.string.cfg_night_mode), "off");
				MpfcActivity.applyUiModeSetting(nightTheme != null ? nightTheme : "off");

				// Shows the start screen only while the application still reports that it is not
				// initialised.
				if (!getNavigatorApp().initialized)
				{
					runOnUiThread(() -> showStartScreen());
				}
				break;
			}
			case 15:
				// Start-up finished while this screen is shown: the GPS and listeners that onResume starts once initialised.
				runOnUiThread(() -> {
					if (getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED) && !getNavigatorApp().gpsInitialized)
					{
						getNavigatorApp().initGps();
						registerListeners(true);
					}
				});
				// Dialog 68 is posted after the GPS task, but both run on the UI thread in posting
				// order.
				showProgressDialog(68);
				return;
			case 16:
				showProgressDialog(loadingDialogId);
				return;
			case 19:
				showDialogOnUi(32);
				return;
			case 20:
				showDialogOnUi(34);
				return;
			case 21:
				showDialogOnUi(46);
				return;
			case 22:
				showDialogOnUi(61);
				return;
			case 23:
				showDialogOnUi(62);
				return;
			case 24:
				showDialogOnUi(51);
				return;
			case 25:
				showDialogOnUi(49);
				return;
			case 26:
				showProgressDialog(50);
				return;
			case 28:
				// The permission screen opens only when some permissions are missing; otherwise
				// nothing happens.
				if (NavigatorApplication.instance.hasMissingPermissions())
				{
					showDialogOnUi(55);
					return;
				}
				break;
			case 29:
				showProgressDialog(loadingDialogId);
				return;
			case 31:
				showDialogOnUi(58);
				return;
			case 32:
				showDialogOnUi(59);
				return;
			case 33:
				showDialogOnUi(60);
				return;
			case 34:
				showDialogOnUi(66);
				return;
			case 35:
				showDialogOnUi(73);
				return;
			default:
				break;
		}
	}

	@Override
	public final void onFileCopied(final File path)
	{
		// Shows the name of each copied file in the application's secondary progress dialog, if
		// one exists.
		if (getNavigatorApp().secondaryProgressDialog != null)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					getNavigatorApp().secondaryProgressDialog.setMessage(path.getName());
				}
			});
		}
	}
}
