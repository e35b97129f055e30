/*
 * Loads the app testing preference screen and wires its entries: forced free-app key, purchase and
 * consume testing, Otis dump and server address/port, Otis debug-rect toggles, and the
 * POI-along-route limits. Summaries and checkbox states are seeded from the current values in
 * Otis.instance and NearestPOIAlongRoute before the change listeners are set. It then starts a
 * background thread running DeferredTask with the activity and this fragment, which implements
 * HwInfo.HwInfoListener.
 */
package com.altevo.navigator.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.altevo.navigator.otis.Otis;
import com.altevo.navigator.search.NearestPOIAlongRoute;
import com.altevo.navigator.utils.HwInfo;
import com.altevo.navigator_pro_truck.R;

import unnamed.ButtonClickListener;
import unnamed.DeferredTask;
import unnamed.OtisAddressChangeListener;
import unnamed.PoiLimitChangeListener;
import unnamed.TestingPreferenceListener;

public class AppTestingPreferenceFragment extends PreferenceFragmentCompat implements HwInfo.HwInfoListener
{
    public SettingsActivity settingsActivity;

    @Override
    public void onCreatePreferences( Bundle savedInstanceState, String rootKey )
    {
        setPreferencesFromResource(R.xml.pref_app_testing, rootKey);

        Preference preference;

        preference = findPreference(getString(R.string.cfg_force_free_app_key));
        preference.setOnPreferenceChangeListener(new TestingPreferenceListener(this, 0));

        // The discount-testing entry is always hidden when it exists in the XML.
        preference = findPreference(getString(R.string.cfg_discount_testing));
        if (preference != null)
            preference.setVisible(false);

        Preference otisDumpPref = findPreference(getString(R.string.cfg_otis_dump));
        Preference otisServerAddressPref = findPreference(getString(R.string.cfg_otis_server_address));
        Preference otisServerPortPref = findPreference(getString(R.string.cfg_otis_server_port));
        Preference otisDebugRectsPref = findPreference(getString(R.string.cfg_otis_show_debug_rects));
        Preference otisRemoveRectsPref = findPreference(getString(R.string.cfg_otis_remove_rects_out_of_view));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String defaultOtisServerAddress = Otis.instance.getDefaultServerAddress();
        String defaultOtisServerPort = Integer.toString(Otis.instance.getDefaultServerPort());
        // Stored values fall back to the Otis defaults. The port default is turned into a string
        // because this preference stores strings.
        String otisServerAddress = prefs.getString(getString(R.string.cfg_otis_server_address), defaultOtisServerAddress);
        String otisServerPort = prefs.getString(getString(R.string.cfg_otis_server_port), defaultOtisServerPort);

        otisDumpPref.setOnPreferenceChangeListener( new TestingPreferenceListener( this, 1 ) );

        // A stored empty string also falls back. For example, an address saved as "" shows the
        // default server address as its summary.
        if( otisServerAddress == null || otisServerAddress.isEmpty() )
            otisServerAddress = defaultOtisServerAddress;
        if( otisServerPort == null || otisServerPort.isEmpty() )
            otisServerPort = defaultOtisServerPort;

        otisServerAddressPref.setSummary(otisServerAddress);
        otisServerPortPref.setSummary(otisServerPort);

        // The address and port entries share one listener class. Index 0 marks the address and 1
        // marks the port, and each listener receives its own preference.
        otisServerAddressPref.setOnPreferenceChangeListener( new OtisAddressChangeListener( this, otisServerAddressPref, 0 ) );
        otisServerPortPref.setOnPreferenceChangeListener( new OtisAddressChangeListener( this, otisServerPortPref,1 ) );

        ((CheckBoxPreference)otisDebugRectsPref).setChecked( Otis.instance.isDebugRectsEnabled() );
        // setChecked above runs before this listener is attached, so seeding the checkbox from
        // Otis does not go through the listener.
        otisDebugRectsPref.setOnPreferenceChangeListener( new ButtonClickListener( 24 ) );
        ((CheckBoxPreference)otisRemoveRectsPref).setChecked( Otis.instance.isRemoveRectsOutOfView() );
        otisRemoveRectsPref.setOnPreferenceChangeListener( new ButtonClickListener( 25 ) );

        preference = findPreference(getString(R.string.cfg_make_purchase));
        preference.setOnPreferenceChangeListener(new TestingPreferenceListener(this, 2));

        preference = findPreference(getString(R.string.cfg_consume_purchase));
        preference.setOnPreferenceChangeListener(new TestingPreferenceListener(this, 3));

        preference = findPreference(getString(R.string.cfg_max_distance_from_route));
        // Each limit's summary starts as the current static value in NearestPOIAlongRoute.
        preference.setSummary(Integer.toString(NearestPOIAlongRoute.maxDistanceFromRoute));
        preference.setOnPreferenceChangeListener(new PoiLimitChangeListener(preference, 0));

        preference = findPreference(getString(R.string.cfg_max_pois_count));
        preference.setSummary(Integer.toString(NearestPOIAlongRoute.maxPoisCount));
        preference.setOnPreferenceChangeListener(new PoiLimitChangeListener(preference, 1));

        preference = findPreference(getString(R.string.cfg_poi_table_visibility));
        ((CheckBoxPreference)preference).setChecked(NearestPOIAlongRoute.poiTableVisible);
        preference.setOnPreferenceChangeListener(new ButtonClickListener(23));

        FragmentActivity activity = getActivity();
        // The deferred task runs on a new thread rather than the UI thread. It receives the
        // activity as it is at this point, along with this fragment.
        new Thread( new DeferredTask( 20, activity, this ) ).start();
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
