package unnamed;

import androidx.preference.Preference;

import com.altevo.navigator.preferences.LocalisationPreferenceFragment;

/**
 * Language lists of the localisation settings: 0 the app language (the settings close and the map
 * restarts in it), 1 the map language (stored; SettingsHandler hands it to the engine).
 */
public final class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {
	public final LocalisationPreferenceFragment fragment;
	public final int type;

	public PreferenceChangeListener(LocalisationPreferenceFragment fragment, int type) {
		this.fragment = fragment;
		this.type = type;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		if (type == 0 && fragment.settingsActivity != null)
			fragment.settingsActivity.handleAction("ACTION_EXTRA_LANG");
		return true;
	}
}
