package com.altevo.navigator;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.altevo.navigator.engine.EngineCore;
import com.altevo.navigator.engine.EngineRenderer;
import com.altevo.navigator.engine.EngineRouting;
import com.altevo.navigator.gps.io.PositionData;
import com.altevo.navigator.linkeditor.LinkParams;
import com.altevo.navigator.map.Animator;
import com.altevo.navigator.map.Map;
import com.altevo.navigator.map.Scout;
import com.altevo.navigator.map.MapViewCache;
import com.altevo.navigator.navigation.Link;
import com.altevo.navigator.navigation.NavigationStatus;
import com.altevo.navigator.navigation.SimulateRoute;
import com.altevo.navigator.preferences.ScoutSources;
import com.altevo.navigator.routeinfo.ItineraryData;
import com.altevo.navigator.utils.RouteCalculator;
import com.altevo.navigator.vehiclesmanager.Vehicles;
import com.altevo.navigator.vehiclesmanager.VehiclesProfile;
import com.altevo.navigator_pro_truck.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ActionRunner;
import unnamed.MultiActionRunnable;

/**
 * Routing and navigation: the routing points, the route and its alternatives, guidance along it
 * and the listeners told about it. The route itself comes from the engine (EngineRouting).
 * Coordinates are ints in 1/3,600,000 degree.
 */
public class RtgNav
{
	/** Told about navigation state changes and progress. Implementers override what they need. */
	public interface NavigationListener
	{
		default void onNavigationStatusChanged(boolean active, NavigationStatus.Status status) {}
		default void onNavigationStateChanged(boolean active, NavigationStatus.Status status) {}
		default void onNavigationState(boolean active, NavigationStatus.Status status) {}
		default void onNavigationStopped() {}
		default void onNavigationStopped(boolean arrived, NavigationStatus.Status status) {}
		default void onNavigationStarted() {}
		default void onNavigationPaused() {}
		default void onNavigationResumed() {}
		default void onRouteStarted() {}
		default void onRouteStopped() {}
		default void onArrived(boolean arrived) {}
		default void onCategoryChanged(int category) {}
		default void onRouteChanged() {}
		default void onRouteCleared() {}
		default void onRouteProgress(int progress) {}
		default void onNavigationTick() {}
		default void onNavigationRefresh() {}
		default void onPositionChanged() {}
		default void onMovingChanged(boolean moving) {}
		default void onSoundMuted(boolean muted) {}
		default void onAppReady() {}
		default void onIntEvent(int event) {}
	}

	/** Told about each new position. */
	public interface GPSUpdateListener
	{
		default void onNewGPSPosition(int x, int y, long time) {}
		default void onGPSUpdate(int x, int y, long time) {}
		default void onGpsStatusChanged(int status) {}
		default void onGpsStatusChanged(boolean valid) {}
	}

	/** Told about route calculations and the progress along the route. */
	public interface RouteRecalculateListener
	{
		default void onRouteCalculationStarted() {}
		default void onRouteCalculationFinished() {}
		default void onRouteCalculationFailed() {}
		default void onRouteRecalculationFailed() {}
		default void onRouteProgress(int progress, int oldX, int oldY, int newX, int newY, int oldNode, int newNode,
				int oldDist, int newDist, int oldSign, int newSign, int oldLane) {}
	}

	/** Receives the signpost picture (the direction element's bitmap data). */
	public interface SignpostListener
	{
		void updateBitmap(byte[] data);
	}

	/** Receives the lane picture (the direction element's bitmap data). */
	public interface LaneListener
	{
		void updateBitmap(byte[] data);
	}

	/** Told about each routing point added. */
	public interface RtgPtAddedListener
	{
		void onRoutePointAdded(int index);
	}

	/** Shows navigation information values (getNavigationInfo). */
	public interface NavigationInfo
	{
	}

	public enum NavigationInfoFormat
	{
		/** "value&unUnit" in the chosen units. */
		CURRENT_UNITS_STRING,
		/** the plain number in metres, seconds or km/h. */
		DEFAULT_UNITS_VALUE
	}

	/** Voices: display names, preference values and ids. */
	public static class VoiceLanguages
	{
		public String[] names;
		public String[] values;
		public String[] ids;

		public VoiceLanguages(String[] names, String[] values, String[] ids)
		{
			this.names = names;
			this.values = values;
			this.ids = ids;
		}
	}

	/** The next guidance step. */
	public static class Step
	{
		public String text;
		public boolean exit;
	}

	/** A manoeuvre: {type, subtype, detail, exit number, lat, lon, metres to it from the position}. */
	public static class Manoeuvre
	{
		public int[] dataArray;
	}

	/** An item of the route (itinerary) list. */
	public static class RouteItem
	{
		public int[] info;
	}

	public static RtgNav instance = null;

	public static synchronized RtgNav getInstance()
	{
		if (instance == null)
			instance = new RtgNav();
		return instance;
	}

	/** Arrival radius in metres. */
	public static final int ARRIVAL_DISTANCE = 30;
	/** Distance off the route that makes navigation recalculate it. */
	public static final int OFF_ROUTE_DISTANCE = 150;
	/** Distance before a manoeuvre at which it is announced. */
	public static final int ANNOUNCE_DISTANCE = 300;

	public Context context = null;
	public SoundsPlayer.Speaker speaker = null;
	public boolean format24h = true;

	public boolean resetRoute = false;
	public boolean recalculationNeeded = false;
	public boolean detourActive = false;
	public boolean driverViewPending = false;
	/** The last position was faster than the pedestrian profile's speed (ActionRunner 14 told it). */
	public boolean pedestrianTooQuick = false;
	public boolean showRouteRequested = false;
	public boolean calculateRouteRequested = false;
	public boolean navigateImmediately = false;
	public int linkDescription_cache_lifetime = 0;

	public final Object routeLock = new Object();
	public boolean routeBusy = false;
	public final Object signpostLock = new Object();
	public final List<SignpostListener> signpostListeners = new ArrayList<>();
	public final Object laneLock = new Object();
	public final List<LaneListener> laneListeners = new ArrayList<>();
	public RtgPtAddedListener pointAddedListener = null;
	public RouteCalculator routeCalculator = new RouteCalculator();

	public final List<NavigationListener> navigationListeners = new CopyOnWriteArrayList<>();
	public final List<GPSUpdateListener> gpsListeners = new CopyOnWriteArrayList<>();
	public final List<RouteRecalculateListener> recalculateListeners = new CopyOnWriteArrayList<>();

	/** The routing points: the departure first (if any), the waypoints, the destination last (if any). */
	public final ArrayList<RoutingPoint> points = new ArrayList<>();
	public int nextPointId = 1;
	public final ArrayList<Link> disabledLinks = new ArrayList<>();
	public final ArrayList<Link> shownLinks = new ArrayList<>();
	/** The points the route in use was computed through, and the ids of those navigation has reached. */
	public ArrayList<RoutingPoint> routePoints = new ArrayList<>();
	public final java.util.HashSet<Integer> reached = new java.util.HashSet<>();
	/** Restrictions set on links (LinkParamsEditor). */
	public final java.util.HashMap<Link, LinkParams> linkParams = new java.util.HashMap<>();
	public final ArrayList<Integer> highlights = new ArrayList<>();

	/** The route in use and the alternatives it was chosen from. */
	public EngineRouting.Route route = null;
	public EngineRouting.Route[] alternatives = null;
	public boolean navigateAfterChoice = false;
	public NavigationStatus.Status.Source source = NavigationStatus.Status.Source.ENone;

	/** Guidance state: metres travelled along the route and the manoeuvres already announced. */
	public int travelled = 0;
	public int announced = 0;
	public int itineraryCount = 0;
	public int waypointTolerance = ARRIVAL_DISTANCE;
	public long startTime = 0;
	/** Whether the position on the route is known since guidance began. */
	public boolean stateDetermined = false;
	public boolean soundMuted = false;

	/** The last position. */
	public boolean hasPosition = false;
	public int posLat, posLon, posSpeed, posAngle, posAlt, posAccuracy;
	public long posTime = 0;
	public boolean moving = false;

	/** View state handed to the map renderer. */
	public boolean navigationView = false, centered = false, northFixed = false;
	public boolean lineToDestination = false;
	public int overviewMode = 0, savedOverviewMode = 0;
	public boolean signpostsVisible = true;
	/** Opacity of the route line, 0-255. */
	public int routeHighlightOpacity = 160;
	public boolean truckRestrictions = true;

	public final Handler mainHandler = new Handler(Looper.getMainLooper());

