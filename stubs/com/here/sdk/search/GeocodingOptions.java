// Stand-in for HERE SDK (not served) com.here.sdk.search.GeocodingOptions: the members the app's
// HERE search engines use.
package com.here.sdk.search;

public final class GeocodingOptions {
    public Long maxItems = null;
}
