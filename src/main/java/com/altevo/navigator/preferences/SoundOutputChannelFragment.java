/*
 * Loads the sound channel preference screen and sets the range of the custom guidance volume
 * slider from AudioTrack's maximum volume, scaled by 100.
 */
package com.altevo.navigator.preferences;

import android.media.AudioTrack;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;

import com.altevo.navigator_pro_truck.R;

public class SoundOutputChannelFragment extends PreferenceFragmentCompat {
    @Override
    public final void onCreatePreferences(android.os.Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_sound_channel, rootKey);

        SeekBarPreference pref = findPreference(getString(R.string.cfg_app_custom_guidance_volume));
        if (pref != null) {
            // guidance volume range: 0 .. maximum track volume in percent
            int volume = (int)AudioTrack.getMaxVolume() * 100;
            pref.setMax(volume);
            // The maximum is kept at or above the current minimum. The minimum then becomes 0, or
            // equals the maximum if the maximum is negative.
            pref.setMax(volume < pref.getMin() ? pref.getMin() : volume);
            pref.setMin(pref.getMax() < 0 ? pref.getMax() : 0);
        }
    }
}
