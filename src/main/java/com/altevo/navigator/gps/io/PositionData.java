package com.altevo.navigator.gps.io;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * One recorded position: coordinates in 1/3,600,000 of a degree, altitude in metres, speed in
 * knots as NMEA gives it, course in degrees, and the UTC time of the fix.
 */
public class PositionData {
    public int latitude;
    public int longitude;
    public float altitude;
    public float speed;
    public float course;
    public Calendar time;

    /** month is 1-based. */
    public PositionData(int latitude, int longitude, float altitude, float speed, float course,
                        int year, int month, int day, int hour, int minute, int second) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.speed = speed;
        this.course = course;
        time = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        time.clear();
        time.set(year, month - 1, day, hour, minute, second);
    }
}
