package com.altevo.navigator.tcpip;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.AudioManager;
import android.os.Build;

import com.altevo.navigator.Core;
import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.R;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.SoundsPlayer;
import com.altevo.navigator.gps.GPS2;
import com.altevo.navigator.map.Map;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.map.MapModeManager;
import com.altevo.navigator.map.MapViewCache;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator.utils.Flavors;

import java.util.Locale;

/**
 * Handles commands from an external device.
 */
public class TCPIPCmdHandler implements TCPIPServer.CmdHandler, GPS2.GPSListener
{
	public static final String			PROTOCOL_VERSION 			= "2.1.2";
	public static final String			CMD_SOFTWARE_VERSION 		= "software_version",
										CMD_PROTOCOL_VERSION 		= "protocol_version",
										CMD_SET_MAP_POSITION 		= "map_set_position",
										CMD_SET_MODE 				= "set_mode",
										CMD_LAST_POSISTION 			= "last_position",
										CMD_DESTINATION 			= "destination",
										CMD_MESSAGE 				= "message",
										CMD_EXIT					= "exit",
										CMD_MAXIMIZE				= "maximize",
										CMD_MINIMIZE				= "minimize",
										CMD_SOUND_VOLUME			= "sound_volume",
										CMD_STOP_NAVIGATION			= "stop_navigation",
										CMD_NAVIGATION_STATISTICS	= "navigation_statistics";

	public static final String			RES_OK						= "ok";
	public static final String			RES_ERROR					= "error";
	public static final String			RES_BAD_PARAMS				= "bad params";
	public static final String			RES_FAILED					= "failed";
	public static final String			RES_UNKNOWN					= "unknown";
	public static final String			RES_NOT_LICENSED			= "not licensed";
	public static final String			RES_WRONG_ANDROID_VERSION	= "wrong android version";
	public static final String			NOT_NAVIGATING				= "not navigating";
	public static final String			MODE_DAY					= "day",
								        MODE_NIGHT					= "night";
	public static final String			CLEAR						= "clear",
										NAVIGATE					= "navigate",
										DEPARTURE					= "departure",
										ASK							= "ask";

	// touched by UI and TCP/IP worker thread
	private TCPIPServer mServer = null;

	/** Assigns a server.
	 * @param server the assigned TCP/IP server.
	 */
	public synchronized void setServer(TCPIPServer server) {
		mServer = server;
	}

	/** Checks whether the input array contains the requested parameter.
	 * @param params the parameters to be searched. 
	 * @param param the requested parameter.
	 * @return <b>true</b> when the parameter has been found or <b>false</b> otherwise. 
	 */
	private boolean hasParam(String[] params, String param) {
		for (String s : params)
			if (param.equals(s)) return true;
		return false;
	}

	/** Handles a remote command "software_version".
	 * @return returns the current version of this application. 
	 */
	private String cmdSoftwareVersion() {
		return NavigatorApplication.getInstance().version();
	}

	/** Handles a remote command "last_position".
	 * @return returns the latest position in the following format: "latitude,longitude,altitude,speed,bearing",
	 * speed in km/h. For example: "50.00000,14.00000,316,50,138".
	 */
	private String cmdLastPosition() {
		Location loc = NavigatorApplication.getInstance().gps.location();
		if (loc == null) return RES_UNKNOWN;

		return String.format(Locale.ROOT,
							"%.5f,%.5f,%d,%d,%d",
							loc.getLatitude(),
							loc.getLongitude(),
							(int)loc.getAltitude(),
							(int)(loc.getSpeed() * 3.6f),
							(int)loc.getBearing());
	}

	/** Handles a remote command "navigation_statistics".
	 * @return returns four comma separated navigation info values, or "not navigating".
	 */
	private String cmdNavigationStatistics() {
		if (!NavigationStatus.navigating(true))
			return NOT_NAVIGATING;

		NavigatorApplication app = NavigatorApplication.getInstance();

		return String.format("%s,%s,%s,%s",
			app.routing.navigationInfo(14, RtgNav.NavigationInfoFormat.DEFAULT_UNITS_VALUE),
			app.routing.navigationInfo(13, RtgNav.NavigationInfoFormat.DEFAULT_UNITS_VALUE),
			app.routing.navigationInfo(12, RtgNav.NavigationInfoFormat.DEFAULT_UNITS_VALUE),
			app.routing.navigationInfo(9, RtgNav.NavigationInfoFormat.DEFAULT_UNITS_VALUE));
	}

