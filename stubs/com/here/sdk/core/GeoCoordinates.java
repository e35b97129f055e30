// Stand-in for HERE SDK (not served) com.here.sdk.core.GeoCoordinates: the members the app's HERE
// search engines use.
package com.here.sdk.core;

public final class GeoCoordinates {
    public double latitude;
    public double longitude;

    public GeoCoordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
