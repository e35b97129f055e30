/*
 * Shows a dialog where the user picks free or commercial map data and decides whether this dialog
 * should appear again. The saved dataset preference decides which radio button starts checked. OK
 * passes the choice to the host settings activity as an action string. The checkbox writes its own
 * preference as soon as it is toggled. The host reference is set in onAttach and cleared in
 * onDetach, so the fragment has to be attached to a SettingsActivity.
 */
package com.altevo.navigator.preferences;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.altevo.navigator_pro_truck.R;

/**
  * Dialog for choosing between free and commercial map data.
  */
public class DataSetDialogFragment extends DialogFragment
{
  /**
   * Host activity, set only between onAttach and onDetach; the OK handler calls it.
   */
  public SettingsActivity settingsActivity;
  /**
   * Assigned while the dialog is built and read by the OK handler at click time, so it is set
   * before any click can happen.
   */
  public RadioGroup radioGroup;


        @Override
        public void onAttach(Context context)
        {
          super.onAttach(context);
          // The cast throws ClassCastException if the fragment is attached to any other host type.
          this.settingsActivity = (SettingsActivity) context;
        }

        @Override
        public void onDetach()
        {
          this.settingsActivity = null;
          super.onDetach();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
          AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());

          // inflate the content
          LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          View contentView = inflater.inflate(R.layout.dialog_dataset_preferences, null, false);
          builder.setView(contentView);

          SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(this.getContext());
          String strDataset = prefs.getString(this.getContext().getString(R.string.cfg_saved_dataset), "earth_osm");
          // Any saved value other than "earth_osm" checks the commercial option. A missing key
          // falls back to "earth_osm" and checks the free button.
          boolean boolDataset = strDataset.equals("earth_osm");
          boolean showDlg = prefs.getBoolean(this.getContext().getString(R.string.cfg_show_dataset), true);


          this.setCancelable(true);
          builder.setTitle(R.string.dataset_fullscreen_caption);

          // OK does not store the dataset itself; it only hands the matching action string to the
          // settings activity.
          builder.setPositiveButton(this.getContext().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              if (radioGroup.getCheckedRadioButtonId() == R.id.free)
                settingsActivity.handleAction("ACTION_FREE_DATA");
              else
                settingsActivity.handleAction("ACTION_COMMERCIAL_DATA");

              dismiss();
            }
          });


          radioGroup = (RadioGroup) contentView.findViewById(R.id.group);
          radioGroup.check(boolDataset ? R.id.free : R.id.commercial);

          CheckBox chkbox = (CheckBox) contentView.findViewById(R.id.checkBox);
          // Each toggle saves the show-dataset preference at once, whether or not OK is pressed
          // later.
          chkbox.setChecked(showDlg);
          chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(getContext());
              SharedPreferences.Editor editor = prefs.edit();
              editor.putBoolean(getContext().getString(R.string.cfg_show_dataset), isChecked);
              editor.apply();
            }
          });





          final AlertDialog dlg = builder.create();
          return dlg;
        }

}
