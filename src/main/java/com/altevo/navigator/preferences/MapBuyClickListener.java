package com.altevo.navigator.preferences;

import androidx.preference.Preference;

/**
 * Opens the map purchase screen of the map manager.
 */
class MapBuyClickListener implements Preference.OnPreferenceClickListener {

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        MapManagerPreferenceFragment.handleMapAction("BUY");
        return true;
    }
}
