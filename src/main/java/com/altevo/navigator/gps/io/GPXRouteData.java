package com.altevo.navigator.gps.io;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A GPX route (rte) with its points in order.
 */
public class GPXRouteData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String description;
    public ArrayList<GPXWaypointData> points = new ArrayList<>();
    public boolean checked = true;
    public boolean selected = true;
}
