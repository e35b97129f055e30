package com.altevo.navigator.preferences;

import androidx.preference.Preference;

/**
 * Opens the map delete screen of the map manager.
 */
class MapDeleteClickListener implements Preference.OnPreferenceClickListener {

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        MapManagerPreferenceFragment.handleMapAction("DELETE");
        return true;
    }
}
