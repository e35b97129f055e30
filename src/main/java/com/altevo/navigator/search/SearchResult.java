package com.altevo.navigator.search;

/**
 * One row of the step search (country, city, street, number, POI) or of the one-line search:
 * key is the engine's key of the item (narrowing the search with it goes one step further),
 * name the text matched, from matchStart to matchEnd; extraText is shown after the details
 * when extraIndex is not -1.
 */
public class SearchResult {
    public String key = "";
    public String name = "";
    public String title = "";
    public String details = "";
    public String icon = "";
    public boolean enabled = true;
    public boolean selected;
    public int matchStart = -1;
    public int matchEnd = -1;
    public int extraIndex = -1;
    public String extraText = "";
    /** The place of a final result, 1/3,600,000 of a degree (0 when the row is not a place). */
    public int latitude;
    public int longitude;
}
