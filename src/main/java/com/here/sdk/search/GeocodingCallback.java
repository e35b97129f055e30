package com.here.sdk.search;

import java.util.List;

/**
 * Callback interface to receive asynchronous geocoding responses.
 */
public interface GeocodingCallback {

    /**
     * A single call delivers both the error and the geocoding result list.
     */
    void onSearchCompleted(SearchError searchError, List<GeocodingResult> geocodingResults);
}
