package com.altevo.navigator.gps.io;

import java.io.Serializable;

/**
 * A GPX point (wpt, rtept or trkpt): degrees, elevation in metres, time in ms since 1970 (0 when
 * the file gives none). checked is the older import dialog's selection, selected the newer one's;
 * disabled is a routing point's flag (.rtp files).
 */
public class GPXWaypointData implements Serializable {
    private static final long serialVersionUID = 1L;

    public double latitude;
    public double longitude;
    public String name;
    public double elevation;
    public long time;
    public boolean checked = true;
    public boolean selected = true;
    public boolean disabled;

    public GPXWaypointData() {
    }

    public GPXWaypointData(double latitude, double longitude, String name, double elevation) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.elevation = elevation;
    }
}
