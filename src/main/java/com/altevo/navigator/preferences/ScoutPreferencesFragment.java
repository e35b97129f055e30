/*
 * Shows the scout settings list and saves its edits when the fragment pauses. onViewCreated
 * attaches a ScoutPreferencesAdapter. onPause walks the adapter's items, writing each level and
 * setting checkbox as a boolean and all checked sources as one ";"-joined string.
 */
package com.altevo.navigator.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.altevo.navigator_pro_truck.R;

public class ScoutPreferencesFragment extends Fragment implements ScoutPreferencesAdapter.AdapterListener {

	public ListView listView = null;

	public ScoutPreferencesFragment(){
		super(R.layout.activity_scoutpreferences);

	}

	@Override
	public void onPause(){
		// Relies on onViewCreated having already set listView and its adapter.
		ScoutPreferencesAdapter adapter = (ScoutPreferencesAdapter)listView.getAdapter();

        String sources = "";

        Context context = adapter.context;
        SharedPreferences config = PreferenceManager.getDefaultSharedPreferences( context );

        for (SpItem item : adapter.items)
        {
            if (item.type == SpItem.ItemType.SOURCE)
            {
                if (item.checked)
                {
                    // The separator goes only between keys: checked keys "a" and "b" give "a;b",
                    // and none checked gives an empty string.
                    if (sources.length() > 0)
                        sources += ";";
                    sources += item.key;
                }
            }

            if (item.type == SpItem.ItemType.LEVEL)
            {
                config.edit().putBoolean("/SCOUT/Levels/" + item.key, item.checked).apply();
            }

            if (item.type == SpItem.ItemType.SETTING)
            {
                config.edit().putBoolean(item.key, item.checked).apply();
            }
        }

        // Written even when empty, which clears any sources saved earlier.
        config.edit().putString(context.getString(R.string.cfg_scout_sources), sources).apply();
		super.onPause();
	}

	@Override
	public void onViewCreated(@NonNull View view,Bundle savedInstanceState)
	{
		listView = view.findViewById( R.id.preferencelistView );
		listView.setAdapter(new ScoutPreferencesAdapter(getContext(), this));
		listView.setDivider(null);
		listView.setDividerHeight(0);
	}


}
