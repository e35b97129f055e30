/*
 * Builds the dialog for choosing the map's day and night colour schemes. onCreateDialog fetches
 * the schemes from Map, fills one spinner for each scheme type, and preselects the entries
 * matching the codes stored in the default shared preferences. The OK button hands the fragment to
 * MapColorsOkListener, which reads the schemes and spinners stored in public fields here, so those
 * fields are only valid after onCreateDialog has run.
 */
package com.altevo.navigator.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.altevo.navigator.map.Map;
import com.altevo.navigator.map.MapColorScheme;
import com.altevo.navigator.map.MapColorSchemes;
import com.altevo.navigator_pro_truck.R;

public class MapColorsDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        schemes = Map.getInstance().getColorSchemes();

        View layout = getLayoutInflater().inflate(R.layout.dialog_map_colours, null);

        daySpinner = layout.findViewById(R.id.daySchemeSpinner);
        nightSpinner = layout.findViewById(R.id.nightSchemeSpinner);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Stored values are scheme codes, not display names; when a key is absent the defaults
        // default_olp and dk_nite_olp are used.
        String daySchemeCode = prefs.getString(getContext().getString(R.string.cfg_mpv_day_color_scheme), "default_olp");
        String nightSchemeCode = prefs.getString(getContext().getString(R.string.cfg_mpv_night_color_scheme), "dk_nite_olp");
        String iconType = prefs.getString(getContext().getString(R.string.cfg_mpv_preferred_poi_type), "outlined");
        // the scheme codes are only checked here, the results are not used
        if (iconType.equals("outlined")) {
            if (daySchemeCode.contains("olp"))
                nightSchemeCode.contains("olp");
        }
        else if (iconType.equals("circular") && !daySchemeCode.contains("olp"))
        {
            nightSchemeCode.contains("olp");
        }

        MapColorSchemes daySchemes = schemes.getSchemes(MapColorScheme.Type.DAY);
        MapColorSchemes nightSchemes = schemes.getSchemes(MapColorScheme.Type.NIGHT);

        // Each adapter gets the names and the codes of one scheme type, converted from lists to
        // arrays.
        SpinnerAdapter adapterDay = new SpinnerAdapter(getContext(),
                daySchemes.getNames().toArray(new String[0]), daySchemes.getCodes().toArray(new String[0]));
        SpinnerAdapter adapterNight = new SpinnerAdapter(getContext(),
                nightSchemes.getNames().toArray(new String[0]), nightSchemes.getCodes().toArray(new String[0]));
        daySpinner.setAdapter(adapterDay);
        nightSpinner.setAdapter(adapterNight);

        String daySchemeName, nightSchemeName;
        // Codes are turned into display names because the adapters are searched by name. If the
        // search gives a negative position, index 0 is selected instead, so a stored code that is
        // not among the listed schemes opens on the first scheme.
        daySchemeName = schemes.getNameForCode(daySchemeCode);
        nightSchemeName = schemes.getNameForCode(nightSchemeCode);
        int pos1 = adapterDay.getPosition(daySchemeName);
        int pos2 = adapterNight.getPosition(nightSchemeName);
        daySpinner.setSelection(pos1 >= 0 ? pos1 : 0);
        nightSpinner.setSelection(pos2 >= 0 ? pos2 : 0);

        // Only a positive button is set, so dismissing the dialog any other way leaves the
        // preferences unchanged.
        builder.setPositiveButton(getContext().getResources().getString(android.R.string.ok), new MapColorsOkListener(this));

        builder.setTitle(getContext().getResources().getString(R.string.pref_map_appearance));
        builder.setIcon(R.drawable.ic_alert_setup);
        builder.setView(layout);

        Dialog dlg = builder.create();
        return dlg;
    }

    /**
     * Public so that MapColorsOkListener can map the selected names back to codes after the dialog
     * closes.
     */
    public MapColorSchemes schemes;
    public Spinner daySpinner, nightSpinner;
}
