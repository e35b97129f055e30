package com.here.sdk.routing;

import com.here.sdk.core.CountryCode;
import com.here.sdk.core.GeoBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Contains restrictions to use when computing a route.
 */
public final class RouteRestrictions {

    /**
     * Areas to avoid when computing a route.
     */
    public List<GeoBox> avoidAreas = new ArrayList<>();

    /**
     * Whether seasonal closures should be avoided when computing a route.
     */
    public boolean avoidSeasonalClosures = false;

    /**
     * The countries to exclude when computing a route.
     */
    public List<CountryCode> excludeCountries = new ArrayList<>();

    /**
     * The zones types that should not be used when computing a route.
     */
    public List<RoutingZoneType> excludeZoneTypes = new ArrayList<>();

    /**
     * Lists are stored by reference, not copied; a caller that later edits them also changes this
     * object's equality and hash.
     */
    public RouteRestrictions(List<GeoBox> avoidAreas, boolean avoidSeasonalClosures, List<CountryCode> excludeCountries, List<RoutingZoneType> excludeZoneTypes) {
        this.avoidAreas = avoidAreas;
        this.avoidSeasonalClosures = avoidSeasonalClosures;
        this.excludeCountries = excludeCountries;
        this.excludeZoneTypes = excludeZoneTypes;
    }

    /**
     * Keeps the field defaults: empty mutable lists and no seasonal avoidance.
     */
    public RouteRestrictions() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof RouteRestrictions)) {
            return false;
        }
        RouteRestrictions other = (RouteRestrictions) obj;
        return Objects.equals(this.avoidAreas, other.avoidAreas)
               && this.avoidSeasonalClosures == other.avoidSeasonalClosures
               && Objects.equals(this.excludeCountries, other.excludeCountries)
               && Objects.equals(this.excludeZoneTypes, other.excludeZoneTypes);
    }

    /**
     * The flag adds 79 or 97 rather than 1 or 0, and null lists add 0. With the defaults (empty
     * lists hash to 1, flag false) the result is 6587687.
     */
    @Override
    public int hashCode() {
        int result = 7;
        result = 31 * result + ((this.avoidAreas != null) ? this.avoidAreas.hashCode() : 0);
        result = 31 * result + ((this.avoidSeasonalClosures) ? 79 : 97);
        result = 31 * result + ((this.excludeCountries != null) ? this.excludeCountries.hashCode() : 0);
        result = 31 * result + ((this.excludeZoneTypes != null) ? this.excludeZoneTypes.hashCode() : 0);
        return result;
    }
}
