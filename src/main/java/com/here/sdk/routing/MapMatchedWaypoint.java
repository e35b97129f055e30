package com.here.sdk.routing;

import com.here.sdk.core.GeoCoordinates;

import java.util.Objects;

/**
 * MapMatchedWaypoint represents a waypoint with its original and map-matched coordinates.
 */
public final class MapMatchedWaypoint {

    /** The type of this waypoint. */
    public final WaypointType type;

    /** The original coordinates of the waypoint. */
    public final GeoCoordinates originalCoordinates;

    /** The map-matched coordinates of the waypoint. */
    public final GeoCoordinates mapMatchedCoordinates;

    /** Information on which side of the street this waypoint is located. */
    public final SideOfStreet sideOfStreet;

    /**
     * Fields are final and stored as given; any argument may be null, and equals and hashCode both
     * handle that.
     */
    public MapMatchedWaypoint(WaypointType type, GeoCoordinates originalCoordinates, GeoCoordinates mapMatchedCoordinates, SideOfStreet sideOfStreet) {
        this.type = type;
        this.originalCoordinates = originalCoordinates;
        this.mapMatchedCoordinates = mapMatchedCoordinates;
        this.sideOfStreet = sideOfStreet;
    }


    /**
     * The class is final, so the instanceof check cannot break symmetry with a subclass; two
     * waypoints are equal when all four fields are pairwise equal or both null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof MapMatchedWaypoint)) {
            return false;
        }
        MapMatchedWaypoint other = (MapMatchedWaypoint) obj;
        return Objects.equals(this.type, other.type)
               && Objects.equals(this.originalCoordinates, other.originalCoordinates)
               && Objects.equals(this.mapMatchedCoordinates, other.mapMatchedCoordinates)
               && Objects.equals(this.sideOfStreet, other.sideOfStreet);
    }

    /**
     * Follows equals field by field, in the same order.
     */
    @Override
    public int hashCode() {
        int result = 7;
        result = 31 * result + ((this.type != null) ? this.type.hashCode() : 0);
        result = 31 * result + ((this.originalCoordinates != null) ? this.originalCoordinates.hashCode() : 0);
        result = 31 * result + ((this.mapMatchedCoordinates != null) ? this.mapMatchedCoordinates.hashCode() : 0);
        result = 31 * result + ((this.sideOfStreet != null) ? this.sideOfStreet.hashCode() : 0);
        return result;
    }
}
