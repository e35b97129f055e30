/*
 * Saves the day and night scheme choices when the OK button of MapColorsDialogFragment is pressed.
 * It reads each spinner's current selection and turns the selected item's text back into a scheme
 * code through the fragment's schemes. Each code that resolves is written to the default shared
 * preferences under the same keys the dialog reads when it opens.
 */
package com.altevo.navigator.preferences;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.AdapterView;

import com.altevo.navigator_pro_truck.R;

class MapColorsOkListener
        implements DialogInterface.OnClickListener {
    public final MapColorsDialogFragment fragment;

    public MapColorsOkListener(MapColorsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit();
        AdapterView daySpinner = fragment.daySpinner;
        // A negative position means nothing is selected; the name and code then stay null and that
        // preference keeps its old value.
        int daySelectedPos = daySpinner.getSelectedItemPosition();
        String daySchemeName = daySelectedPos >= 0 ? daySpinner.getSelectedItem().toString() : null;
        String daySchemeCode =
                daySchemeName != null ? fragment.schemes.getCodeForName(daySchemeName) : null;
        AdapterView nightSpinner = fragment.nightSpinner;
        int nightSelectedPos = nightSpinner.getSelectedItemPosition();
        String nightSchemeName =
                nightSelectedPos >= 0 ? nightSpinner.getSelectedItem().toString() : null;
        String nightSchemeCode =
                nightSchemeName != null ? fragment.schemes.getCodeForName(nightSchemeName) : null;
        if (daySchemeCode != null) {
            editor.putString(
                    fragment.getContext().getString(R.string.cfg_mpv_day_color_scheme),
                    daySchemeCode);
        }
        if (nightSchemeCode != null) {
            editor.putString(
                    fragment.getContext().getString(R.string.cfg_mpv_night_color_scheme),
                    nightSchemeCode);
        }

        // apply makes the new codes visible in memory at once but may write them to disk later.
        editor.apply();
    }
}
