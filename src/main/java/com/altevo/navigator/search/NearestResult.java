package com.altevo.navigator.search;

import com.altevo.navigator.navigation.Link;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One place found by a nearest search (or one traffic situation of the traffic lists): the texts
 * and icon shown, the formatted distance, and the links a "show on map" highlights.
 */
public class NearestResult {
    public String id;
    public String title;
    public String details;
    public String icon;
    /** Formatted, with its unit, e.g. "350 m" or "1.2 km". */
    public String distance;
    public String name;
    public String description;
    public String address;
    public ArrayList<Link> links;
    public boolean checked;
    public boolean reachableByCar;
    public int type;
    public int flags;
    public int lay;
    public int bus;
    public int metro;
    public boolean parking;

    // traffic situations
    public String download;
    public String situation;
    public int[] codes;
    public String street;
    public String city;
    public boolean exact;
    /** Traffic situations: the place as {longitude, latitude} in 1/3,600,000 of a degree. */
    public int[] location;
    public int[] points;
    public int routeIndex;
    /** "#RRGGBB". */
    public String color = "#00000000";

    public NearestResult() {
    }

    /**
     * title is the place's name and details its address. Bit 0 of flags: reachable by car.
     * lay, bus and metro are the public transport counts nearby, parking whether there is parking.
     */
    public NearestResult(String title, String details, String icon, int type, int flags, String distance,
                         int lay, int bus, int metro, boolean parking, ArrayList<Link> links) {
        this.title = title != null ? title : "";
        this.details = details != null ? details : "";
        this.icon = icon != null ? icon : "";
        this.type = type;
        this.flags = flags;
        this.distance = distance != null ? distance : "";
        this.lay = lay;
        this.bus = bus;
        this.metro = metro;
        this.parking = parking;
        this.links = links;
        this.name = this.title;
        this.description = this.details;
        this.address = this.details;
        this.reachableByCar = (flags & 1) != 0;
    }

    /**
     * The distance in metres read from the formatted text ("350 m", "1.2 km", "0.5 mi", "800 ft",
     * "40 yd"; a bare number is metres). Unreadable text gives Integer.MAX_VALUE.
     */
    public int getDistanceMeters() {
        if (distance == null) return Integer.MAX_VALUE;
        String s = distance.trim().replace(',', '.').toLowerCase(Locale.US);
        int i = 0;
        while (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) i++;
        if (i == 0) return Integer.MAX_VALUE;
        double value;
        try {
            value = Double.parseDouble(s.substring(0, i));
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
        String unit = s.substring(i).trim();
        if (unit.startsWith("km")) value *= 1000.0;
        else if (unit.startsWith("mi") || unit.startsWith("ml")) value *= 1609.344;
        else if (unit.startsWith("ft")) value *= 0.3048;
        else if (unit.startsWith("yd")) value *= 0.9144;
        return (int) Math.round(value);
    }
}
