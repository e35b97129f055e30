package com.altevo.navigator.map;

/**
 * Fixed paths of the map data check.
 */
public class Const
{
    public static class Paths
    {
        /** Folder of the first map installation when it is not the app's own; empty: the app's maps folder. */
        public static final String PATH_FIRST_MAP = "";
    }
}
