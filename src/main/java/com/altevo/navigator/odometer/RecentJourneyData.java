package com.altevo.navigator.odometer;

import android.location.Location;

import java.util.ArrayList;

/**
 * The points of the running journey. Coming back within MATCH_DISTANCE of its start after at
 * least MIN_TIME and MIN_LENGTH (a round trip back to the same place) starts a new journey.
 */
public class RecentJourneyData {
    public static final float MATCH_DISTANCE = 50;
    public static final long MIN_TIME = 10 * 60 * 1000;
    public static final float MIN_LENGTH = 1000;

    /** One point: time (ms), latitude and longitude (degrees). */
    public static class Item {
        public final long time;
        public final double latitude;
        public final double longitude;

        public Item(long time, double latitude, double longitude) {
            this.time = time;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    public final ArrayList<Item> items = new ArrayList<>();
    public float length;

    /**
     * Adds the point (reached by a step of step metres) and tells whether it closes a round trip.
     */
    public boolean matchesRecentJourney(long time, double latitude, double longitude, float step) {
        if (items.isEmpty()) length = 0;
        length += step;
        boolean match = false;
        if (!items.isEmpty()) {
            Item first = items.get(0);
            float[] d = new float[1];
            Location.distanceBetween(first.latitude, first.longitude, latitude, longitude, d);
            match = d[0] <= MATCH_DISTANCE && time - first.time >= MIN_TIME && length >= MIN_LENGTH;
        }
        if (match) {
            items.clear();
        } else {
            items.add(new Item(time, latitude, longitude));
        }
        return match;
    }
}
