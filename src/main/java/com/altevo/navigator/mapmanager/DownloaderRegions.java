/*
 * Holds two empty raw lists whose references never change.
 */
package com.altevo.navigator.mapmanager;

import java.util.ArrayList;

public class DownloaderRegions
{
    public final ArrayList regions = new ArrayList<>();
    public final ArrayList regionList = new ArrayList<>();
}
