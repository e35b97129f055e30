// Stand-in for HERE SDK (not served) com.here.sdk.search.SearchError.
package com.here.sdk.search;

public enum SearchError {
    NO_RESULTS_FOUND,
    OFFLINE
}
