/*
 * Loads the app customisation preference screen and attaches a change listener to the night-mode
 * list. settingsActivity holds the host activity only between onAttach and onDetach.
 */
package com.altevo.navigator.preferences;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.altevo.navigator_pro_truck.R;

import unnamed.ItemSelectListener;

public class AppCustomisationPreferenceFragment extends PreferenceFragmentCompat {
    public SettingsActivity settingsActivity;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_app_customisation, rootKey);

        ListPreference list_pref = (ListPreference)findPreference(getString(R.string.cfg_night_mode));
        // The listener is attached only when the night-mode entry exists in
        // pref_app_customisation.
        if(list_pref != null)
            list_pref.setOnPreferenceChangeListener(new ItemSelectListener(this, 0));
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The host must be a SettingsActivity, or this cast throws.
        settingsActivity = (SettingsActivity)context;
    }

    @Override
    public void onDetach()
    {
        settingsActivity = null;

        super.onDetach();
    }
}
