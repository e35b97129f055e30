// Stand-in for HERE SDK (not served) com.here.sdk.search.AutosuggestOptions: the members the app's
// HERE search engines use.
package com.here.sdk.search;

public final class AutosuggestOptions {
    public int maxItems = 20;
}
