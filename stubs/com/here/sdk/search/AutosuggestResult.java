// Stand-in for HERE SDK (not served) com.here.sdk.search.AutosuggestResult: the members the app's
// HERE search engines use.
package com.here.sdk.search;

import com.here.sdk.core.GeoCoordinates;

public final class AutosuggestResult {
    public final String id;
    public final String title;
    public final String highlightedTitle;
    public final String vicinity;
    public final GeoCoordinates coordinates;
    /** Metres from the search centre. */
    public final Integer distance;

    public AutosuggestResult(String id, String title, String highlightedTitle, String vicinity, GeoCoordinates coordinates, Integer distance) {
        this.id = id;
        this.title = title;
        this.highlightedTitle = highlightedTitle;
        this.vicinity = vicinity;
        this.coordinates = coordinates;
        this.distance = distance;
    }
}
