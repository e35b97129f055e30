package com.altevo.navigator.gps.io;

import android.location.Location;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Statistics of a track, fed point by point by the import dialogs: distances in metres, times in
 * ms, speeds in m/s, elevations in metres.
 */
public class GPXSummary {
    /** A step slower than this (m/s) counts as standing, not moving. */
    public static final double MOVING_SPEED = 0.5;

    public double totalDistance;
    public double climbing;
    public double descent;
    public double climbingDistance;
    public double descentDistance;
    public double minElevation = Double.MAX_VALUE;
    public double maxElevation;
    public double elevationSum;
    public int elevationCount;
    public double startElevation;
    public double endElevation;
    public double firstElevation;
    public double lastElevation;
    public long startTime;
    public long endTime;
    public long totalTime;
    public long movingTime;
    public double movingDistance;
    public double minSpeed;
    public double maxSpeed;

    /** Adds an elevation; returns +1 if it is above the previous one, -1 if below, else 0. */
    public int addElevation(double elevation) {
        int trend = 0;
        if (elevationCount == 0) {
            startElevation = elevation;
            firstElevation = elevation;
            maxElevation = elevation;
        } else {
            if (elevation > endElevation) {
                climbing += elevation - endElevation;
                trend = 1;
            } else if (elevation < endElevation) {
                descent += endElevation - elevation;
                trend = -1;
            }
        }
        endElevation = elevation;
        lastElevation = elevation;
        if (elevation < minElevation) minElevation = elevation;
        if (elevation > maxElevation) maxElevation = elevation;
        elevationSum += elevation;
        elevationCount++;
        return trend;
    }

    /** Adds a step of distance metres taken in ms milliseconds. */
    public void addSegment(double distance, long ms) {
        if (ms <= 0) return;
        totalTime += ms;
        double speed = distance * 1000.0 / ms;
        if (speed >= MOVING_SPEED) {
            if (movingTime == 0 || speed < minSpeed) minSpeed = speed;
            if (speed > maxSpeed) maxSpeed = speed;
            movingTime += ms;
            movingDistance += distance;
        }
    }

    /** Great-circle distance in metres between two points given in degrees. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        float[] result = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, result);
        return result[0];
    }

    /** The start date in the device's date format, or "-" without a start time. */
    public String getDateString() {
        if (startTime == 0) return "-";
        return DateFormat.getDateInstance().format(new Date(startTime));
    }

    public String formatDate() {
        return getDateString();
    }

    /** The time from the start to the end, h:mm:ss. */
    public String getTotalTimeString() {
        return formatDuration(endTime > startTime ? endTime - startTime : totalTime);
    }

    public String formatTotalTime() {
        return getTotalTimeString();
    }

    /** ms as h:mm:ss, e.g. 3 723 000 gives "1:02:03". */
    public static String formatDuration(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }
}
