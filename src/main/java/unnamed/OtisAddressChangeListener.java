package unnamed;

import androidx.preference.Preference;

import com.altevo.navigator.preferences.AppTestingPreferenceFragment;

/**
 * OTIS server address (0) or port (1) of the testing screen: stored, shown as the summary; an
 * empty value means the default server. A port must be a number.
 */
public final class OtisAddressChangeListener implements Preference.OnPreferenceChangeListener {
	public final AppTestingPreferenceFragment fragment;
	public final Preference preference;
	public final int type;

	public OtisAddressChangeListener(AppTestingPreferenceFragment fragment, Preference preference, int type) {
		this.fragment = fragment;
		this.preference = preference;
		this.type = type;
	}

	@Override
	public final boolean onPreferenceChange(Preference changed, Object newValue) {
		String value = newValue != null ? newValue.toString().trim() : "";
		if (type == 1 && !value.isEmpty()) {
			try {
				Integer.parseInt(value);
			} catch (NumberFormatException e) {
				return false;
			}
		}
		preference.setSummary(value);
		return true;
	}
}
