package com.altevo.navigator.search;

/**
 * A category (group) or type of places in the nearest search: its key, caption and icon
 * (a map-data icon name, or "#<drawable id>").
 */
public class NearestGroup {
    public String id;
    public String name;
    public String icon;

    public NearestGroup(String id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }
}
