package com.altevo.navigator.otis;

import com.altevo.navigator.map.MapViewCache;

/**
 * Asks Otis to load the traffic of the area the map shows.
 */
class ScheduleCurrentViewThread extends Thread
{
    ScheduleCurrentViewThread(String name)
    {
        super(name);
    }

    @Override
    public void run()
    {
        Otis otis = Otis.getInstance();
        if (otis == null)
            return;
        otis.onViewChanged(MapViewCache.lat, MapViewCache.lon, MapViewCache.zoom, MapViewCache.width, MapViewCache.height);
    }
}
