// Stand-in for HERE SDK (not served) com.here.sdk.search.AutosuggestEngine and HERE's online
// suggestion service: the suggestions are the places of the map data on this device whose name or
// address holds the query (EngineCore, the navigation engine stand-in), nearest to the centre
// first. The answer comes on a background thread, as the SDK's does not come on the caller's.
package com.here.sdk.search;

import com.altevo.navigator.engine.EngineCore;
import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.core.errors.InstantiationErrorException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class AutosuggestEngine {
    public AutosuggestEngine() throws InstantiationErrorException {
    }

    public void suggest(GeoCoordinates center, String queryPhrase, AutosuggestOptions options, AutosuggestCallback callback) {
        new Thread(() -> {
            int lat = (int) Math.round(center.latitude * EngineCore.UNITS_PER_DEGREE);
            int lon = (int) Math.round(center.longitude * EngineCore.UNITS_PER_DEGREE);
            List<EngineCore.Place> places = new ArrayList<>(EngineCore.search(queryPhrase, -1));
            Collections.sort(places, (a, b) -> Integer.compare(EngineCore.distance(lat, lon, a.lat, a.lon), EngineCore.distance(lat, lon, b.lat, b.lon)));
            ArrayList<AutosuggestResult> results = new ArrayList<>();
            int max = options != null ? options.maxItems : 20;
            for (EngineCore.Place p : places) {
                if (results.size() >= max) break;
                String title = p.name;
                String q = queryPhrase.trim();
                int at = title.toLowerCase(Locale.ROOT).indexOf(q.toLowerCase(Locale.ROOT));
                String highlighted = at < 0 || q.isEmpty() ? title
                        : title.substring(0, at) + "<b>" + title.substring(at, at + q.length()) + "</b>" + title.substring(at + q.length());
                results.add(new AutosuggestResult(p.sheetId + ":" + p.lat + "," + p.lon, title, highlighted,
                        p.address != null ? p.address : "", new GeoCoordinates(p.lat / EngineCore.UNITS_PER_DEGREE, p.lon / EngineCore.UNITS_PER_DEGREE),
                        EngineCore.distance(lat, lon, p.lat, p.lon)));
            }
            callback.onSearchCompleted(results.isEmpty() ? SearchError.NO_RESULTS_FOUND : null, results);
        }, "HERE autosuggest stand-in").start();
    }
}
