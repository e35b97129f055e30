package com.altevo.navigator.search;

import android.app.Activity;

/**
 * What the step search screen (SearchActivity) is to do, set by the screen that opens it:
 * address or POI search, whether to continue the last search and at which field, and the state
 * to resume after the screen was recreated.
 */
public class SearchCommon {
    public static SearchCommon instance;

    public static synchronized SearchCommon getInstance() {
        if (instance == null) instance = new SearchCommon();
        return instance;
    }

    public Search.SearchMode searchMode = Search.SearchMode.ADDRESS;
    /** The field (country, city, street / type, name ...) the last search continues at. */
    public int fieldIndex = 0;
    public boolean useLastSearch = false;
    public boolean resume = false;
    public String resumeData = null;
    public Activity mActivity;
}
