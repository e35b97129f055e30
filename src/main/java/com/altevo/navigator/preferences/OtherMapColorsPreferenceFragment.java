/*
 * Loads the settings screen for the remaining map colours from pref_map_other_colors, with one
 * entry depending on the renderer.
 */
package com.altevo.navigator.preferences;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator_pro_truck.R;

public class OtherMapColorsPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(android.os.Bundle savedInstanceState, String rootKey) {

        setPreferencesFromResource(R.xml.pref_map_other_colors, rootKey);
        Preference p = findPreference(getString(R.string.cfg_map_gps_arrow_color));
        // The GPS arrow colour entry is hidden when the renderer is not OpenGL.
        if(!NavigatorApplication.instance.isOpenGlRenderer())
            p.setVisible(false);
    }
}
