package com.here.sdk.search;

import java.util.List;

/**
 * Callback interface to receive asynchronous autosuggest responses.
 */
public interface AutosuggestCallback {

    /**
     * A single call delivers both the error and the result list for a request.
     */
    void onSearchCompleted(SearchError searchError, List<AutosuggestResult> autosuggestResults);
}
