package com.altevo.navigator.preferences;

import androidx.preference.Preference;

/**
 * Opens the map download screen of the map manager.
 */
class MapDownloadClickListener implements Preference.OnPreferenceClickListener {

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        MapManagerPreferenceFragment.handleMapAction("DOWNLOAD");
        return true;
    }
}
