package com.altevo.navigator.gps.io;

import java.util.ArrayList;

/**
 * The items chosen in the GPX import dialog.
 */
public class GPXData {
    public final ArrayList<GPXWaypointData> m_waypoints = new ArrayList<>();
    public final ArrayList<GPXRouteData> m_routes = new ArrayList<>();
    public final ArrayList<GPXTrackData> m_tracks = new ArrayList<>();
}
