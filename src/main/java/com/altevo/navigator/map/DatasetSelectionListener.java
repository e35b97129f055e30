/*
 * Applies a data set picked on the selection screen. It hands the choice to the application and
 * wakes threads waiting on it, saves whether the choice prompt should appear again, then removes
 * the fragment registered as "SELECT".
 */
package com.altevo.navigator.map;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.altevo.navigator_pro_truck.R;

class DatasetSelectionListener implements MapDataSelectionFragment.OnFragmentInteractionListener
{
    private final MapActivity activity;

    public DatasetSelectionListener(MapActivity activity)
    {
        this.activity = activity;
    }

    public void selectDataset(String data_set, boolean show_warning)
    {
        activity.getNavigatorApp().setDataSet(data_set);
        activity.getNavigatorApp().wakeWaiters();
        SharedPreferences.Editor editor;
        editor = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
        // The flag is stored inverted: show_warning true writes false under cfg_show_dataset.
        editor.putBoolean(activity.getString(R.string.cfg_show_dataset), !show_warning);
        editor.apply();
        MapActivity.fragmentsManager.removeFragment("SELECT", true);
    }
}
