package com.altevo.navigator.search;

import java.util.Vector;

/**
 * The rows of a search step; finished is false while the engine is still adding rows.
 */
public class SearchResults {
    public Vector<SearchResult> items = new Vector<>();
    public boolean finished;
}
