// Stand-in for HERE SDK (not served) com.here.sdk.core.GeoCircle: the members the app's HERE
// search engines use.
package com.here.sdk.core;

public final class GeoCircle {
    public GeoCoordinates center;
    public double radiusInMeters;

    public GeoCircle(GeoCoordinates center, double radiusInMeters) {
        this.center = center;
        this.radiusInMeters = radiusInMeters;
    }
}
