package com.altevo.navigator.gps.io;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Routing points read from a file, in order (GPXWaypointData, degrees). Serializable so it can be
 * handed to RoutingPointsImportDialogFragment in a Bundle ("gpx_struct").
 */
public class RoutingParsedData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public ArrayList<GPXWaypointData> points = new ArrayList<>();
}
