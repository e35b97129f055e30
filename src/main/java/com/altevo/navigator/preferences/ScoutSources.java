package com.altevo.navigator.preferences;

import java.util.ArrayList;

/**
 * The speed camera data sources the engine knows: a name for the list and the path the chosen
 * ones are stored by (cfg_scout_sources, joined with ";").
 */
public class ScoutSources
{
    public static class ScoutSource
    {
        public final String name;
        public final String path;

        public ScoutSource(String name, String path)
        {
            this.name = name;
            this.path = path;
        }
    }

    public final ArrayList<ScoutSource> list = new ArrayList<>();
}