	@Override
	/** Handles a remote command received from an external device.
	 * @param cmd the command.
	 */
	public synchronized String hadleCmd(String cmd, String[] params) {
		NavigatorApplication app = NavigatorApplication.getInstance();

		boolean allowed = !Core.isFreeLicenceUsed();
		if (!allowed)
			allowed = Flavors.appType(app.getApplicationContext()) == Flavors.AppType.PAID;
		if (!allowed)
			allowed = NavigatorApplication.getInstance().getBillingHelper().isAnyMapPurchased();

		try {
			if(cmd.equals(CMD_SOFTWARE_VERSION)) {
				return cmdSoftwareVersion();
			} else if(cmd.equals(CMD_PROTOCOL_VERSION)) {
				return cmdProtocolVersion();
			} else if (allowed || mServer.isLicensed()) {
				if(cmd.equals(CMD_LAST_POSISTION)) {
					return cmdLastPosition();
				} else if(cmd.equals(CMD_SET_MAP_POSITION)) {
					if ((params != null) && (params.length == 1)) {
						String[] coords = params[0].split(",");

						if (NavigationStatus.navigating(true)) { // ignore map position change during navigation
							return RES_ERROR;
						}

						MapModeManager.getInstance().setMode(MapModeManager.Mode.MODE_CENTER_OFF);

						if (MapActivity.getMapView() != null) { // the map is opened
							if (coords.length == 3) {
								// set the map position and zoom
								MapActivity.getMapView().moveTo(
										(int)(Float.parseFloat(coords[0]) * 3.6E06F),           // latitude
										(int)(Float.parseFloat(coords[1]) * 3.6E06F),           // longitude
										Integer.parseInt(coords[2]));       // zoom
							} else {
								// set the map position, keep current zoom
								MapActivity.getMapView().moveTo(
										(int)(Float.parseFloat(coords[0]) * 3.6E06F),           // latitude
										(int)(Float.parseFloat(coords[1]) * 3.6E06F),           // longitude
										MapViewCache.zoom);
							}
						} else { // MapActivity not open, just update NavigatorApplication.mapViewCache
							MapViewCache.lat = (int)(Float.parseFloat(coords[0]) * 3.6E06F);
							MapViewCache.lon = (int)(Float.parseFloat(coords[1]) * 3.6E06F);
							if (coords.length == 3) {
								MapViewCache.zoom = Integer.parseInt(coords[2]);
							}

							int[] view = new int[7];
							Map.getInstance().getView(view);
							Map.getInstance().setView(view[0], view[1],
									MapViewCache.lat, MapViewCache.lon,
									MapViewCache.zoom,
									view[5], view[6]);
						}
						return RES_OK;
					} else {
						return RES_BAD_PARAMS;
					}
				} else if(cmd.equals(CMD_SET_MODE)) {
					if ((params != null) && (params.length == 1)) {
						if (params[0].equals(MODE_DAY)) {
							MpfcActivity.setNightMode(false);
						} else if (params[0].equals(MODE_NIGHT)) {
							MpfcActivity.setNightMode(true);
						} else {
							throw new RuntimeException("unknown param");
						}
						return RES_OK;
					} else {
						return RES_BAD_PARAMS;
					}
				} else if(cmd.equals(CMD_EXIT)) {
					app.finishAllAndExit(false, true);
					return RES_OK;
				} else if(cmd.equals(CMD_MAXIMIZE)) {
					if (Build.VERSION.SDK_INT < 29) {
						final Intent intent = new Intent(app.getApplicationContext(), MapActivity.class);
						intent.setAction(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
								Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						app.getApplicationContext().startActivity(intent);

						return RES_OK;
					} else { // not supported on Android Q or above
						return RES_WRONG_ANDROID_VERSION;
					}
				} else if(cmd.equals(CMD_MINIMIZE)) {
					Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					app.getApplicationContext().startActivity(startMain);

					return RES_OK;
				} else if(cmd.equals(CMD_SOUND_VOLUME)) {
					if ((params != null) && (params.length == 1)) {
						int vol = 0;
						try {
							vol = Integer.parseInt(params[0]);
						}
						catch (Exception e) {
							return RES_BAD_PARAMS;
						}
						AudioManager audioManager = (AudioManager)app.getSystemService(Context.AUDIO_SERVICE);
						if (audioManager != null) {
							try {
								audioManager.setStreamVolume(SoundsPlayer.getStreamIndex(), vol, 0);
								return RES_OK;
							}
							catch (Exception e) {
								return RES_FAILED;
							}
						}
						return RES_FAILED;
					} else {
						return RES_BAD_PARAMS;
					}
				} else if(cmd.equals(CMD_STOP_NAVIGATION)) {
					app.routing.stopNavigation();
					return RES_OK;
				} else if(cmd.equals(CMD_NAVIGATION_STATISTICS)) {
					return cmdNavigationStatistics();
				} else if(cmd.equals(CMD_DESTINATION)) {
					// 2 or 3 params separated by a ","
					// latitude, longitude, name

					if (params == null)
						return RES_BAD_PARAMS;

					app.routing.stopNavigation();

					if ((params.length == 1) && (params[0].equals(CLEAR))) {
						app.routing.deleteAllRoutingPoints();
						return RES_OK;
					}

					boolean doDeparture = hasParam(params, DEPARTURE);
					boolean doAsk = hasParam(params, ASK);
					boolean doNavigate = hasParam(params, NAVIGATE);

					// count the number of valid points
					int rPtCount = 0;
					for (String s : params) if (s.contains(",")) {
						String[] coords = s.split(",");
						if ((coords.length == 2) || (coords.length == 3)) rPtCount++;
					}

					if (rPtCount < (doDeparture ? 2 : 1)) return RES_BAD_PARAMS;

					// clear routing points
					app.routing.deleteAllRoutingPoints();

					// set routing points and check each request for "failed"
					int idx = 0;
					for (String s : params) if (s.contains(",")) {
						String[] coords = s.split(",");
						if ((coords.length == 2) || (coords.length == 3)) {
							int lat = (int)(Float.parseFloat(coords[0]) * 3.6E06);
							int lon = (int)(Float.parseFloat(coords[1]) * 3.6E06);
							String Name = "";
							if (coords.length == 3) {
								Name = coords[2];
							}
							if (doDeparture && (idx == 0)) { // departure
								if (Name.isEmpty()) Name = app.getString(R.string.search_coordinates_departure);
								if (app.routing.addRtgPoint(2, lat, lon, Name, false) == 0) {
									return RES_FAILED;
								}
								idx++;
							} else if (++idx == rPtCount) { // destination
								if (Name.isEmpty()) Name = app.getString(R.string.search_coordinates_destination);
								if (app.routing.addRtgPoint(1, lat, lon, Name, false) == 0) {
									return RES_FAILED;
								}
							} else { // waypoint
								if (Name.isEmpty()) Name = app.getString(R.string.search_coordinates_waypoint) + " " + idx;
								if (app.routing.addRtgPoint(3, lat, lon, Name, false) == 0) {
									return RES_FAILED;
								}
							}
						}
					}

					// handle message requests
					String ret = RES_OK, msg = null;
					for (String s : params) {
						if (s.startsWith("\"") && s.endsWith("\"")) {
							msg = s.substring(1, s.length() - 1);
						}
					}
					if (!((msg==null) || (msg.isEmpty()))) {
						// this call is synchronous and will block until the user confirms and closes the dialog
						mServer.setMsg(msg, doAsk);
						mServer.fireMsg();

						// therefore we can pause our thread
						mServer.pause();

						// and we know that the result is now available
						mServer.clearMsg();
						ret = mServer.msgAnswer();
					}
					if (doNavigate)
						app.routing.startNavigation(NavigationStatus.Status.Source.EGps, -1, false, false);
					return ret;
				} else if(cmd.equals(CMD_MESSAGE)) {
					// text in quotes
					String msg = null;
					for (String s : params) {
						if (s.startsWith("\"") && s.endsWith("\"")) {
							msg = s.substring(1, s.length() - 1);
						}
					}

					boolean doAsk = hasParam(params, ASK);

					// this call is synchronous and will block until the user confirms and closes the dialog
					mServer.setMsg(msg, doAsk);
					mServer.fireMsg();

					// therefore we can pause our thread
					mServer.pause();

					// and we know that the result is now available
					mServer.clearMsg();
					return mServer.msgAnswer();
				} else {
					return RES_ERROR;
				}
			} else {
				return RES_NOT_LICENSED;
			}
		} catch (Exception e) {
			// incorrect params, invalid geo points, etc
			e.printStackTrace();
			return RES_ERROR;
		}
	}

	/**
	 * The remote protocol version.
	 * @return the supported protocol version.
	 */
	private String cmdProtocolVersion() {
		return PROTOCOL_VERSION;
	}

	@Override
	public void onInvalidPosition() { }

	@Override
	public void onLocation(int utc, int latitude, int longitude, int altitude, int speed, int heading,
			int ety, int distToDest, int timeToDest, int secToTurn, int distToTurn, int actionInfo,
			boolean isSimulated, float headingAccurancy)
	{
	}
}
