// Stand-in for HERE SDK (not served) com.here.sdk.search.GeocodingEngine and HERE's online
// geocoding service: the locations are the places of the map data on this device (EngineCore,
// the navigation engine stand-in) that match the query and lie inside the circle, nearest first.
// The answer comes on a background thread.
package com.here.sdk.search;

import com.altevo.navigator.engine.EngineCore;
import com.here.sdk.core.GeoCircle;
import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.core.errors.InstantiationErrorException;
import com.here.sdk.searchcommon.Address;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GeocodingEngine {
    public GeocodingEngine() throws InstantiationErrorException {
    }

    public void searchLocations(GeoCircle circle, String queryPhrase, GeocodingOptions options, GeocodingCallback callback) {
        new Thread(() -> {
            int lat = (int) Math.round(circle.center.latitude * EngineCore.UNITS_PER_DEGREE);
            int lon = (int) Math.round(circle.center.longitude * EngineCore.UNITS_PER_DEGREE);
            List<EngineCore.Place> places = new ArrayList<>();
            for (EngineCore.Place p : EngineCore.search(queryPhrase, -1))
                if (EngineCore.distance(lat, lon, p.lat, p.lon) <= circle.radiusInMeters) places.add(p);
            Collections.sort(places, (a, b) -> Integer.compare(EngineCore.distance(lat, lon, a.lat, a.lon), EngineCore.distance(lat, lon, b.lat, b.lon)));
            long max = options != null && options.maxItems != null ? options.maxItems : 20;
            ArrayList<GeocodingResult> results = new ArrayList<>();
            for (EngineCore.Place p : places) {
                if (results.size() >= max) break;
                String text = p.address != null && !p.address.isEmpty() ? p.name + ", " + p.address : p.name;
                results.add(new GeocodingResult(p.sheetId + ":" + p.lat + "," + p.lon,
                        new GeoCoordinates(p.lat / EngineCore.UNITS_PER_DEGREE, p.lon / EngineCore.UNITS_PER_DEGREE), new Address(text)));
            }
            callback.onSearchCompleted(results.isEmpty() ? SearchError.NO_RESULTS_FOUND : null, results);
        }, "HERE geocoding stand-in").start();
    }
}
