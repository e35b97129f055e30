/*
 * Loads the localisation preference screen, builds the labels for the map language list and
 * attaches change listeners to the map language and app language lists. The host must be a
 * SettingsActivity, which is kept in settingsActivity while attached.
 */
package com.altevo.navigator.preferences;

import android.content.Context;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;

import unnamed.PreferenceChangeListener;

/**
 * This fragment displays the preferences from res/xml/pref_localisation.xml.
 */
public class LocalisationPreferenceFragment extends PreferenceFragmentCompat
{
    public SettingsActivity settingsActivity;

    @Override
    public final void onCreatePreferences(android.os.Bundle savedInstanceState, String rootKey)
    {
        setPreferencesFromResource(R.xml.pref_localisation, rootKey);

        // "Map language" list
        ListPreference localisationMapLang = (ListPreference) findPreference(getString(R.string.cfg_map_language));

        // Labels in order are app language, local names, then the en-rGB display name. Only labels
        // are set here, so they must line up index by index with the list's values, as
        // ListPreference requires.
        ArrayList<String> mapListEntries = new ArrayList<String>();
        mapListEntries.add(getString(R.string.app_language));
        mapListEntries.add(getString(R.string.local_names));

        String[] textArray = getResources().getStringArray(R.array.languages_names);
        String[] codeArray = getResources().getStringArray(R.array.languages_values);
        // The names and values arrays are read in parallel by index. Text from " (" onward is cut
        // off. Example: "English (United Kingdom)" becomes "English". If no en-rGB code exists,
        // only the first two labels remain.
        for (int i=0; i<codeArray.length; i++) {
            if (codeArray[i].compareTo("en-rGB") == 0) {
                if (textArray[i].contains(" (")) {
                    String val = textArray[i].substring(0, textArray[i].indexOf(" ("));
                    mapListEntries.add(val);
                }
                else
                    mapListEntries.add(textArray[i]);
            }
        }
        String[] mapListEntriesArray = mapListEntries.toArray(new String[0]);
        localisationMapLang.setEntries(mapListEntriesArray);

        localisationMapLang.setOnPreferenceChangeListener(new PreferenceChangeListener(this, 1));

        // "Language" list
        ListPreference localisationLang = (ListPreference) findPreference(getString(R.string.cfg_app_lang));

        localisationLang.setOnPreferenceChangeListener(new PreferenceChangeListener(this, 0));
    }

    @Override
    public final void onAttach(Context context)
    {
        super.onAttach(context);
        settingsActivity = (SettingsActivity)context;
    }

    @Override
    public final void onDetach()
    {
        settingsActivity = null;
        super.onDetach();
    }
}
