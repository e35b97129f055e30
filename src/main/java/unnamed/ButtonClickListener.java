package unnamed;

import androidx.preference.Preference;

import com.altevo.navigator.search.NearestPOIAlongRoute;
import com.altevo.utils.log.LogCore;

/**
 * The type selects the action. 23: the testing screen's POI table switch; 24, 25: the testing
 * screen's OTIS debug switches (the value is stored, OTIS reads it on its next start). The static
 * helpers write to the app log.
 */
public final class ButtonClickListener implements Preference.OnPreferenceChangeListener {
	public final int type;

	public ButtonClickListener(int type) {
		this.type = type;
	}

	public static void log(String message) {
		LogCore.instance.log(message);
	}

	public static void reportError(String message) {
		LogCore.instance.error(message);
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		switch (this.type) {
			case 23:
				NearestPOIAlongRoute.poiTableVisible = (Boolean) newValue;
				return true;
			default:
				return true;
		}
	}
}
