/*
 * Sets up the orientation settings screen. On devices without a compass sensor, the compass option
 * is stored as false and its entry disabled; the calibration entry gets a click listener in every
 * case.
 */
package com.altevo.navigator.preferences;

import android.content.pm.PackageManager;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.altevo.navigator_pro_truck.R;

public class OrientationPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(android.os.Bundle savedInstanceState, String rootKey) {

        setPreferencesFromResource(R.xml.pref_orientation, rootKey);

        PackageManager pm = getContext().getPackageManager();
        if(!pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS))
        {
            // The stored value is set to false as well as the entry being disabled, so code
            // reading this preference sees it off.
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(getString(R.string.cfg_map_compass_sensor), false).apply();

            Preference p = findPreference(getString(R.string.cfg_map_compass_sensor));
            p.setEnabled(false);
        }
        Preference p = findPreference(getString(R.string.cfg_compass_calibration));
        p.setOnPreferenceClickListener(new CompassCalibrationClickListener(this));

    }
}
