/*
 * Holds one immutable autosuggest suggestion: id, titles, vicinity, position, category, bounding
 * box, result type and an optional distance. Equality compares all nine fields with null-tolerant
 * Objects.equals, and hashCode mixes the same fields in the same order, so equal results hash
 * alike.
 */
package com.here.sdk.search;

import com.here.sdk.core.GeoBox;
import com.here.sdk.core.GeoCoordinates;

import java.util.Objects;

/**
 * AutosuggestResult is a suggestion returned by the AutosuggestEngine.
 */
public final class AutosuggestResult {

    /**
     * An id that identifies the result.
     */
    public final String id;

    /**
     * The title of the result.
     */
    public final String title;

    /**
     * The title of the result with search terms highlighted.
     */
    public final String highlightedTitle;

    /**
     * Context information related to the result.
     */
    public final String vicinity;

    /**
     * Coordinates of the result.
     */
    public final GeoCoordinates coordinates;

    /**
     * Category describing the place.
     */
    public final SearchCategory category;

    /**
     * Bounding box of the place.
     */
    public final GeoBox geoBox;

    /**
     * Indicates the type of suggestion.
     */
    public final AutosuggestResultType resultType;

    /**
     * Distance from search center, in meters.
     */
    public final Integer distance;

    /**
     * Every reference is stored as given, with no null checks; distance is a boxed Integer, so it
     * may be null.
     */
    public AutosuggestResult(String id, String title, String highlightedTitle, String vicinity, GeoCoordinates coordinates, SearchCategory category, GeoBox geoBox, AutosuggestResultType resultType, Integer distance) {
        this.id = id;
        this.title = title;
        this.highlightedTitle = highlightedTitle;
        this.vicinity = vicinity;
        this.coordinates = coordinates;
        this.category = category;
        this.geoBox = geoBox;
        this.resultType = resultType;
        this.distance = distance;
    }

    /** Creates a result whose type is {@link AutosuggestResultType#UNKNOWN}. */
    public AutosuggestResult(String id, String title, String highlightedTitle, String vicinity, GeoCoordinates coordinates, SearchCategory category, GeoBox geoBox, Integer distance) {
        this.id = id;
        this.title = title;
        this.highlightedTitle = highlightedTitle;
        this.vicinity = vicinity;
        this.coordinates = coordinates;
        this.category = category;
        this.geoBox = geoBox;
        // The eight-argument form takes no type, so it sets resultType to UNKNOWN; otherwise it
        // matches the nine-argument constructor.
        this.resultType = AutosuggestResultType.UNKNOWN;
        this.distance = distance;
    }

    @Override
    public boolean equals(Object obj) {
        // The same instance short-circuits to true.
        if (obj == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false.
        if (!(obj instanceof AutosuggestResult)) {
            return false;
        }
        AutosuggestResult other = (AutosuggestResult) obj;
        // Objects.equals treats two null fields as equal, so results with nulls in the same places
        // can still compare equal; distance is compared by Integer value.
        return Objects.equals(this.id, other.id)
               && Objects.equals(this.title, other.title)
               && Objects.equals(this.highlightedTitle, other.highlightedTitle)
               && Objects.equals(this.vicinity, other.vicinity)
               && Objects.equals(this.coordinates, other.coordinates)
               && Objects.equals(this.category, other.category)
               && Objects.equals(this.geoBox, other.geoBox)
               && Objects.equals(this.resultType, other.resultType)
               && Objects.equals(this.distance, other.distance);
    }

    @Override
    public int hashCode() {
        // Starts at 7 and multiplies by 31 before adding each field's hash, with a null field
        // adding 0. For example, with only id set the result is (7*31 + id.hashCode()) * 31^8,
        // wrapping on int overflow.
        int result = 7;
        result = 31 * result + ((this.id != null) ? this.id.hashCode() : 0);
        result = 31 * result + ((this.title != null) ? this.title.hashCode() : 0);
        result = 31 * result + ((this.highlightedTitle != null) ? this.highlightedTitle.hashCode() : 0);
        result = 31 * result + ((this.vicinity != null) ? this.vicinity.hashCode() : 0);
        result = 31 * result + ((this.coordinates != null) ? this.coordinates.hashCode() : 0);
        result = 31 * result + ((this.category != null) ? this.category.hashCode() : 0);
        result = 31 * result + ((this.geoBox != null) ? this.geoBox.hashCode() : 0);
        result = 31 * result + ((this.resultType != null) ? this.resultType.hashCode() : 0);
        // Integer.hashCode is the int value itself, so a distance of 150 adds 150 at this last
        // step.
        result = 31 * result + ((this.distance != null) ? this.distance.hashCode() : 0);
        return result;
    }
}
