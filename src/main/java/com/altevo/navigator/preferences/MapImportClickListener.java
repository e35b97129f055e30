/*
 * Clicking the import preference opens the system document picker, with multiple selection
 * allowed. It launches through the settings activity's resultLauncher, whose callback receives the
 * picked files.
 */
package com.altevo.navigator.preferences;

import android.content.Intent;

import androidx.preference.Preference;

/**
 * Import of map files: the document picker (several files); SettingsResultHandler copies them.
 */
class MapImportClickListener implements Preference.OnPreferenceClickListener {

    public final MapManagerPreferenceFragment fragment;

    public MapImportClickListener(MapManagerPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        fragment.settingsActivity.resultLauncher.launch(intent);
        // Returning true marks the click as handled.
        return true;
    }
}
