/*
 * On each timer run, copies the situations Otis holds and sorts them by great-circle distance from
 * the map centre on the timer thread. It then posts to the UI thread, where they become
 * NearestResults rows. The new results replace the adapter's list and placeholder flag under the
 * fragment's lock before the list is redrawn.
 */
package com.altevo.navigator.otis;

import android.app.Activity;

import com.altevo.navigator.Core;
import com.altevo.navigator.map.MapViewCache;
import com.altevo.navigator.search.NearestResult;
import com.altevo.navigator.search.NearestResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;

/**
 * Every few seconds: lists the traffic situations Otis holds, nearest to the map centre first, in
 * the situations tab.
 */
class RefreshTask extends TimerTask
{
    public final OtisDataFragment fragment;

    RefreshTask(OtisDataFragment fragment)
    {
        this.fragment = fragment;
    }

    /**
     * Haversine distance in metres, rounded, on a sphere of radius 6371000 m. Coordinates are in
     * 1/3600000 of a degree, so 3600000 units of latitude apart gives about 111195 m.
     */
    private static int distance(int lat1, int lon1, int lat2, int lon2)
    {
        double f1 = Math.toRadians(lat1 / 3600000.0), f2 = Math.toRadians(lat2 / 3600000.0);
        double df = f2 - f1, dl = Math.toRadians((lon2 - lon1) / 3600000.0);
        double a = Math.sin(df / 2) * Math.sin(df / 2) + Math.cos(f1) * Math.cos(f2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return (int) Math.round(6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    @Override
    public void run()
    {
        final Activity activity = fragment.getActivity();
        // Nothing is done while the fragment is detached or Otis is not running.
        if (activity == null || Otis.instance == null)
            return;
        // The centre is read once, so sorting and the distance texts use the same point.
        final int lat = MapViewCache.lat;
        final int lon = MapViewCache.lon;
        List<Otis.Situation> situations = Otis.getSituations();
        // Sorting a copy leaves the list returned by Otis unchanged.
        final ArrayList<Otis.Situation> sorted = new ArrayList<>(situations);
        Collections.sort(sorted, (a, b) -> Integer.compare(distance(lat, lon, a.lat, a.lon), distance(lat, lon, b.lat, b.lon)));

        activity.runOnUiThread(() -> {
            // The fragment can be detached between posting and running, so this is checked again.
            if (fragment.adapter == null || fragment.getActivity() == null)
                return;
            NearestResults results = new NearestResults();
            for (Otis.Situation s : sorted)
            {
                String distanceText = Core.formatDistance(distance(lat, lon, s.lat, s.lon), 1, 0, 1);
                results.addItem(s.id, s.description, s.description, Integer.toString(s.type), distanceText, 0,
                        s.minutes > 0 ? s.description + " (#DELAY# " + s.minutes + " #MINUTES#)" : s.description,
                        "", s.type, 0, 0, s.minutes, 0);
                NearestResult item = (NearestResult) results.items.lastElement();
                // Points are stored longitude first.
                item.location = new int[]{s.lon, s.lat};
                item.points = new int[]{s.lon, s.lat};
                item.description = item.situation;
            }
            synchronized (fragment.lock)
            {
                fragment.pollCount++;
                fragment.adapter.results = results;
                fragment.adapter.showPlaceholder = results.items.isEmpty();
            }
            fragment.adapter.notifyDataSetChanged();
        });
    }
}
