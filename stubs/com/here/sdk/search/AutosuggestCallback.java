// Stand-in for HERE SDK (not served) com.here.sdk.search.AutosuggestCallback.
package com.here.sdk.search;

import java.util.List;

public interface AutosuggestCallback {
    void onSearchCompleted(SearchError searchError, List<AutosuggestResult> autosuggestResults);
}
