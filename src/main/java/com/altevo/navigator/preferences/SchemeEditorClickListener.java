/*
 * Preference click handler that asks the settings activity to open the map colour-scheme editor
 * through the action ACTION_START_SCHEME_EDITOR.
 */
package com.altevo.navigator.preferences;

import androidx.preference.Preference;

/**
 * Opens the map colour-scheme editor.
 */
class SchemeEditorClickListener implements Preference.OnPreferenceClickListener {

    public final MapCustomisationPreferenceFragment fragment;

    public SchemeEditorClickListener(MapCustomisationPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        fragment.settingsActivity.handleAction("ACTION_START_SCHEME_EDITOR");
        // Returning true marks the click as handled.
        return true;
    }
}
