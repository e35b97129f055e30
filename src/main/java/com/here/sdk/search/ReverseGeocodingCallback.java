package com.here.sdk.search;

import com.here.sdk.searchcommon.Address;

/**
 * Callback interface to receive asynchronous reverse geocoding responses.
 */
public interface ReverseGeocodingCallback {

    /**
     * A single call delivers both the error and one address, not a list.
     */
    void onSearchCompleted(SearchError searchError, Address address);
}
