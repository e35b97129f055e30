/*
 * Sets up the map manager settings screen. The download, delete, buy and import entries get click
 * listeners, and the dataset entry is shown only when both the OSM and TT data providers are
 * enabled. A storage entry is offered when DataPathSelector does not settle on a single directory.
 * handleMapAction is the shared entry point that turns an action string into either the buy screen
 * or a map manager start on the running MapActivity.
 */
package com.altevo.navigator.preferences;

import android.content.Context;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.utils.DataPathSelector;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator_pro_truck.R;

import unnamed.ImportSummaryHolder;

/**
 * This fragment shows map manager settings screen
 */
public class MapManagerPreferenceFragment extends PreferenceFragmentCompat {

    public interface MapManagerPreferenceFragmentListener
    {
    }


    /**
     * Set in onAttach and reset to null in onDetach; StoragePathConfirmListener finishes the
     * activity through it, so it is only usable while the fragment is attached.
     */
    public SettingsActivity settingsActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        settingsActivity = (SettingsActivity) context;
    }

    @Override
    public void onDetach() {
        settingsActivity = null;
        super.onDetach();
    }

    /**
     * action must be non-null, since equals is called on it. BUY opens the buy screen only when
     * the OSM dataset is active. Every other action, and BUY when that dataset is not active, goes
     * to MapActivity's map manager, and nothing happens when no MapActivity instance exists.
     */
    public static void handleMapAction(String action)
    {
        if(action.equals("BUY") &&
                NavigatorApplication.instance.isOsmDataSet())
        {
            NavigatorApplication.instance.openBuyScreen();
        }
        else {
            MapActivity mapActivity = MapActivity.instance;
            if (mapActivity != null)
                mapActivity.startMapManager(action, null);
        }
    }

    @Override
    public void onCreatePreferences(android.os.Bundle savedInstanceState, String rootKey) {

        setPreferencesFromResource(R.xml.pref_map_manager, rootKey);

        Preference p;
        p = findPreference(getString(R.string.cfg_map_download));
        p.setOnPreferenceClickListener(new MapDownloadClickListener());
        p = findPreference(getString(R.string.cfg_map_delete));
        p.setOnPreferenceClickListener(new MapDeleteClickListener());
        p = findPreference(getString(R.string.cfg_map_buy));
        p.setOnPreferenceClickListener(new MapBuyClickListener());
        p = findPreference(getString(R.string.cfg_map_import));
        p.setOnPreferenceClickListener(new MapImportClickListener(this));

        boolean hasOsm = Flavors.isDataProviderEnabled(getActivity(), Flavors.DataProviders.OSM);
        boolean hasTomTom = Flavors.isDataProviderEnabled(getActivity(), Flavors.DataProviders.TT);

        p = findPreference(getString(R.string.cfg_dataset));
        // The dataset entry is hidden unless both data providers are enabled in this flavour.
        if(!hasOsm || !hasTomTom)
        {
            p.setVisible(false);
        }

        p = findPreference(getString(R.string.cfg_rate));
        p.setOnPreferenceClickListener(new RateAppClickListener(this));


        p = findPreference(getString(R.string.cfg_sdcard));
        // The selector reports back through a PreferenceActionListener that holds this fragment
        // and the storage preference.
        DataPathSelector dataPathSelector = new DataPathSelector(new PreferenceActionListener(1, this,p));
        // When selectSingleDirectory returns false, the storage entry is made visible, given a
        // click handler and the current directory is preselected. When it returns true, the entry
        // keeps the visibility set in the XML.
        if(!dataPathSelector.selectSingleDirectory())
        {
            p.setVisible(true);
            p.setOnPreferenceClickListener(new ImportSummaryHolder(9, this, dataPathSelector));
            dataPathSelector.preselectCurrentDirectory();
        }

    }


}
