package com.altevo.navigator.map;

/**
 * Folder names of the platform.
 */
public class Platform
{
    public static class Android
    {
        /** Folder of purchased maps in the app's external files folder. */
        public static final String PAYED_MAP_FOLDER = "maps";
    }
}
