package com.altevo.navigator.auto.support;

import java.util.LinkedHashMap;

/**
 * One level of the car's region tree (continent, country, region): names to their sub-levels, null
 * for a region without children. The order of TYPE matters: DataDownloadScreen switches on the
 * ordinal.
 */
public class MapDataMap extends LinkedHashMap<String, MapDataMap>
{
    public enum TYPE
    {
        FOLDER,
        REQUIRED,
        UP_IN_HIERARCHY
    }

    public MapDataMap parent;
    public TYPE type = TYPE.FOLDER;
}
