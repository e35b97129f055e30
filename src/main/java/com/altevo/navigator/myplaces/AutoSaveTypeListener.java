/*
 * Handles a choice in the auto-save type dialog: it stores the chosen recorder type in preferences
 * and updates the auto-save label, reaching the views through the activity held by the switch
 * listener.
 */
package com.altevo.navigator.myplaces;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.altevo.navigator_pro_truck.R;

class AutoSaveTypeListener implements DialogInterface.OnClickListener
{
    public final AutoSaveSwitchListener listener;
    public final SharedPreferences.Editor editor;

    public AutoSaveTypeListener(AutoSaveSwitchListener listener, SharedPreferences.Editor editor)
    {
        this.listener = listener;
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        MyPlacesActivity activity = listener.activity;
        // Stores which + 1 as text, so item 0 is saved as "1" and item 1 as "2", the values the
        // activity's label switch shows as NMEA and GPX; "0" is kept for off.
        editor.putString(activity.getString(R.string.cfg_gpssaving_type), "" + (which + 1));
        editor.apply();

        // refresh fab icon
        activity.fab.hide();
        // refresh text
        switch (which)
        {
            case 0:
                activity.autoRecordSwitchText.setText(R.string.auto_save_nmea);
                break;
            // Any item other than the first gets the GPX label.
            default:
                activity.autoRecordSwitchText.setText(R.string.auto_save_gpx);
                break;
        }
        activity.autoRecordSwitchText.setBackgroundColor(activity.getColor(R.color.quantum_yellow500));
        activity.autoRecordSwitchText.setTextColor(activity.getColor(R.color.black_80));
    }
}
