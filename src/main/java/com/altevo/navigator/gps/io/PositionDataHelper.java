package com.altevo.navigator.gps.io;

/**
 * The fields read from one NMEA sentence (GGA or RMC) while two sentences are merged into a
 * PositionData. Fields a sentence does not carry are null. time is the hhmmss[.ss] field.
 */
public class PositionDataHelper {
    public String time;
    public Integer latitude;
    public Integer longitude;
    public Float altitude;
    public Float speed;
    public Float course;
    public Integer year;
    public Integer month;
    public Integer day;
    public Integer fixQuality;
    public Integer satellites;
    public Double hdop;
    public Integer hour;
    public Integer minute;
    public Integer second;

    /** defaultsMask: the Kotlin default-argument mask of the callers; the values passed are kept as given. */
    public PositionDataHelper(String time, Integer latitude, Integer longitude, Float altitude, Float speed, Float course,
                              Integer year, Integer month, Integer day, Integer fixQuality, Integer satellites, Double hdop,
                              int defaultsMask) {
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.speed = speed;
        this.course = course;
        this.year = year;
        this.month = month;
        this.day = day;
        this.fixQuality = fixQuality;
        this.satellites = satellites;
        this.hdop = hdop;
    }
}
