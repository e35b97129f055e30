package com.altevo.navigator.search;

/**
 * One prediction of an autocomplete engine. provider "Google" items carry only the place id
 * (details are fetched on a click); "HERE" items carry their coordinates (degrees). The title is
 * highlighted from highlightStart to highlightEnd.
 */
public class AutocompleteItem {
    public String provider;
    public String id;
    public double latitude;
    public double longitude;
    public String line1;
    public String line2;
    public String title;
    public String subtitle;
    public int highlightStart = -1;
    public int highlightEnd = -1;
}
