package com.altevo.navigator.search;

/**
 * A place found along the route by NearestPOIAlongRoute: its texts, position (1/3,600,000 of a
 * degree), distance in metres, and the routing point id once it was added as a waypoint.
 */
public class RealtimeNearestResult {
    public String name;
    public String description;
    public String detail;
    public int lat;
    public int lon;
    public int poiId;
    /** The id addNavPoint gave the waypoint, or -1 while it is none. */
    public int navPointId = -1;
    /** Metres from the position the search was made at. */
    public int distance;
    /** Metres along the route to where the place is left from the route (negative: behind). */
    public int turnDistance;
    /** Metres from the place to the route's destination. */
    public int distanceToDestination;
    public String distanceText;
    public String turnDistanceText;
    public String iconPath;

    public boolean isWaypoint() {
        return navPointId >= 0;
    }
}
