package com.altevo.navigator.gps.io;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The content of a GPX file: waypoints, routes and tracks, the file's path and its creator.
 * Serializable so it can be handed to the import dialogs in a Bundle ("gpx_struct").
 */
public class GPXParsedData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String filePath;
    public String creator;
    public ArrayList<GPXWaypointData> waypoints = new ArrayList<>();
    public ArrayList<GPXRouteData> routes = new ArrayList<>();
    public ArrayList<GPXTrackData> tracks = new ArrayList<>();

    public GPXParsedData(String name) {
        this.name = name;
    }

    /** Gives a nameless waypoint the file's name and a number. */
    public void convertWaypointData(GPXWaypointData wd) {
        if (wd.name == null || wd.name.trim().isEmpty())
            wd.name = baseName() + " " + (waypoints.indexOf(wd) + 1);
    }

    public void convertRouteData(GPXRouteData rd) {
        if (rd.name == null || rd.name.trim().isEmpty())
            rd.name = baseName() + " " + (routes.indexOf(rd) + 1);
        if (rd.description == null) rd.description = "";
    }

    public void convertTrackData(GPXTrackData td) {
        if (td.name == null || td.name.trim().isEmpty())
            td.name = baseName() + " " + (tracks.indexOf(td) + 1);
        if (td.description == null) td.description = "";
    }

    private String baseName() {
        String n = name != null ? name : "";
        return n.toLowerCase().endsWith(".gpx") ? n.substring(0, n.length() - 4) : n;
    }

    /**
     * Drops points with coordinates outside the earth, and routes, track segments and tracks left
     * without points.
     */
    public void sanitize() {
        removeInvalid(waypoints);
        for (Iterator<GPXRouteData> it = routes.iterator(); it.hasNext(); ) {
            GPXRouteData route = it.next();
            removeInvalid(route.points);
            if (route.points.isEmpty()) it.remove();
        }
        for (Iterator<GPXTrackData> it = tracks.iterator(); it.hasNext(); ) {
            GPXTrackData track = it.next();
            for (Iterator<ArrayList<GPXWaypointData>> s = track.segments.iterator(); s.hasNext(); ) {
                ArrayList<GPXWaypointData> segment = s.next();
                removeInvalid(segment);
                if (segment.isEmpty()) s.remove();
            }
            if (track.segments.isEmpty()) it.remove();
        }
    }

    private static void removeInvalid(ArrayList<GPXWaypointData> points) {
        for (Iterator<GPXWaypointData> it = points.iterator(); it.hasNext(); ) {
            GPXWaypointData p = it.next();
            if (p == null || !(p.latitude >= -90 && p.latitude <= 90) || !(p.longitude >= -180 && p.longitude <= 180))
                it.remove();
        }
    }

    public boolean hasData() {
        return !waypoints.isEmpty() || !routes.isEmpty() || !tracks.isEmpty();
    }
}
