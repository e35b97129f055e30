// Stand-in for HERE SDK (not served) com.here.sdk.search.GeocodingCallback.
package com.here.sdk.search;

import java.util.List;

public interface GeocodingCallback {
    void onSearchCompleted(SearchError searchError, List<GeocodingResult> geocodingResults);
}