	public final void init()
	{
		context = NavigatorApplication.instance;
		if (context != null)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			format24h = prefs.getBoolean(context.getString(R.string.cfg_app_format24h), true);
			applyTruckRestrictions();
			applyRouteHighlightOpacity();
		}
	}

	public final void init(SoundsPlayer.Speaker speaker)
	{
		init();
		this.speaker = speaker;
	}

	/**
	 * Closes the engine's routing: the points are stored in the default set (init and
	 * loadRoutingPoints bring them back) and dropped from memory with the route.
	 */
	public final void clean()
	{
		if (context != null)
			saveRoutingPoints("default_set");
		synchronized (routeLock)
		{
			route = null;
			alternatives = null;
			points.clear();
		}
	}

	// ---------- listeners ----------------------------------------------------------------------

	public final void addNavigationListener(NavigationListener l)
	{
		if (l != null && !navigationListeners.contains(l))
			navigationListeners.add(l);
	}

	public final void removeNavigationListener(NavigationListener l)
	{
		navigationListeners.remove(l);
	}

	public final void addGPSUpdateListener(GPSUpdateListener l)
	{
		if (l != null && !gpsListeners.contains(l))
			gpsListeners.add(l);
	}

	public final void removeGPSUpdateListener(GPSUpdateListener l)
	{
		gpsListeners.remove(l);
	}

	public final void addRecalculateListener(RouteRecalculateListener l)
	{
		if (l != null && !recalculateListeners.contains(l))
			recalculateListeners.add(l);
	}

	public final void removeRecalculateListener(RouteRecalculateListener l)
	{
		recalculateListeners.remove(l);
	}

	public final void addSignpostListener(SignpostListener l)
	{
		synchronized (signpostLock)
		{
			if (l != null && !signpostListeners.contains(l))
				signpostListeners.add(l);
		}
	}

	public final void addLaneListener(LaneListener l)
	{
		synchronized (laneLock)
		{
			if (l != null && !laneListeners.contains(l))
				laneListeners.add(l);
		}
	}

	public final void removeLaneListener(LaneListener l)
	{
		synchronized (laneLock)
		{
			laneListeners.remove(l);
		}
	}

	public final void setSignpostsVisibility(boolean visible)
	{
		signpostsVisible = visible;
		// the map hid both panels: the next position sends their pictures again
		lanesShown = signpostShown = null;
	}

	/** A touch on the signpost panel: it shows the next manoeuvre on the map. */
	public final void onSignpostTouched()
	{
		Manoeuvre m = getManoeuvre(0);
		if (m.dataArray[0] != 0)
			Map.getInstance().centerOn(m.dataArray[4], m.dataArray[5], -1);
	}

	public final void fireStatus()
	{
		NavigationStatus.Status s = NavigationStatus.status;
		boolean active = s == NavigationStatus.Status.ENavigating;
		// no lanes and signposts without guidance
		if (!active)
			updateDirectionElements(null);
		for (NavigationListener l : navigationListeners)
		{
			l.onNavigationStatusChanged(active, s);
			l.onNavigationStateChanged(active, s);
			l.onNavigationState(false, s);
		}
	}

	/** Itinerary items the engine prepares with each new route. */
	public static final int ITINERARY_FIRST = 10;

	public final void fireRouteChanged()
	{
		// a new route comes with the first part of its itinerary
		itineraryCount = Math.min(itineraryTotal(), ITINERARY_FIRST);
		for (NavigationListener l : navigationListeners)
			l.onRouteChanged();
		Map.getInstance().invalidate();
	}

	/** Calculation events: 0 started, 1 finished, 2 failed, 3 recalculation failed. */
	public final void fireCalculation(int what)
	{
		if (what <= 1)
		{
			// the calculation's progress: 0 at its start, 100 when done
			int progress = what == 0 ? 0 : 100;
			// a recalculation while navigating keeps the map's view (MapModeManager centres the map on progress 0)
			for (NavigationListener l : navigationListeners)
				if (!NavigationStatus.isNavigating(false))
					l.onRouteProgress(progress);
			for (RouteRecalculateListener l : recalculateListeners)
				l.onRouteProgress(progress, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		}
		for (RouteRecalculateListener l : recalculateListeners)
		{
			if (what == 0)
				l.onRouteCalculationStarted();
			else if (what == 1)
				l.onRouteCalculationFinished();
			else if (what == 2)
				l.onRouteCalculationFailed();
			else
				l.onRouteRecalculationFailed();
		}
	}

	// ---------- routing points -----------------------------------------------------------------

	public final void setWaypointTolerance(int metres)
	{
		waypointTolerance = Math.max(1, metres);
	}

	/** Clears the points before new ones are added, when resetRoute asks for it. */
	public final void prepareRoutePoints()
	{
		if (resetRoute)
		{
			resetRoute = false;
			deleteAllRoutingPoints();
		}
	}

	/** Point type of the add calls (2 departure, 1 destination, 3 waypoint) to the list type (0, 1, 2). */
	public static int listType(int addType)
	{
		return addType == 2 ? 0 : (addType == 1 ? 1 : 2);
	}

	/**
	 * Adds a routing point. type: 2 departure, 1 destination, 3 waypoint. A new departure or
	 * destination replaces the old one. via marks a point added on the way (clearViaPoints removes
	 * those). Returns the point's id (above 0), or 0 when it cannot be added.
	 */
	public final int addRoutePoint(int type, int lat, String name, boolean via, int lon, int poiId)
	{
		if (type < 1 || type > 3 || Math.abs(lat) > 90 * 3600000 || Math.abs(lon) > 180 * 3600000)
			return 0;
		// a point on a link closed in the link editor lies where the vehicle may not go (told on the phone's map)
		if (com.altevo.navigator.map.MapActivity.instance != null && onClosedLink(lat, lon))
			mainHandler.post(new ActionRunner(13));
		RoutingPoint p;
		int index;
		synchronized (routeLock)
		{
			int t = listType(type);
			p = new RoutingPoint(nextPointId++, t, name != null ? name : "", false, lat, lon);
			p.via = via;
			p.poiId = poiId;
			if (t == 0)
			{
				if (hasDeparture())
					points.remove(0);
				points.add(0, p);
			}
			else if (t == 1)
			{
				if (hasDestination())
					points.remove(points.size() - 1);
				points.add(p);
			}
			else
			{
				// a waypoint goes before the destination; on the way, before the next unreached point
				int at = hasDestination() ? points.size() - 1 : points.size();
				if (via && route != null && NavigationStatus.isNavigating(false))
					at = Math.min(at, Math.max(hasDeparture() ? 1 : 0, firstUnreachedPoint()));
				points.add(at, p);
			}
			index = points.indexOf(p);
		}
		pointsChanged();
		if (pointAddedListener != null)
			pointAddedListener.onRoutePointAdded(index);
		return p.id;
	}

	/** Adds a point while navigating and computes the route again. */
	public final int addNavPoint(int type, int lat, String name, boolean via, int lon, int poiId)
	{
		int id = addRoutePoint(type, lat, name, via, lon, poiId);
		if (id > 0 && route != null)
			recalculate();
		return id;
	}

	public final void removeNavPoint(int id)
	{
		if (removePoint(id) && route != null)
			recalculate();
	}

	/** Adds a routing point given as (type, lat, lon, name); returns 0 on failure. */
	public final int addRtgPoint(int type, int lat, int lon, String name, boolean via)
	{
		return addRoutePoint(type, lat, name, via, lon, -1);
	}

	/** Sets (replaces) the departure or destination, or adds a waypoint. */
	public final int setRoutePoint(int type, int lat, String name, boolean via, int lon, int poiId)
	{
		return addRoutePoint(type, lat, name, via, lon, poiId);
	}

	public final boolean removePoint(int id)
	{
		boolean removed = false;
		synchronized (routeLock)
		{
			for (int i = 0; i < points.size(); i++)
			{
				if (points.get(i).id == id)
				{
					points.remove(i);
					removed = true;
					break;
				}
			}
		}
		if (removed)
			pointsChanged();
		return removed;
	}

	/** Removes the waypoints added on the way. */
	public final void clearViaPoints()
	{
		boolean changed = false;
		synchronized (routeLock)
		{
			for (int i = points.size() - 1; i >= 0; i--)
			{
				if (points.get(i).via)
				{
					points.remove(i);
					changed = true;
				}
			}
		}
		if (changed)
		{
			pointsChanged();
			if (route != null)
				recalculate();
		}
	}

	public final void deleteAllRoutingPoints()
	{
		deleteRoutingPoints(0, true);
	}

	/** Deletes the points from the index on: all of them, or (all false) only the waypoints. */
	public final void deleteRoutingPoints(int from, boolean all)
	{
		synchronized (routeLock)
		{
			for (int i = points.size() - 1; i >= Math.max(0, from); i--)
			{
				if (all || points.get(i).type == 2)
					points.remove(i);
			}
		}
		if (all && !NavigationStatus.isNavigating(false))
			clearRoute();
		pointsChanged();
	}

	public final boolean hasDeparture()
	{
		synchronized (routeLock)
		{
			return !points.isEmpty() && points.get(0).type == 0;
		}
	}

	public final boolean hasDestination()
	{
		synchronized (routeLock)
		{
			return !points.isEmpty() && points.get(points.size() - 1).type == 1;
		}
	}

	public final boolean hasWaypoints()
	{
		synchronized (routeLock)
		{
			for (RoutingPoint p : points)
				if (p.type == 2)
					return true;
			return false;
		}
	}

	public final String getDestinationName()
	{
		synchronized (routeLock)
		{
			return hasDestination() ? points.get(points.size() - 1).name : "";
		}
	}

	public final RoutingPoint[] getRoutingPoints()
	{
		synchronized (routeLock)
		{
			return points.toArray(new RoutingPoint[0]);
		}
	}

	/** The points of the current route (the routing points). */
	public final RoutingPoint[] getRoutePoints()
	{
		return getRoutingPoints();
	}

	/** Moves the point with the id by delta places; the departure and destination stay at their ends. */
	public final void moveRoutingPoint(int id, int delta)
	{
		synchronized (routeLock)
		{
			int i = indexOfPoint(id);
			if (i < 0)
				return;
			RoutingPoint p = points.remove(i);
			int lo = hasDeparture() ? 1 : 0;
			int hi = hasDestination() ? points.size() - 1 : points.size();
			int to = Math.max(lo, Math.min(hi, i + delta));
			if (p.type != 2)
				to = i;
			points.add(to, p);
		}
		pointsChanged();
	}

	public final int indexOfPoint(int id)
	{
		for (int i = 0; i < points.size(); i++)
			if (points.get(i).id == id)
				return i;
		return -1;
	}

	public final void enablePoint(int id)
	{
		setPointDisabled(id, false);
	}

	public final void disablePoint(int id)
	{
		setPointDisabled(id, true);
	}

	public final void setPointDisabled(int id, boolean disabled)
	{
		synchronized (routeLock)
		{
			int i = indexOfPoint(id);
			if (i < 0)
				return;
			points.get(i).disabled = disabled;
		}
		pointsChanged();
	}

	/** Reverses the order: the destination becomes the departure and the other way round. */
	public final void reverseRoute()
	{
		synchronized (routeLock)
		{
			java.util.Collections.reverse(points);
			for (RoutingPoint p : points)
			{
				if (p.type == 0)
					p.type = 1;
				else if (p.type == 1)
					p.type = 0;
			}
		}
		pointsChanged();
	}

	/** Orders the waypoints so that each is followed by the nearest one left (from the departure on). */
	public final void optimiseRoute()
	{
		synchronized (routeLock)
		{
			ArrayList<RoutingPoint> wp = new ArrayList<>();
			for (RoutingPoint p : points)
				if (p.type == 2)
					wp.add(p);
			if (wp.size() < 2)
				return;
			points.removeAll(wp);
			int lat, lon;
			if (hasDeparture())
			{
				lat = points.get(0).lat;
				lon = points.get(0).lon;
			}
			else if (hasPosition)
			{
				lat = posLat;
				lon = posLon;
			}
			else
			{
				lat = wp.get(0).lat;
				lon = wp.get(0).lon;
			}
			int at = hasDeparture() ? 1 : 0;
			while (!wp.isEmpty())
			{
				RoutingPoint best = null;
				int bestD = Integer.MAX_VALUE;
				for (RoutingPoint p : wp)
				{
					int d = EngineRouting.distance(lat, lon, p.lat, p.lon);
					if (d < bestD)
					{
						bestD = d;
						best = p;
					}
				}
				wp.remove(best);
				points.add(at++, best);
				lat = best.lat;
				lon = best.lon;
			}
		}
		pointsChanged();
	}

	/** Skips the next waypoint not reached yet. */
	public final void skipWaypoint()
	{
		int id = -1;
		synchronized (routeLock)
		{
			int i = firstUnreachedPoint();
			if (i >= 0 && i < points.size() && points.get(i).type == 2)
				id = points.get(i).id;
		}
		if (id >= 0)
			removeNavPoint(id);
	}

	/** Index (in points) of the first routing point after the departure that navigation has not reached yet. */
	public final int firstUnreachedPoint()
	{
		synchronized (routeLock)
		{
			for (int i = hasDeparture() ? 1 : 0; i < points.size(); i++)
				if (!reached.contains(points.get(i).id))
					return i;
			return points.size();
		}
	}

	public final void pointsChanged()
	{
		if (route != null && !NavigationStatus.isNavigating(false))
			clearRoute();
		Map.getInstance().invalidate();
	}

	// ---------- routing-point sets (saved routes) ------------------------------------------------

	public final File routesDir()
	{
		Context c = context != null ? context : NavigatorApplication.instance;
		File dir = new File(c.getFilesDir(), "routes");
		dir.mkdirs();
		return dir;
	}

	public final File setFile(String name)
	{
		try
		{
			return new File(routesDir(), URLEncoder.encode(name, "UTF-8") + ".rtp");
		}
		catch (Exception e)
		{
			return new File(routesDir(), name.hashCode() + ".rtp");
		}
	}

	/** Writes the points to a set file: one point a line, "type;lat;lon;disabled;name". */
	public final boolean writeSet(String name, List<RoutingPoint> list)
	{
		try (PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(setFile(name)), StandardCharsets.UTF_8)))
		{
			for (RoutingPoint p : list)
				w.println(p.type + ";" + p.lat + ";" + p.lon + ";" + (p.disabled ? 1 : 0) + ";" + p.name.replace('\n', ' '));
			w.flush();
			return !w.checkError();
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public final ArrayList<RoutingPoint> readSet(String name)
	{
		File f = setFile(name);
		if (!f.exists())
			return null;
		ArrayList<RoutingPoint> list = new ArrayList<>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)))
		{
			String line;
			while ((line = r.readLine()) != null)
			{
				String[] s = line.split(";", 5);
				if (s.length < 5)
					continue;
				list.add(new RoutingPoint(nextPointId++, Integer.parseInt(s[0]), s[4], s[3].equals("1"),
						Integer.parseInt(s[1]), Integer.parseInt(s[2])));
			}
		}
		catch (Exception e)
		{
			return null;
		}
		return list;
	}

	public final void saveRoutingPoints(String name)
	{
		synchronized (routeLock)
		{
			writeSet(name, new ArrayList<>(points));
		}
	}

	public final void loadRoutingPoints(String name)
	{
		ArrayList<RoutingPoint> list = readSet(name);
		if (list == null)
			return;
		synchronized (routeLock)
		{
			points.clear();
			points.addAll(list);
		}
		pointsChanged();
	}

	public final File orderFile()
	{
		return new File(routesDir(), "order.txt");
	}

	/** Names of the saved sets in their order (the default set left out). */
	public final String[] allRoutingPointsSets()
	{
		ArrayList<String> names = new ArrayList<>();
		File of = orderFile();
		if (of.exists())
		{
			try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(of), StandardCharsets.UTF_8)))
			{
				String line;
				while ((line = r.readLine()) != null)
					if (line.length() > 0 && setFile(line).exists() && !names.contains(line))
						names.add(line);
			}
			catch (Exception e)
			{
				// keep what was read
			}
		}
		File[] files = routesDir().listFiles();
		if (files != null)
		{
			Arrays.sort(files);
			for (File f : files)
			{
				String n = f.getName();
				if (!n.endsWith(".rtp"))
					continue;
				try
				{
					n = URLDecoder.decode(n.substring(0, n.length() - 4), "UTF-8");
				}
				catch (Exception e)
				{
					continue;
				}
				if (!n.equals("default_set") && !names.contains(n))
					names.add(n);
			}
		}
		return names.toArray(new String[0]);
	}

	public final void writeOrder(List<String> names)
	{
		try (PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(orderFile()), StandardCharsets.UTF_8)))
		{
			for (String n : names)
				w.println(n);
		}
		catch (Exception e)
		{
			// the order falls back to the names
		}
	}

	/** Creates an empty set (a folder entry). */
	public final void createRoutingPoints(String name)
	{
		if (!setFile(name).exists())
		{
			writeSet(name, new ArrayList<>());
			ArrayList<String> names = new ArrayList<>(Arrays.asList(allRoutingPointsSets()));
			writeOrder(names);
		}
	}

	public final void createFolder(String name)
	{
		createRoutingPoints(name);
	}

	/** Puts the sets in the order given: ord[i] is the old index of the set that goes to place i. */
	public final void sortRoutingPointsSets(int[] ord)
	{
		String[] names = allRoutingPointsSets();
		ArrayList<String> sorted = new ArrayList<>();
		for (int i : ord)
			if (i >= 0 && i < names.length && !sorted.contains(names[i]))
				sorted.add(names[i]);
		for (String n : names)
			if (!sorted.contains(n))
				sorted.add(n);
		writeOrder(sorted);
	}

	public final void moveRoutingPointsSet(int from, int to)
	{
		ArrayList<String> names = new ArrayList<>(Arrays.asList(allRoutingPointsSets()));
		if (from < 0 || from >= names.size())
			return;
		String n = names.remove(from);
		names.add(Math.max(0, Math.min(names.size(), to)), n);
		writeOrder(names);
	}

	public final void renameRoutingPointsSet(String oldName, String newName)
	{
		renameRoute(oldName, newName);
	}

	public final boolean routeExists(String name)
	{
		return setFile(name).exists();
	}

	/** Saves the current routing points as a set. */
	public final boolean saveRoute(String name)
	{
		boolean existed = routeExists(name);
		boolean ok;
		synchronized (routeLock)
		{
			ok = writeSet(name, new ArrayList<>(points));
		}
		if (ok && !existed)
		{
			ArrayList<String> names = new ArrayList<>(Arrays.asList(allRoutingPointsSets()));
			writeOrder(names);
		}
		return ok;
	}

	public final void loadRoute(String name)
	{
		loadRoutingPoints(name);
	}

	public final void deleteRoute(String name)
	{
		setFile(name).delete();
		ArrayList<String> names = new ArrayList<>(Arrays.asList(allRoutingPointsSets()));
		names.remove(name);
		writeOrder(names);
	}

	public final void renameRoute(String oldName, String newName)
	{
		File f = setFile(oldName);
		if (!f.exists() || oldName.equals(newName))
			return;
		ArrayList<String> names = new ArrayList<>(Arrays.asList(allRoutingPointsSets()));
		if (f.renameTo(setFile(newName)))
		{
			int i = names.indexOf(oldName);
			if (i >= 0)
				names.set(i, newName);
			writeOrder(names);
		}
	}

	// ---------- links --------------------------------------------------------------------------

	/** A link from three ints of the data at the offset: map id, link id, sub id. */
	public static Link createLink(int[] data, int offset)
	{
		Link link = new Link();
		if (data != null && data.length >= offset + 3)
		{
			link.mapId = data[offset];
			link.linkId = data[offset + 1];
			link.subId = data[offset + 2];
		}
		else
			link.mapId = Link.INVALID_MAP;
		return link;
	}

	/** Shows a link on the map (only it when exclusive). */
	public final void showLink(Link link, boolean keepOthers)
	{
		synchronized (shownLinks)
		{
			if (!keepOthers)
				shownLinks.clear();
			shownLinks.add(link);
		}
		int[] c = linkCentre(link);
		if (c != null)
			Map.getInstance().centerOn(c[0], c[1], -1);
		Map.getInstance().invalidate();
	}

	/** Adds a link to the ones shown on the map. */
	public final void addLink(Link link, boolean exclusive)
	{
		synchronized (shownLinks)
		{
			if (exclusive)
				shownLinks.clear();
			if (!shownLinks.contains(link))
				shownLinks.add(link);
		}
		Map.getInstance().invalidate();
	}

	/**
	 * The link under a screen point. The stand-in engine has no road network: its links are the
	 * legs of the current route (map id 0, link id the leg, sub id the variant). Map id 65535 means none.
	 */
	public final Link getLinkAt(int x, int y)
	{
		Link link = new Link();
		link.mapId = Link.INVALID_MAP;
		EngineRouting.Route r = route;
		if (r == null)
			return link;
		int[] c = new int[2];
		Map.getInstance().toCoords(c, x, y);
		int[] pr = r.project(c[1], c[0]);
		int metresPerPixel = Math.max(1, MapViewCache.zoom / Math.max(1, MapViewCache.width));
		if (pr[1] > 20 * metresPerPixel)
			return link;
		link.mapId = 0;
		link.linkId = Math.max(0, r.nextVertex(pr[0]) - 1);
		link.subId = r.variant;
		link.lat = c[1];
		link.lon = c[0];
		return link;
	}

	/** Whether the position lies on a leg of the route (as near as getLinkAt takes a tap) that is disabled or blocked (LinkParamsEditor). */
	public final boolean onClosedLink(int lat, int lon)
	{
		EngineRouting.Route r = route;
		if (r == null)
			return false;
		int[] pr = r.project(lat, lon);
		Link link = new Link();
		link.linkId = Math.max(0, r.nextVertex(pr[0]) - 1);
		link.subId = r.variant;
		return pr[1] <= 20 * Math.max(1, MapViewCache.zoom / Math.max(1, MapViewCache.width))
				&& (isLinkDisabled(link) || jniGetLinkParamsRtgIds(0, link.linkId, link.subId, 0, 0).blocked);
	}

	public final int[] linkCentre(Link link)
	{
		EngineRouting.Route r = route;
		if (link.lat != 0 || link.lon != 0)
			return new int[] {link.lat, link.lon};
		if (r != null && link.mapId == 0 && link.linkId >= 0 && link.linkId + 1 < r.lat.length)
			return new int[] {(r.lat[link.linkId] + r.lat[link.linkId + 1]) / 2, (r.lon[link.linkId] + r.lon[link.linkId + 1]) / 2};
		return null;
	}

	public final Link[] getDisabledLinks()
	{
		synchronized (disabledLinks)
		{
			return disabledLinks.toArray(new Link[0]);
		}
	}

	public final boolean isLinkDisabled(Link link)
	{
		synchronized (disabledLinks)
		{
			return disabledLinks.contains(link);
		}
	}

	public final void disableLink(Link link)
	{
		synchronized (disabledLinks)
		{
			if (!disabledLinks.contains(link))
				disabledLinks.add(link);
		}
	}

	public final void enableLink(Link link)
	{
		synchronized (disabledLinks)
		{
			disabledLinks.remove(link);
		}
	}

	public final String getLinkDescription(Link link)
	{
		String s = "Link " + link.mapId + "/" + link.linkId + "/" + link.subId;
		int[] c = linkCentre(link);
		if (c != null)
			s += String.format(Locale.US, " (%.5f, %.5f)", c[0] / 3600000.0, c[1] / 3600000.0);
		return s;
	}

	public final File disabledLinksFile()
	{
		Context c = context != null ? context : NavigatorApplication.instance;
		return new File(c.getFilesDir(), "disabled_links.txt");
	}

	/** Saves the disabled links: one a line, "mapId;linkId;subId;lat;lon". */
	public final boolean saveDisabledLinks()
	{
		try (PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(disabledLinksFile()), StandardCharsets.UTF_8)))
		{
			for (Link l : getDisabledLinks())
				w.println(l.mapId + ";" + l.linkId + ";" + l.subId + ";" + l.lat + ";" + l.lon);
			w.flush();
			if (w.checkError())
				return false;
		}
		catch (Exception e)
		{
			return false;
		}
		// the link restrictions: "mapId;linkId;subId;speedLimit;averageSpeed;grossWeight;weightPerAxle;width;length;height;hazmat;noTrucks;blocked;frc"
		try (PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(linkParamsFile()), StandardCharsets.UTF_8)))
		{
			synchronized (linkParams)
			{
				for (java.util.Map.Entry<Link, LinkParams> e : linkParams.entrySet())
				{
					Link l = e.getKey();
					LinkParams p = e.getValue();
					w.println(l.mapId + ";" + l.linkId + ";" + l.subId + ";" + p.speedLimit + ";" + p.averageSpeed + ";" + p.grossWeight + ";"
							+ p.weightPerAxle + ";" + p.width + ";" + p.length + ";" + p.height + ";" + p.hazmat + ";" + p.noTrucks + ";"
							+ p.blocked + ";" + p.frc);
				}
			}
			w.flush();
			return !w.checkError();
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public final void loadDisabledLinks()
	{
		File f = disabledLinksFile();
		if (!f.exists())
			return;
		ArrayList<Link> list = new ArrayList<>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)))
		{
			String line;
			while ((line = r.readLine()) != null)
			{
				String[] s = line.split(";");
				if (s.length < 5)
					continue;
				Link l = new Link();
				l.mapId = Integer.parseInt(s[0]);
				l.linkId = Integer.parseInt(s[1]);
				l.subId = Integer.parseInt(s[2]);
				l.lat = Integer.parseInt(s[3]);
				l.lon = Integer.parseInt(s[4]);
				list.add(l);
			}
		}
		catch (Exception e)
		{
			return;
		}
		synchronized (disabledLinks)
		{
			disabledLinks.clear();
			disabledLinks.addAll(list);
		}
		File pf = linkParamsFile();
		if (!pf.exists())
			return;
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(pf), StandardCharsets.UTF_8)))
		{
			String line;
			while ((line = r.readLine()) != null)
			{
				String[] s = line.split(";");
				if (s.length < 14)
					continue;
				Link l = new Link();
				l.mapId = Integer.parseInt(s[0]);
				l.linkId = Integer.parseInt(s[1]);
				l.subId = Integer.parseInt(s[2]);
				LinkParams p = new LinkParams();
				p.speedLimit = (int) Double.parseDouble(s[3]);
				p.averageSpeed = (int) Double.parseDouble(s[4]);
				p.grossWeight = Double.parseDouble(s[5]);
				p.weightPerAxle = Double.parseDouble(s[6]);
				p.width = Double.parseDouble(s[7]);
				p.length = Double.parseDouble(s[8]);
				p.height = Double.parseDouble(s[9]);
				p.hazmat = Boolean.parseBoolean(s[10]);
				p.noTrucks = Boolean.parseBoolean(s[11]);
				p.blocked = Boolean.parseBoolean(s[12]);
				p.frc = Integer.parseInt(s[13]);
				synchronized (linkParams)
				{
					linkParams.put(l, p);
				}
			}
		}
		catch (Exception e)
		{
			// keep what was read
		}
	}

	/** The restrictions of a link: the ones set on it, else those the vehicle's speed gives. */
	public final LinkParams jniGetLinkParamsRtgIds(int mapId, int linkId, int subId, int x, int y)
	{
		Link key = new Link();
		key.mapId = mapId;
		key.linkId = linkId;
		key.subId = subId;
		synchronized (linkParams)
		{
			LinkParams stored = linkParams.get(key);
			if (stored != null)
				return stored;
		}
		LinkParams p = new LinkParams();
		p.speedLimit = vehicleSpeed();
		p.averageSpeed = (int) Math.round(vehicleSpeed() * 0.8);
		p.blocked = false;
		return p;
	}

	public final void jniSetLinkParamsRtgIds(int mapId, int linkId, int subId, LinkParams params)
	{
		Link key = new Link();
		key.mapId = mapId;
		key.linkId = linkId;
		key.subId = subId;
		synchronized (linkParams)
		{
			linkParams.put(key, params);
		}
		if (route != null)
			recalculationNeeded = true;
	}

	public final File linkParamsFile()
	{
		Context c = context != null ? context : NavigatorApplication.instance;
		return new File(c.getFilesDir(), "link_params.txt");
	}

	// ---------- highlights and view --------------------------------------------------------------

	public final void removeHighlight(int index, boolean refresh)
	{
		synchronized (highlights)
		{
			highlights.remove(Integer.valueOf(index));
		}
		if (refresh)
			refreshHighlights();
	}

	public final void clearHighlights()
	{
		synchronized (highlights)
		{
			highlights.clear();
		}
		synchronized (shownLinks)
		{
			shownLinks.clear();
		}
	}

	public final void refreshHighlights()
	{
		Map.getInstance().invalidate();
	}

	public final void setViewMode(boolean navigation, boolean centered, boolean northFixed)
	{
		this.navigationView = navigation;
		this.centered = centered;
		this.northFixed = northFixed;
		Map.getInstance().invalidate();
	}

	public final void setLineToDestination(boolean enabled)
	{
		lineToDestination = enabled;
	}

	/** Overview of the route: -1 shows the whole route, 0 none. */
	public final void setOverviewMode(int mode)
	{
		if (overviewMode == 0)
			savedOverviewMode = 0;
		overviewMode = mode;
		if (mode != 0)
			showWholeRoute();
	}

	public final void restoreOverviewMode()
	{
		overviewMode = savedOverviewMode;
	}

	public final void showWholeRoute()
	{
		EngineRouting.Route r = route;
		if (r == null)
			return;
		int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE, minLon = Integer.MAX_VALUE, maxLon = Integer.MIN_VALUE;
		for (int i = 0; i < r.lat.length; i++)
		{
			minLat = Math.min(minLat, r.lat[i]);
			maxLat = Math.max(maxLat, r.lat[i]);
			minLon = Math.min(minLon, r.lon[i]);
			maxLon = Math.max(maxLon, r.lon[i]);
		}
		int span = Math.max(EngineRouting.distance(minLat, minLon, minLat, maxLon), EngineRouting.distance(minLat, minLon, maxLat, minLon));
		// a move still animating (a place shown on the map just before) would end away from the route
		Animator.getInstance().cancel();
		Map.getInstance().centerOn((minLat + maxLat) / 2, (minLon + maxLon) / 2, Math.max(500, span * 13 / 10));
	}

	public final void refreshRoute()
	{
		Map.getInstance().invalidate();
	}

	public final boolean isSoundEnabled()
	{
		if (speaker == null || context == null || SoundsPlayer.volumeMuted)
			return false;
		String voice = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.cfg_app_navigation_voice), "sound_en");
		return !"none".equals(voice);
	}

	public final void applyTruckRestrictions()
	{
		if (context != null)
			truckRestrictions = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.cfg_truck_restrictions), true);
		if (route != null)
			recalculationNeeded = true;
	}

	/** Whether the map data hold truck restrictions (data sets with TT data). */
	public final boolean hasTruckRestrictions()
	{
		for (EngineCore.Sheet s : EngineCore.sheets())
			if ("earth_ta".equals(EngineCore.sheetDataSet(s)))
				return true;
		return false;
	}

	public final void applyRouteHighlightOpacity()
	{
		if (context != null)
		{
			try
			{
				routeHighlightOpacity = PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.cfg_route_highlight_opacity), 160);
			}
			catch (ClassCastException e)
			{
				routeHighlightOpacity = 160;
			}
		}
		Map.getInstance().invalidate();
	}

	// ---------- speed cameras ----------------------------------------------------------------------

	/** Place type of the speed cameras in the map data. */
	public static final String SCOUT_TYPE = "speed_camera";
	/** Farthest camera ahead that is reported, and how far off the route it may lie (metres). */
	public static final int SCOUT_RANGE = 1000;
	public static final int SCOUT_OFF_ROUTE = 50;

	/** The speed camera sources: each map-data sheet holding speed cameras (path = its id). */
	public final ScoutSources getScoutSources()
	{
		ScoutSources sources = new ScoutSources();
		ArrayList<String> ids = new ArrayList<>();
		for (EngineCore.Place p : EngineCore.places())
			if (SCOUT_TYPE.equals(p.type) && p.sheetId != null && !ids.contains(p.sheetId))
				ids.add(p.sheetId);
		for (EngineCore.Sheet sheet : EngineCore.sheets())
		{
			if (!ids.contains(sheet.id()))
				continue;
			String caption = sheet.header.get("sheet_caption");
			sources.list.add(new ScoutSources.ScoutSource(caption != null ? caption : sheet.id(), sheet.id()));
		}
		return sources;
	}

	/** Reports the nearest chosen speed camera ahead on the route (Scout: level 0 within 100 m, 1 within 500 m, 2 within 1000 m, 3 none). */
	public final void updateScout(EngineRouting.Route r)
	{
		if (context == null)
			return;
		String chosen = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.cfg_scout_sources), "");
		EngineCore.Place camera = placeAhead(r, SCOUT_TYPE, SCOUT_RANGE, p -> p.sheetId != null && Arrays.asList(chosen.split(";")).contains(p.sheetId));
		int best = camera == null ? -1 : r.project(camera.lat, camera.lon)[0] - travelled;
		int level = best < 0 ? 3 : (best <= 100 ? 0 : (best <= 500 ? 1 : 2));
		Scout.distance = best;
		Scout.alarmPending = best >= 0;
		if (level != Scout.level)
			Scout.setLevel(level);
	}

	// ---------- lanes and signposts ----------------------------------------------------------------

	/** Place types of the lane arrows and the signposts in the map data; each is shown this far ahead (metres). */
	public static final String LANES_TYPE = "lanes";
	public static final String SIGNPOST_TYPE = "signpost";
	public static final int DIRECTION_RANGE = ANNOUNCE_DISTANCE;

	/** The lanes and signpost places whose pictures were sent last (null: none, empty data sent). */
	public EngineCore.Place lanesShown = null, signpostShown = null;
	/** The lanes ahead (EngineCore.laneData: one int a lane) and their picture; null when none is ahead. */
	public int[] lanes = null;
	public byte[] lanesPicture = null;

	/** The nearest place of the type (that also passes chosen) ahead on the route, within the range, or null. */
	public final EngineCore.Place placeAhead(EngineRouting.Route r, String type, int range, java.util.function.Predicate<EngineCore.Place> chosen)
	{
		EngineCore.Place best = null;
		int bestAhead = range + 1;
		if (r != null)
			for (EngineCore.Place p : EngineCore.places())
			{
				if (!type.equals(p.type) || !chosen.test(p))
					continue;
				int[] pr = r.project(p.lat, p.lon);
				int ahead = pr[0] - travelled;
				if (pr[1] <= SCOUT_OFF_ROUTE && ahead >= 0 && ahead < bestAhead)
				{
					best = p;
					bestAhead = ahead;
				}
			}
		return best;
	}

	/** Sends the pictures of the next lanes and signpost ahead on the route to their listeners (empty data when none is ahead). */
	public final void updateDirectionElements(EngineRouting.Route r)
	{
		EngineCore.Place l = placeAhead(r, LANES_TYPE, DIRECTION_RANGE, p -> true);
		if (l != lanesShown)
		{
			lanesShown = l;
			lanes = l != null ? EngineCore.laneData(l.address) : null;
			lanesPicture = lanes != null ? EngineRenderer.lanePicture(lanes) : null;
			synchronized (laneLock)
			{
				for (LaneListener listener : laneListeners)
					listener.updateBitmap(lanesPicture != null ? lanesPicture : new byte[0]);
			}
		}
		EngineCore.Place s = signpostsVisible ? placeAhead(r, SIGNPOST_TYPE, DIRECTION_RANGE, p -> true) : null;
		if (s != signpostShown)
		{
			signpostShown = s;
			byte[] picture = s != null ? EngineRenderer.signpostPicture(s.name) : new byte[0];
			synchronized (signpostLock)
			{
				for (SignpostListener listener : signpostListeners)
					listener.updateBitmap(picture);
			}
		}
	}

	// ---------- voices ---------------------------------------------------------------------------

	public final boolean isVoiceLocked()
	{
		return false;
	}

	/** The recorded voices: the sound packages in the map data ("sound_<language>"). */
	public final VoiceLanguages getVoices()
	{
		ArrayList<String> ids = new ArrayList<>();
		for (EngineCore.Sheet s : EngineCore.sheets())
		{
			String id = s.id();
			if ("sound".equals(s.header.get("purpose")) && id.startsWith("sound_") && !ids.contains(id))
				ids.add(id);
		}
		String[] names = new String[ids.size()];
		for (int i = 0; i < names.length; i++)
		{
			String lang = ids.get(i).substring(6);
			String display = new Locale(lang).getDisplayLanguage();
			names[i] = display.length() > 0 ? display : lang;
		}
		String[] v = ids.toArray(new String[0]);
		return new VoiceLanguages(names, v, v);
	}

	public final VoiceLanguages getEngineVoiceLanguages()
	{
		return getVoices();
	}

	/** Languages for the speech engine: the device's languages, as "<language>-tts". */
	public final VoiceLanguages getTtsVoiceLanguages()
	{
		ArrayList<String> langs = new ArrayList<>();
		android.os.LocaleList list = android.os.LocaleList.getDefault();
		for (int i = 0; i < list.size(); i++)
			if (!langs.contains(list.get(i).getLanguage()))
				langs.add(list.get(i).getLanguage());
		String[] names = new String[langs.size()], values = new String[langs.size()];
		for (int i = 0; i < names.length; i++)
		{
			names[i] = new Locale(langs.get(i)).getDisplayLanguage();
			values[i] = langs.get(i) + "-tts";
		}
		return new VoiceLanguages(names, values, values);
	}

	// ---------- route calculation ----------------------------------------------------------------

	/** The speed the route's times come from: the active vehicle's, in km/h. */
	public final int vehicleSpeed()
	{
		try
		{
			VehiclesProfile vp = VehiclesProfile.getInstance();
			int s = vp.getMaxSpeed();
			if (s <= 0)
				s = vp.getDefaultMaxSpeed();
			if (s > 0)
				return s;
		}
		catch (RuntimeException e)
		{
			// no vehicle profile yet
		}
		return 80;
	}

	/**
	 * The points the route goes through: the departure (or the position, or the map centre), the
	 * enabled waypoints and the destination; remaining leaves out the points the route in use has
	 * passed.
	 */
	public final ArrayList<RoutingPoint> routeInput(boolean fromPosition, boolean remaining)
	{
		ArrayList<RoutingPoint> in = new ArrayList<>();
		synchronized (routeLock)
		{
			if (!hasDestination())
				return in;
			if (fromPosition && hasPosition)
				in.add(new RoutingPoint(0, 0, "", false, posLat, posLon));
			else if (hasDeparture())
				in.add(points.get(0));
			else if (hasPosition)
				in.add(new RoutingPoint(0, 0, "", false, posLat, posLon));
			else
				in.add(new RoutingPoint(0, 0, "", false, MapViewCache.lat, MapViewCache.lon));
			for (int i = hasDeparture() ? 1 : 0; i < points.size(); i++)
			{
				RoutingPoint p = points.get(i);
				if ((!p.disabled || p.type == 1) && !(remaining && reached.contains(p.id)))
					in.add(p);
			}
		}
		return in;
	}

	/** Computes the routes (the alternatives when asked) for the input; null when none. */
	public final EngineRouting.Route[] computeRoutes(ArrayList<RoutingPoint> in, boolean withAlternatives)
	{
		if (in.size() < 2)
			return null;
		int n = in.size();
		int[] lat = new int[n], lon = new int[n];
		String[] names = new String[n];
		for (int i = 0; i < n; i++)
		{
			lat[i] = in.get(i).lat;
			lon[i] = in.get(i).lon;
			names[i] = in.get(i).name;
		}
		int speed = vehicleSpeed();
		int count = withAlternatives ? EngineRouting.MAX_VARIANTS : 1;
		ArrayList<EngineRouting.Route> list = new ArrayList<>();
		for (int v = 0; v < count; v++)
		{
			EngineRouting.Route r = EngineRouting.compute(lat, lon, names, speed, v);
			if (r != null)
				list.add(r);
		}
		if (list.isEmpty())
			return null;
		routePoints = in;
		return list.toArray(new EngineRouting.Route[0]);
	}

	public final void setStatus(NavigationStatus.Status s)
	{
		NavigationStatus.status = s;
		NavigationStatus.mode = (s == NavigationStatus.Status.ENavigating) ? 1 : 0;
		fireStatus();
	}

	/**
	 * Computes the route from the routing points (from the position for the GPS source). Returns
	 * the number of routes found (above 0) or 0 when there is no route.
	 */
	public final int calculateRoute(NavigationStatus.Status.Source src, boolean reset, boolean wait)
	{
		synchronized (routeLock)
		{
			routeBusy = true;
		}
		fireCalculation(0);
		EngineRouting.Route[] routes = computeRoutes(routeInput(src == NavigationStatus.Status.Source.EGps, false), false);
		synchronized (routeLock)
		{
			routeBusy = false;
			if (routes != null)
			{
				route = routes[0];
				alternatives = routes;
				source = src;
				if (reset)
				{
					travelled = 0;
					announced = 0;
				}
			}
		}
		if (routes == null)
		{
			fireCalculation(2);
			return 0;
		}
		NavigationStatus.routeCount = routes.length;
		NavigationStatus.calculatedRoute = routes.length;
		fireCalculation(1);
		fireRouteChanged();
		return routes.length;
	}

	/**
	 * Computes the routes (the alternatives where the licence allows them) and shows them; with
	 * several, the user picks one (RouteCalculator.selectRoute), without navigation after it.
	 */
	public final void calculateAlternatives()
	{
		setStatus(NavigationStatus.Status.EComputingRoute);
		fireCalculation(0);
		EngineRouting.Route[] routes = computeRoutes(routeInput(false, false), Core.hasFeature("navigator_alternative_routes"));
		if (routes == null)
		{
			setStatus(NavigationStatus.Status.EIdle);
			fireCalculation(2);
			return;
		}
		synchronized (routeLock)
		{
			alternatives = routes;
			route = routes[0];
			travelled = 0;
			announced = 0;
		}
		NavigationStatus.routeCount = routes.length;
		NavigationStatus.calculatedRoute = routes.length;
		fireCalculation(1);
		if (routes.length > 1)
			offerChoice(routes, false);
		else
		{
			setStatus(NavigationStatus.Status.EIdle);
			fireRouteChanged();
			showWholeRoute();
		}
	}

	/** Shows the routes for the choice; navigate: navigation starts on the one picked. */
	public final void offerChoice(EngineRouting.Route[] routes, boolean navigate)
	{
		navigateAfterChoice = navigate;
		Map.getInstance().mode = Map.Mode.CHOOSE_ROUTE;
		setStatus(NavigationStatus.Status.EChoosingRoute);
		showWholeRoute();
		int[] data = new int[1 + routes.length * 3];
		data[0] = routes.length;
		for (int i = 0; i < routes.length; i++)
		{
			data[1 + i * 3] = routes[i].length;
			data[2 + i * 3] = routes[i].duration;
			data[3 + i * 3] = RouteCalculator.colorOf(i);
		}
		fireRouteChanged();
		mainHandler.post(new MultiActionRunnable(5, this, data));
	}

	/** Starts navigation from the GPS position; the choice of the alternatives is skipped when immediately is set. */
	public final void startNavigation(boolean immediately)
	{
		startNavigation(NavigationStatus.Status.Source.EGps, -1, immediately, false);
	}

	/**
	 * Computes the route and starts navigation on it. routeIndex picks an alternative (-1: let
	 * the user choose when there are several); immediately skips the choice.
	 */
	public final void startNavigation(NavigationStatus.Status.Source src, int routeIndex, boolean immediately, boolean keepProgress)
	{
		source = src;
		setStatus(NavigationStatus.Status.EComputingRoute);
		fireCalculation(0);
		boolean withAlternatives = routeIndex < 0 && !immediately && !navigateImmediately
				&& Core.hasFeature("navigator_alternative_routes");
		EngineRouting.Route[] routes = computeRoutes(routeInput(src == NavigationStatus.Status.Source.EGps, false), withAlternatives);
		if (routes == null)
		{
			setStatus(NavigationStatus.Status.EIdle);
			fireCalculation(2);
			return;
		}
		synchronized (routeLock)
		{
			alternatives = routes;
			route = routes[Math.max(0, Math.min(routes.length - 1, routeIndex))];
			if (!keepProgress)
			{
				travelled = 0;
				announced = 0;
			}
		}
		NavigationStatus.routeCount = routes.length;
		NavigationStatus.calculatedRoute = routes.length;
		fireCalculation(1);
		if (routes.length > 1 && routeIndex < 0)
		{
			// several routes: the user picks one (RouteCalculator.selectRoute)
			offerChoice(routes, true);
			return;
		}
		beginGuidance();
	}

	/** Picks one of the alternatives and goes on to navigation. */
	public final void selectRoute(int index)
	{
		EngineRouting.Route[] routes = alternatives;
		if (routes == null || index < 0 || index >= routes.length)
			return;
		synchronized (routeLock)
		{
			route = routes[index];
			alternatives = new EngineRouting.Route[] {route};
		}
		NavigationStatus.routeCount = 1;
		if (navigateAfterChoice)
			beginGuidance();
		else
		{
			Map.getInstance().mode = Map.Mode.NONE;
			setStatus(NavigationStatus.Status.EIdle);
			fireRouteChanged();
		}
	}

	public final void beginGuidance()
	{
		navigateAfterChoice = false;
		stateDetermined = false;
		// the map turns to the driver's view once the first position on the route is known (MapModeManager)
		driverViewPending = true;
		synchronized (routeLock)
		{
			reached.clear();
		}
		startTime = System.currentTimeMillis();
		Map.getInstance().mode = (source == NavigationStatus.Status.Source.EGps && !hasPosition) ? Map.Mode.WAITING_FOR_POSIION : Map.Mode.NAVIGATION;
		setStatus(NavigationStatus.Status.ENavigating);
		for (NavigationListener l : navigationListeners)
		{
			l.onNavigationStarted();
			l.onRouteStarted();
		}
		fireRouteChanged();
		if (hasPosition && source == NavigationStatus.Status.Source.EGps)
			progress(posLat, posLon);
	}

	/** Computes the route again from the position (after leaving it, or after the points changed). */
	public final void recalculate()
	{
		if (!NavigationStatus.isNavigating(false))
		{
			if (route != null)
				calculateRoute(source, true, true);
			return;
		}
		fireCalculation(0);
		EngineRouting.Route[] routes = computeRoutes(routeInput(hasPosition && source == NavigationStatus.Status.Source.EGps, true), false);
		if (routes == null)
		{
			fireCalculation(3);
			return;
		}
		synchronized (routeLock)
		{
			route = routes[0];
			alternatives = routes;
			travelled = 0;
			announced = 0;
		}
		recalculationNeeded = false;
		fireCalculation(1);
		fireRouteChanged();
	}

	/** Leaves the route choice and drops the routes found. */
	public final void cancelRouteChoice()
	{
		navigateAfterChoice = false;
		Map.getInstance().mode = Map.Mode.NONE;
		clearRoute();
		setStatus(NavigationStatus.Status.EIdle);
	}

	public final void clearRoute()
	{
		synchronized (routeLock)
		{
			route = null;
			alternatives = null;
			travelled = 0;
			announced = 0;
			itineraryCount = 0;
		}
		NavigationStatus.routeCount = 0;
		NavigationStatus.calculatedRoute = 0;
		for (NavigationListener l : navigationListeners)
			l.onRouteCleared();
		Map.getInstance().invalidate();
	}

	public final void stopNavigation()
	{
		boolean wasNavigating = NavigationStatus.isNavigating(false) || NavigationStatus.status == NavigationStatus.Status.EChoosingRoute;
		detourActive = false;
		navigateAfterChoice = false;
		Map.getInstance().mode = Map.Mode.NONE;
		NavigationStatus.Status s = NavigationStatus.status;
		setStatus(NavigationStatus.Status.EIdle);
		clearViaPoints();
		if (wasNavigating)
		{
			for (NavigationListener l : navigationListeners)
			{
				l.onNavigationStopped();
				l.onNavigationStopped(false, s);
				l.onRouteStopped();
			}
		}
	}

	/** Goes on navigating on the route kept (after a pause or a restart). */
	public final void resumeNavigation()
	{
		if (route == null)
		{
			startNavigation(source, 0, true, false);
			return;
		}
		if (!NavigationStatus.isNavigating(false))
			beginGuidance();
	}

	/**
	 * Starts a detour: the route leaves the straight line towards one side for a while.
	 * start 0-3 picks where it begins (0 here ... 3 farthest), length 0-3 how long it is.
	 * Returns false when the position on the route is unknown.
	 */
	public final boolean setDetour(int start, int length)
	{
		EngineRouting.Route r = route;
		if (r == null || !NavigationStatus.isNavigating(false))
			return false;
		int[] lengths = {500, 1000, 2000, 5000};
		int from = travelled + lengths[Math.max(0, Math.min(3, start))] * start / Math.max(1, 3);
		int len = lengths[Math.max(0, Math.min(3, length))];
		int[] a = r.positionAt(from);
		int[] b = r.positionAt(Math.min(r.length, from + len));
		// the detour bends through a point beside the middle of the part left out
		int[] m = r.positionAt(Math.min(r.length, from + len / 2));
		double cos = Math.cos(Math.toRadians(m[0] / 3600000.0));
		double off = len * 0.4 / 6371000.0 * 180 / Math.PI * 3600000.0;
		double az = Math.toRadians(m[2] + 90);
		int dLat = (int) (Math.cos(az) * off), dLon = (int) (Math.sin(az) * off / cos);
		int id = addRoutePoint(3, m[0] + dLat, "", true, m[1] + dLon, -1);
		if (id <= 0)
			return false;
		detourActive = true;
		recalculate();
		return a != null && b != null;
	}

	public final void cancelDetour()
	{
		detourActive = false;
		clearViaPoints();
	}

	public final boolean hasRoute()
	{
		return route != null;
	}

	public final String getStatusText()
	{
		Context c = context != null ? context : NavigatorApplication.instance;
		switch (NavigationStatus.status)
		{
			case EComputingRoute:
				return c.getString(R.string.calculating_route);
			case EChoosingRoute:
			case ENavigating:
				if (route != null)
				{
					int left = Math.max(0, route.length - travelled);
					return getDestinationName() + " " + Core.formatDistance(left, 1, 0, 1) + ", " + formatDuration(route.timeFor(left));
				}
				return getDestinationName();
			default:
				return hasDestination() ? getDestinationName() : "";
		}
	}

	// ---------- position and guidance ------------------------------------------------------------

	public final void resetPosition()
	{
		hasPosition = false;
		moving = false;
		posSpeed = 0;
	}

	/**
	 * A new position (from GPS, a replay or the simulation): lon/lat in 1/3,600,000 degree,
	 * speed in km/h, angle in degrees, altitude and accuracy in metres.
	 */
	public final void updateGps(int distance, int angle, int reserved, int lon, int lat, int speed, int record, int altitude,
			int hAccuracy, int vAccuracy, int sAccuracy, int hdgAccuracy, boolean valid, float unused)
	{
		// while a simulation runs, it gives the position
		if (SimulateRoute.instance != null && SimulateRoute.instance.isRunning())
			return;
		boolean hadPosition = hasPosition;
		posLon = lon;
		posLat = lat;
		posSpeed = speed;
		posAngle = angle;
		posAlt = altitude;
		posAccuracy = hAccuracy;
		posTime = System.currentTimeMillis();
		hasPosition = true;
		boolean nowMoving = speed > 3;
		// the route travelled first: the listeners' panels show the distance from this fix
		if (NavigationStatus.isNavigating(false) && source == NavigationStatus.Status.Source.EGps)
		{
			if (Map.getInstance().mode == Map.Mode.WAITING_FOR_POSIION)
				Map.getInstance().mode = Map.Mode.NAVIGATION;
			progress(lat, lon);
		}
		else
			for (NavigationListener l : navigationListeners)
				l.onPositionChanged();
		for (GPSUpdateListener l : gpsListeners)
		{
			l.onNewGPSPosition(lon, lat, posTime);
			l.onGPSUpdate(lon, lat, posTime);
			if (!hadPosition)
			{
				l.onGpsStatusChanged(2);
				l.onGpsStatusChanged(true);
			}
		}
		if (nowMoving != moving)
		{
			moving = nowMoving;
			for (NavigationListener l : navigationListeners)
				l.onMovingChanged(moving);
		}
		// on foot faster than the pedestrian's own speed while navigating: the user is warned once each time
		boolean tooQuick = NavigationStatus.isNavigating(false) && VehiclesProfile.getInstance().getVehicleType() == Vehicles.VehicleType.EVtPedestrian
				&& speed > vehicleSpeed();
		if (tooQuick && !pedestrianTooQuick)
			mainHandler.post(new ActionRunner(14));
		pedestrianTooQuick = tooQuick;
		Map.getInstance().followPosition(lat, lon, angle);
		Map.getInstance().invalidate();
	}

	/** Guidance for a position on (or near) the route. */
	public final void progress(int lat, int lon)
	{
		EngineRouting.Route r = route;
		if (r == null)
			return;
		int[] pr = r.project(lat, lon);
		if (pr[1] > OFF_ROUTE_DISTANCE || recalculationNeeded)
		{
			recalculate();
			return;
		}
		advance(pr[0], lat, lon);
	}

	/** Moves the guidance to the metres along the route; used by the simulation too. */
	public final void advance(int metres, int lat, int lon)
	{
		EngineRouting.Route r = route;
		if (r == null)
			return;
		travelled = Math.max(0, Math.min(r.length, metres));
		int next = r.nextVertex(travelled);
		// the routing points passed
		ArrayList<RoutingPoint> rp = routePoints;
		synchronized (routeLock)
		{
			for (int v = 1; v < r.dist.length && r.dist[v] <= travelled + waypointTolerance; v++)
				if (r.pointOf[v] >= 0 && r.pointOf[v] < rp.size() && rp.get(r.pointOf[v]).id > 0)
					reached.add(rp.get(r.pointOf[v]).id);
		}

		// announce the next manoeuvre once when it comes near
		if (next < r.dist.length && next > announced && r.dist[next] - travelled <= ANNOUNCE_DISTANCE)
		{
			announced = next;
			say(r.manoeuvre[next], r.dist[next] - travelled);
		}
		updateScout(r);
		updateDirectionElements(r);
		// the guidance sound was muted or unmuted (SoundsPlayer)
		if (SoundsPlayer.volumeMuted != soundMuted)
		{
			soundMuted = SoundsPlayer.volumeMuted;
			for (NavigationListener l : navigationListeners)
				l.onSoundMuted(soundMuted);
		}
		// a tick tells of navigation on a real position (it ends a simulation)
		boolean real = !SimulateRoute.getInstance().isRunning();
		for (NavigationListener l : navigationListeners)
		{
			l.onPositionChanged();
			if (real)
				l.onNavigationTick();
		}
		if (!stateDetermined)
		{
			stateDetermined = true;
			for (NavigationListener l : navigationListeners)
				l.onNavigationState(true, NavigationStatus.status);
		}

		if (r.length - travelled <= waypointTolerance || next >= r.dist.length)
			arrive();
	}

	public final void arrive()
	{
		NavigationStatus.Status s = NavigationStatus.status;
		for (NavigationListener l : navigationListeners)
			l.onArrived(true);
		if (route != null && speaker != null && isSoundEnabled())
			say(route.manoeuvre[route.manoeuvre.length - 1], 0);
		Map.getInstance().mode = Map.Mode.NONE;
		setStatus(NavigationStatus.Status.EIdle);
		clearViaPoints();
		for (NavigationListener l : navigationListeners)
		{
			l.onNavigationStopped();
			l.onNavigationStopped(true, s);
			l.onRouteStopped();
		}
	}

	public final void say(int[] manoeuvre, int metres)
	{
		if (speaker == null || context == null || !isSoundEnabled())
			return;
		int res = Manoeuvres.getManoeuvreText(manoeuvre);
		if (res <= 0)
			return;
		String text = context.getString(res);
		if (metres > 0)
			text = Core.formatDistance(metres, 1, 0, 1) + ", " + text;
		speaker.say(text);
	}

	/** The next manoeuvre (0) or the one after it (1), [6] the metres to it; all 0 when there is none. */
	public final Manoeuvre getManoeuvre(int i)
	{
		Manoeuvre m = new Manoeuvre();
		EngineRouting.Route r = route;
		if (r != null)
		{
			int v = r.nextVertex(travelled) + i;
			if (v < r.manoeuvre.length)
			{
				m.dataArray = r.manoeuvre[v].clone();
				// the distance from the position to it
				m.dataArray[6] = r.dist[v] - travelled;
			}
		}
		if (m.dataArray == null)
			m.dataArray = new int[7];
		return m;
	}

	/** The next step: the name of the next point, and whether it is an exit. */
	public final Step getStep(int i)
	{
		Step s = new Step();
		s.text = "";
		EngineRouting.Route r = route;
		if (r != null)
		{
			int v = r.nextVertex(travelled) + i;
			// the name of the next routing point ahead
			for (; v < r.names.length; v++)
			{
				if (r.isPoint[v])
				{
					s.text = r.names[v];
					break;
				}
			}
		}
		s.exit = false;
		return s;
	}

	// ---------- itinerary ------------------------------------------------------------------------

	public final int itineraryTotal()
	{
		EngineRouting.Route r = route;
		return r == null ? 0 : r.manoeuvre.length;
	}

	/** Index of the first itinerary item: while navigating, the next manoeuvre (the passed ones are left out). */
	public final int itineraryBase()
	{
		EngineRouting.Route r = route;
		if (r == null || !NavigationStatus.isNavigating(false))
			return 0;
		return Math.min(r.manoeuvre.length, r.nextVertex(travelled));
	}

	/** Number of itinerary items prepared, from the current position on. */
	public final int getItineraryCount()
	{
		return Math.max(0, Math.min(itineraryCount, itineraryTotal()) - itineraryBase());
	}

	/** Makes at least n items (from the current position on; as many as the route has) available. */
	public final void prepareItinerary(int n)
	{
		long end = (long) itineraryBase() + Math.max(0, n);
		itineraryCount = (int) Math.min(itineraryTotal(), Math.max(itineraryCount, end));
	}

	public final void clearItinerary()
	{
		itineraryCount = 0;
	}

	public final ItineraryData itineraryItem(EngineRouting.Route r, int i)
	{
		int to = i + 1 < r.dist.length ? r.dist[i + 1] : r.dist[i];
		int[] m = r.manoeuvre[i];
		return new ItineraryData(m.clone(), r.names[i] != null ? r.names[i] : "", r.dist[i], to, to - r.dist[i],
				true, false);
	}

	/** The itinerary items from..to (counted from the current position on). */
	public final ItineraryData[] getItinerary(int from, int to)
	{
		EngineRouting.Route r = route;
		if (r == null)
			return new ItineraryData[0];
		int base = itineraryBase();
		ArrayList<ItineraryData> list = new ArrayList<>();
		for (int i = base + Math.max(0, from); i < Math.min(base + to, r.manoeuvre.length); i++)
			list.add(itineraryItem(r, i));
		return list.toArray(new ItineraryData[0]);
	}

	/** The itinerary item i (counted as getItinerary counts); past the end, the route's end. */
	public final RouteItem getRouteItem(int i)
	{
		RouteItem item = new RouteItem();
		EngineRouting.Route r = route;
		int v = itineraryBase() + i;
		if (r != null && i >= 0 && v < r.manoeuvre.length)
			item.info = r.manoeuvre[v].clone();
		else
		{
			item.info = new int[7];
			item.info[6] = r != null ? r.length : 0;
		}
		return item;
	}

	/** Azimuth of the route part between the two positions (metres from the start). */
	public final int getSegmentAzimuth(int fromPos, int toPos, int length)
	{
		EngineRouting.Route r = route;
		if (r == null)
			return 0;
		int[] a = r.positionAt(fromPos);
		int[] b = r.positionAt(Math.max(toPos, fromPos + 1));
		if (a[0] == b[0] && a[1] == b[1])
			return a[2];
		return EngineRouting.bearing(a[0], a[1], b[0], b[1]);
	}

	/** Shows the route part between the two positions (metres from the start) on the map. */
	public final void showItinerarySegment(String text, int fromPos, int toPos, int length)
	{
		EngineRouting.Route r = route;
		if (r == null)
			return;
		int[] a = r.positionAt(fromPos);
		Map.getInstance().centerOn(a[0], a[1], Math.max(300, Math.min(length * 2, 20000)));
		Map.getInstance().addMarker(a[0], a[1], text);
	}

	public final void showManoeuvre(String text, int fromPos, int toPos, int length)
	{
		showItinerarySegment(text, fromPos, toPos, length);
	}

	// ---------- navigation info ------------------------------------------------------------------

	public static String formatDuration(int seconds)
	{
		seconds = Math.max(0, seconds);
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	public final String formatClock(long millis, boolean date)
	{
		SimpleDateFormat f = new SimpleDateFormat(date ? "dd.MM.yyyy" : (format24h ? "HH:mm" : "h:mm a"), Locale.getDefault());
		return f.format(new Date(millis));
	}

	public static String distanceString(int metres)
	{
		String s = Core.formatDistance(metres, 1, 0, 1);
		int sp = s.lastIndexOf(' ');
		return sp > 0 ? s.substring(0, sp) + "&un" + s.substring(sp + 1) : s;
	}

	public static String position(int value, boolean lat, int style)
	{
		double d = Math.abs(value / 3600000.0);
		String hemi = lat ? (value >= 0 ? "N" : "S") : (value >= 0 ? "E" : "W");
		if (style == 0)
			return String.format(Locale.US, "%.5f°%s", d, hemi);
		int deg = (int) d;
		double min = (d - deg) * 60;
		if (style == 1)
			return String.format(Locale.US, "%d°%.3f'%s", deg, min, hemi);
		int m = (int) min;
		return String.format(Locale.US, "%d°%d'%.1f\"%s", deg, m, (min - m) * 60, hemi);
	}

	/**
	 * A navigation value: 0 altitude, 1 speed, 2 satellites, 3 azimuth, 4/22/23 position,
	 * 5/20 time, 6/24 date, 7/21 GPS accuracy, 8 next point name, 9 time to arrival, 10 arrival
	 * time, 11 distance to the next manoeuvre, 12 distance to the destination, 13 time to the next
	 * waypoint, 14 distance to the next waypoint, 18 part of the route done. CURRENT_UNITS_STRING
	 * gives "value&unUnit" (values without a unit, such as times, have no "&un"), DEFAULT_UNITS_VALUE
	 * the number in metres, seconds or km/h; "--" when unknown.
	 */
	public final String getNavigationInfo(int type, NavigationInfoFormat format)
	{
		boolean text = format == NavigationInfoFormat.CURRENT_UNITS_STRING;
		EngineRouting.Route r = NavigationStatus.status == NavigationStatus.Status.EIdle && !hasRoute() ? null : route;
		long now = System.currentTimeMillis();
		switch (type)
		{
			case 0:
				if (!hasPosition) return "--";
				return text ? Core.formatValue(posAlt, 8, 0, 0) + "&un" + (Core.getDistanceUnits() == 1 ? "m" : "ft") : Integer.toString(posAlt);
			case 1:
			{
				if (!hasPosition) return "--";
				if (!text) return Integer.toString(posSpeed);
				String[] s = Core.formatSpeed(posSpeed, 3, 0);
				return s[0] + "&un" + s[1];
			}
			case 2:
				return hasPosition ? "1" : "0";
			case 3:
				if (!hasPosition) return "--";
				return text ? posAngle + "&un°" : Integer.toString(posAngle);
			case 4:
			case 22:
			case 23:
			{
				if (!hasPosition) return "--";
				int style = type == 4 ? 0 : (type == 22 ? 1 : 2);
				return position(posLat, true, style) + "\n" + position(posLon, false, style);
			}
			case 5:
			case 20:
				return formatClock(now, false);
			case 6:
			case 24:
				return formatClock(now, true);
			case 7:
			case 21:
				if (!hasPosition) return "--";
				return text ? distanceString(posAccuracy) : Integer.toString(posAccuracy);
			case 8:
				return r == null ? "--" : getStep(0).text;
			case 9:
			{
				if (r == null) return "--";
				int t = r.timeFor(r.length - travelled);
				return text ? formatDuration(t) : Integer.toString(t);
			}
			case 10:
			{
				if (r == null) return "--";
				long eta = now + r.timeFor(r.length - travelled) * 1000L;
				return text ? formatClock(eta, false) : Long.toString(eta / 1000);
			}
			case 11:
			{
				if (r == null) return "--";
				int v = r.nextVertex(travelled);
				int d = v < r.dist.length ? r.dist[v] - travelled : 0;
				return text ? distanceString(d) : Integer.toString(d);
			}
			case 12:
			{
				if (r == null) return "--";
				int d = r.length - travelled;
				return text ? distanceString(d) : Integer.toString(d);
			}
			case 13:
			case 14:
			{
				if (r == null) return "--";
				int v = r.nextVertex(travelled);
				while (v < r.dist.length - 1 && !r.isPoint[v])
					v++;
				int d = v < r.dist.length ? r.dist[v] - travelled : 0;
				if (type == 13)
					return text ? formatDuration(r.timeFor(d)) : Integer.toString(r.timeFor(d));
				return text ? distanceString(d) : Integer.toString(d);
			}
			case 18:
			{
				if (r == null) return "--";
				int p = r.length > 0 ? (int) (100L * travelled / r.length) : 100;
				return text ? p + "&un%" : Integer.toString(p);
			}
			default:
				return "--";
		}
	}

	/** Old name of getNavigationInfo. */
	public final String navigationInfo(int type, NavigationInfoFormat format)
	{
		return getNavigationInfo(type, format);
	}

	// ---------- recorded tracks ------------------------------------------------------------------

	/** Positions of a track file (type 4 GPX, 10 NMEA), shown on the map in the colour. all: every point, else every tenth. */
	public final PositionData[] loadPositions(String path, int type, int color, boolean all)
	{
		int[][] track = EngineRouting.readTrack(path, type == 10);
		if (track == null)
			return null;
		ArrayList<PositionData> list = new ArrayList<>();
		for (int i = 0; i < track.length; i++)
		{
			if (!all && track.length > 1000 && i % 10 != 0 && i != track.length - 1)
				continue;
			int[] t = track[i];
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			c.setTimeInMillis(t[5] * 1000L);
			list.add(new PositionData(t[0], t[1], t[2], t[3] / 10f, t[4], c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
					c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));
		}
		Map.getInstance().setTrack(track, color);
		return list.toArray(new PositionData[0]);
	}

	public final PositionData[] readNmeaFile(String path, int type, int color, boolean all)
	{
		return loadPositions(path, type, color, all);
	}
}
