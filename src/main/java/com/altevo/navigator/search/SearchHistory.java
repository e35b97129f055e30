/*
 * Persists a list of android Address objects in a private SharedPreferences file and rebuilds them
 * later. Each address is stored under index-suffixed keys: latitude and longitude as floats, the
 * last address line index, and every address line. A size key tells loadHistory how many entries
 * to read back. The getInstance singleton holds no state, and both persistence methods are static.
 */
package com.altevo.navigator.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;

import com.altevo.navigator_pro_truck.R;

import unnamed.StringUtils;

import java.util.ArrayList;

public class SearchHistory {

	public static SearchHistory ourInstance;

    // Return singleton instance of SearchHistory
    public static SearchHistory getInstance() {
        if (ourInstance == null)
            ourInstance = new SearchHistory ();

        return ourInstance;
    }

    // Save the history in SharedPreferences.
    public static void saveHistory (Context activity, ArrayList history) {
        SharedPreferences.Editor histEdit = activity.getSharedPreferences(activity.getString(R.string.cfg_last_google_search), Context.MODE_PRIVATE).edit();

        // At most 20 entries are written; e.g. 25 addresses store only the first 20. Keys left
        // from a longer earlier save are not removed, but they are never read because loading
        // stops at history_size.
        int s = Math.min(history.size(), 20);
        histEdit.putInt("history_size", s);

        for (int i=0; i<s; i++) {
            // Coordinates are narrowed to float, so loaded values can differ slightly from the
            // originals.
            histEdit.putFloat(StringUtils.concatIndex(i, "history_lat_"), (float) ((Address) history.get(i)).getLatitude());
            histEdit.putFloat("history_lon_" + i, (float) ((Address) history.get(i)).getLongitude());
            // An address with no lines reports -1 here, so the line loop writes nothing, and on
            // load a stored -1 likewise adds no lines.
            histEdit.putInt("history_last_line_index_" + i, ((Address) history.get(i)).getMaxAddressLineIndex());
            for (int x=0; x<=((Address) history.get(i)).getMaxAddressLineIndex(); x++) {
                histEdit.putString(StringUtils.concatIndices("history_line_", x, "_", i), ((Address) history.get(i)).getAddressLine(x));
            }
        }
        histEdit.apply();
    }

    // Load the history from SharedPreferences.
    public static ArrayList loadHistory (Context activity) {
        SharedPreferences histPref = activity.getSharedPreferences(activity.getString(R.string.cfg_last_google_search), Context.MODE_PRIVATE);

        ArrayList history = new ArrayList();

        int s = histPref.getInt("history_size", 0);
        for (int i=0; i<s; i++) {
            Address a = new Address(null);
            // Missing coordinate keys load as 0.
            a.setLatitude(histPref.getFloat("history_lat_" + i, 0));
            a.setLongitude(histPref.getFloat("history_lon_" + i, 0));

            int il = histPref.getInt("history_last_line_index_" + i, 0);
            for (int x=0; x<=il; x++)
                a.setAddressLine(x, histPref.getString(StringUtils.concatIndices("history_line_", x, "_", i), ""));
            history.add(a);
        }
        return history;
    }
}
