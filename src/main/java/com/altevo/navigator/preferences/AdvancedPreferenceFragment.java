/*
 * Loads the advanced preference screen and attaches listeners to the reset, unsubscribe,
 * send-logs, renderer-type and serial-port entries. The unsubscribe listener also receives the
 * subscribed email read from the default shared preferences. settingsActivity is set in onAttach
 * and cleared in onDetach, so it is non-null only while the fragment is attached.
 */
package com.altevo.navigator.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator_pro_truck.R;

import unnamed.AdvancedPreferenceListener;

public class AdvancedPreferenceFragment extends PreferenceFragmentCompat
{
    public SettingsActivity settingsActivity;

    @Override
    public void onCreatePreferences( Bundle savedInstanceState, String rootKey )
    {
        setPreferencesFromResource(R.xml.pref_advanced, rootKey);

        // Each key looked up here must exist in pref_advanced, because the result is dereferenced
        // without a null check.
        Preference preference = findPreference(getString(R.string.cfg_reset_to_default));
        preference.setOnPreferenceClickListener(new AdvancedPreferenceListener(this, 0));

        String paid_email = "";
        Context context = getContext();
        if (context != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Defaulting to "" means a missing stored email leads to the unsubscribe entry being
            // hidden below.
            paid_email = prefs.getString(context.getString(R.string.cfg_subscribed_email), "");
        }

        // The listener is attached in every case. The entry is hidden when there is no context,
        // the app is not a paid subscription, or no subscribed email is stored.
        preference = findPreference(getString(R.string.cfg_unsubscribe));
        preference.setOnPreferenceClickListener(new PreferenceActionListener(0, this, paid_email));
        if (context == null || Flavors.getAppType(context) != Flavors.AppType.PAID_SUBSCRIPTION || paid_email.isEmpty()) {
            preference.setVisible(false);
        }

        preference = findPreference(getString(R.string.cfg_send_logs));
        preference.setOnPreferenceClickListener(new AdvancedPreferenceListener(this, 1));

        preference = findPreference(getString(R.string.cfg_renderer_type));
        preference.setOnPreferenceChangeListener(new AdvancedPreferenceListener(this, 2));

        preference = findPreference(getString(R.string.cfg_serial_port_opened));
        preference.setOnPreferenceChangeListener(new AdvancedPreferenceListener(this, 3));
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The host must be a SettingsActivity, otherwise this cast throws ClassCastException.
        settingsActivity = (SettingsActivity)context;
    }

    @Override
    public void onDetach()
    {
        // Clearing the reference before super.onDetach stops listeners from reaching an activity
        // the fragment has left.
        settingsActivity = null;

        super.onDetach();
    }

}
