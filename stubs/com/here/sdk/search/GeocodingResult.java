// Stand-in for HERE SDK (not served) com.here.sdk.search.GeocodingResult: the members the app's
// HERE search engines use.
package com.here.sdk.search;

import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.searchcommon.Address;

public final class GeocodingResult {
    public final String id;
    public final GeoCoordinates coordinates;
    public final Address address;

    public GeocodingResult(String id, GeoCoordinates coordinates, Address address) {
        this.id = id;
        this.coordinates = coordinates;
        this.address = address;
    }
}
