/*
 * Finds places of one category along the route ahead and turns the engine's nearest results into
 * RealtimeNearestResult rows. search() starts runSearch on a new thread, guarded by running under
 * this object's monitor. runSearch reads the GPS fix or map centre, the route's destination and
 * the static limits, and queries Search with EAlongRoute. It then stores the list in results and
 * posts a MultiTaskRunnable with it and two captions to the main looper.
 */
package com.altevo.navigator.search;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.RoutingPoint;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.gps.GPS2;
import com.altevo.navigator.map.MapViewCache;
import com.altevo.navigator.map.NearestPOIAlongRouteView;
import com.altevo.navigator.navigation.NavigationStatus;

import java.util.ArrayList;
import java.util.Vector;

import unnamed.MultiTaskRunnable;

/**
 * Searches places of one category along the route ahead (at most maxDistanceFromRoute metres
 * off it, at most maxPoisCount of them) for the map's POI panel. One search runs at a time; the
 * results go to listener on the main thread.
 */
public class NearestPOIAlongRoute {

    /** Raised when the panel must search again at once. */
    public interface ForceUpdateListener {
        void onForceUpdate();
    }

    /** Receives the results of search(). */
    public interface SearchListener {
        void onEmpty();

        void onResults(ArrayList<RealtimeNearestResult> results, String firstText, String secondText);
    }

    public static NearestPOIAlongRoute instance;
    /** "<distance>/<categoryId>" of instance. */
    public static String currentKey;
    public static int maxDistanceFromRoute = 1000;
    public static int maxPoisCount = 20;
    public static boolean poiTableVisible = false;
    /** The route parameters of a nearest search while navigating: distance from the route and count. */
    public static int routeParam1 = 1000;
    public static int routeParam2 = 20;

    public final String distance;
    public final String categoryId;
    public final String categoryName;
    public final ForceUpdateListener forceUpdateListener;
    public SearchListener listener;
    public ArrayList<RealtimeNearestResult> results;
    /** The route part searched last, and the index reached in it. */
    public int[] path;
    public int pathIndex;
    public boolean running;

    public NearestPOIAlongRoute(String distance, String categoryId, String categoryName, NearestPOIAlongRouteView view) {
        this.distance = distance;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.forceUpdateListener = view;
        // Overwritten by each new instance, e.g. "1000/fuel", so it names the last one built.
        currentKey = distance + "/" + categoryId;
    }

    /** Starts a search unless one is running. */
    public void search() {
        synchronized (this) {
            // Checked and set under one lock, so two quick calls cannot both pass and start two
            // threads.
            if (running) return;
            running = true;
        }
        Thread thread = new Thread(this::runSearch, "MF NearestPOIAlongRoute");
        thread.start();
    }

    /** Great-circle metres between two points in 1/3,600,000 of a degree. */
    public static int distance(int lat1, int lon1, int lat2, int lon2) {
        float[] d = new float[1];
        // The engine's units are divided by 3,600,000 to get degrees, e.g. 180,000,000 becomes
        // 50.0°.
        Location.distanceBetween(lat1 / 3600000.0, lon1 / 3600000.0, lat2 / 3600000.0, lon2 / 3600000.0, d);
        return Math.round(d[0]);
    }

    public void runSearch() {
        ArrayList<RealtimeNearestResult> found = new ArrayList<>();
        try {
            int maxDistance = maxDistanceFromRoute;
            try {
                // A numeric distance such as "500" replaces the static default; any other text
                // keeps maxDistanceFromRoute.
                maxDistance = Integer.parseInt(distance);
            } catch (NumberFormatException ignored) {
            }
            // "group/type" or a type of any group
            String category = "any";
            String type = categoryId;
            // "shop/bakery" gives category "shop" and type "bakery"; "fuel" gives category "any"
            // and type "fuel".
            if (categoryId != null && categoryId.contains("/")) {
                category = categoryId.substring(0, categoryId.indexOf('/'));
                type = categoryId.substring(categoryId.indexOf('/') + 1);
            }
            int lat = MapViewCache.centerLatitude;
            int lon = MapViewCache.centerLongitude;
            Location loc = NavigatorApplication.instance != null ? GPS2.getInstance(NavigatorApplication.instance).getLastLocation() : null;
            if (loc != null) {
                // Degrees times 3,600,000, rounded, e.g. 48.5° gives 174,600,000.
                lat = (int) Math.round(loc.getLatitude() * 3600000.0);
                lon = (int) Math.round(loc.getLongitude() * 3600000.0);
            }
            Search search = Search.getInstance();
            RoutingPoint destination = null;
            RoutingPoint[] points = RtgNav.getInstance().getRoutingPoints();
            if (points != null)
                for (RoutingPoint rp : points)
                    if (rp.type == 1) destination = rp;
            NearestResults nearest = search.searchNearest(Search.PositionSource.EAlongRoute, category, type, lat, lon,
                    NavigationStatus.mode, maxDistance, maxPoisCount);
            Vector items = nearest != null ? nearest.items : null;
            if (items != null) {
                // Stops at maxPoisCount even when the engine returned more items.
                for (int i = 0; i < items.size() && found.size() < maxPoisCount; i++) {
                    NearestResult nr = (NearestResult) items.get(i);
                    RealtimeNearestResult r = new RealtimeNearestResult();
                    r.name = nr.name;
                    r.description = nr.description;
                    r.detail = nr.details;
                    r.distance = nr.getDistanceMeters();
                    // Set to the straight distance here; no distance along the route is worked
                    // out.
                    r.turnDistance = r.distance;
                    r.distanceText = nr.distance;
                    r.turnDistanceText = nr.distance;
                    r.iconPath = nr.icon;
                    // Index i fits because Search.results fills lastResults and the items in the
                    // same order.
                    Search.ViewInfo info = search.getViewInfo(i);
                    if (info != null) {
                        r.lat = info.x;
                        r.lon = info.y;
                        r.poiId = info.id;
                        if (destination != null)
                            r.distanceToDestination = distance(r.lat, r.lon, destination.lat, destination.lon);
                    }
                    found.add(r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally so running is cleared even after an exception; otherwise every later
            // search() call would return at once. results then holds the rows gathered before the
            // failure, possibly none.
            synchronized (this) {
                running = false;
                results = found;
            }
        }
        // Posted after the lock is released, with the caption built from the raw distance text,
        // e.g. "1000 m".
        new Handler(Looper.getMainLooper()).post(new MultiTaskRunnable(2, this, found, distance + " m", categoryName));
    }
}
