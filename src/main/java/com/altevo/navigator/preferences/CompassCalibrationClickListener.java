/*
 * Starts the compass calibration activity from the orientation settings fragment and returns true,
 * which marks the click as handled.
 */
package com.altevo.navigator.preferences;

import android.content.Intent;

import androidx.preference.Preference;

/**
 * Opens the compass calibration screen.
 */
class CompassCalibrationClickListener implements Preference.OnPreferenceClickListener {

    public final OrientationPreferenceFragment fragment;

    public CompassCalibrationClickListener(OrientationPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        fragment.startActivity(new Intent(fragment.getActivity(), CompassActivity.class));
        return true;
    }
}
