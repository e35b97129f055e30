/*
 * Handles the auto-save switch. Switching on only opens a list of recorder formats:
 * AutoSaveTypeListener stores the chosen item with the editor made here, and
 * AutoSaveCancelListener turns the switch back off on cancel. Switching off writes the off value
 * at once and restores the floating button and the off label.
 */
package com.altevo.navigator.myplaces;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator_pro_truck.R;

/**
 * Reacts to the auto-save switch: turning it on asks for the format, turning it off stores "0".
 */
class AutoSaveSwitchListener implements CompoundButton.OnCheckedChangeListener
{
    public final MyPlacesActivity activity;

    public AutoSaveSwitchListener(MyPlacesActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
    {
        // The editor is created in both branches. When switching on, it is handed to the dialog's
        // item listener, which applies the chosen format later.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        if (isChecked)
        {
            // show dialog with Recorder type
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.pref_gpssaving));

            builder.setItems(R.array.gpssaving_types_names_v6, new AutoSaveTypeListener(this, editor));

            builder.setOnCancelListener(new AutoSaveCancelListener(this));

            builder.create();
            builder.show();
        }
        else
        {
            // "0" is the off value read by onCreate and updateUiForTab.
            editor.putString(activity.getString(R.string.cfg_gpssaving_type), "0");
            editor.apply();
            // The fab is shown while recording is off; AutoSaveTypeListener hides it again once a
            // format is chosen.
            activity.fab.show();

            activity.autoRecordSwitchText.setText(activity.getResources().getString(R.string.auto_save_off));
            activity.autoRecordSwitchText.setBackgroundColor(activity.getColor(R.color.quantum_grey700));
            activity.autoRecordSwitchText.setTextColor(activity.getColor(R.color.white_90));
        }
    }
}
