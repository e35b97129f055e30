/*
 * Stores the inverse of the checkbox in the default shared preferences: ticking do-not-show writes
 * false to the show-OSM-warning key, and unticking writes true.
 */
package com.altevo.navigator.map;

import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import com.altevo.navigator_pro_truck.R;

class OsmWarningCheckListener implements CompoundButton.OnCheckedChangeListener
{
    private final OSMWarningDlg dialog;

    public OsmWarningCheckListener(OSMWarningDlg dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        PreferenceManager.getDefaultSharedPreferences(dialog.getContext()).edit().
        putBoolean(dialog.getContext().getString(R.string.cfg_show_osm_warning), !b).apply();

    }
}
