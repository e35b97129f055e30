package com.altevo.navigator.preferences;

import androidx.preference.Preference;

/**
 * OpenGL projection change: the new value is stored (SettingsHandler hands it to the engine).
 */
class ProjectionChangeListener implements Preference.OnPreferenceChangeListener {

    public final MapCustomisationPreferenceFragment fragment;

    public ProjectionChangeListener(MapCustomisationPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }
}
