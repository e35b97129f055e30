package com.here.sdk.search;

import com.here.sdk.core.GeoBox;
import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.searchcommon.Address;

import java.util.Objects;

/**
 * The GeocodingResult object represents a place with a set of identified attributes, such as geocoordinates and
 * address.
 */
public final class GeocodingResult {

    /**
     * An identifier for the location.
     */
    public final String id;

    /**
     * Represents geographic coordinates.
     */
    public final GeoCoordinates coordinates;

    /**
     * The address of the location.
     */
    public final Address address;

    /**
     * A GeoBox of the location.
     */
    public final GeoBox geoBox;

    /**
     * Fields are final and kept as given; none is checked for null.
     */
    public GeocodingResult(String id, GeoCoordinates coordinates, Address address, GeoBox geoBox) {
        this.id = id;
        this.coordinates = coordinates;
        this.address = address;
        this.geoBox = geoBox;
    }

    /**
     * Equal when all four fields match or are both null; the class is final, so instanceof keeps
     * this symmetric.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GeocodingResult)) {
            return false;
        }
        GeocodingResult other = (GeocodingResult) obj;
        return Objects.equals(this.id, other.id)
               && Objects.equals(this.coordinates, other.coordinates)
               && Objects.equals(this.address, other.address)
               && Objects.equals(this.geoBox, other.geoBox);
    }

    /**
     * Uses the same fields as equals in the same order, so equal results hash alike and work as
     * map keys.
     */
    @Override
    public int hashCode() {
        int result = 7;
        result = 31 * result + ((this.id != null) ? this.id.hashCode() : 0);
        result = 31 * result + ((this.coordinates != null) ? this.coordinates.hashCode() : 0);
        result = 31 * result + ((this.address != null) ? this.address.hashCode() : 0);
        result = 31 * result + ((this.geoBox != null) ? this.geoBox.hashCode() : 0);
        return result;
    }
}
