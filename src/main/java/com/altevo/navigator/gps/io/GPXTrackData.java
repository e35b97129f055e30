package com.altevo.navigator.gps.io;

import android.graphics.Point;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A GPX track (trk): its segments (trkseg), each a list of points.
 */
public class GPXTrackData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String description;
    public ArrayList<ArrayList<GPXWaypointData>> segments = new ArrayList<>();
    public boolean checked = true;
    public boolean selected = true;

    /** x: the number of points of all segments, y: the number of segments. */
    public Point getPointCounts() {
        int points = 0;
        for (ArrayList<GPXWaypointData> segment : segments) points += segment.size();
        return new Point(points, segments.size());
    }

    public Point getPointAndSegmentCounts() {
        return getPointCounts();
    }
}
