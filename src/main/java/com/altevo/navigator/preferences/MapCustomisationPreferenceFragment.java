/*
 * Shows the map customisation settings screen from pref_map_customisation and connects its entries
 * to listeners. Night mode changes go to an ItemSelectListener with code 14, projection changes go
 * to ProjectionChangeListener only with the OpenGL renderer, and clicks on the scheme editor go to
 * SchemeEditorClickListener. The hosting activity is kept in settingsActivity between attach and
 * detach.
 */
package com.altevo.navigator.preferences;

import android.content.Context;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator_pro_truck.R;

import unnamed.ItemSelectListener;

public class MapCustomisationPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the hosting context is not a SettingsActivity.
        settingsActivity = (SettingsActivity) context;
    }

    @Override
    public void onDetach() {
        settingsActivity = null;
        super.onDetach();
    }

    @Override
    public void onCreatePreferences(android.os.Bundle savedInstanceState, String rootKey) {

        setPreferencesFromResource(R.xml.pref_map_customisation, rootKey);

        Preference p = findPreference(getString(R.string.cfg_night_mode));
        ((ListPreference) p).setOnPreferenceChangeListener(new ItemSelectListener(this, 14));

        if(NavigatorApplication.isOpenGlRenderer())
        {
            // Without the OpenGL renderer the projection entry gets no change listener.
            p = findPreference(getString(R.string.cfg_mpv_projection));
            p.setOnPreferenceChangeListener(new ProjectionChangeListener(this));
        }

        p = findPreference(getString(R.string.cfg_scheme_editor));
        p.setOnPreferenceClickListener(new SchemeEditorClickListener(this));

        Preference truckRestrictsCfg = findPreference(getString(R.string.cfg_truck_restrictions));
        RtgNav rtg = RtgNav.getInstance();
        // The truck restrictions entry is hidden when routing reports no truck restrictions.
        if (! rtg.hasTruckRestrictions())
            truckRestrictsCfg.setVisible(false);
    }

    /**
     * Set in onAttach and reset to null in onDetach.
     */
    public SettingsActivity settingsActivity;
}
