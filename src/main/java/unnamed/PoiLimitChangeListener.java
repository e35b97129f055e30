package unnamed;

import androidx.preference.Preference;

import com.altevo.navigator.search.NearestPOIAlongRoute;

/**
 * POI-along-route limits of the testing screen: 0 the distance from the route (m), 1 the number
 * of POIs. A value that is no positive number is refused.
 */
public final class PoiLimitChangeListener implements Preference.OnPreferenceChangeListener {
	public final Preference preference;
	public final int type;

	public PoiLimitChangeListener(Preference preference, int type) {
		this.preference = preference;
		this.type = type;
	}

	@Override
	public final boolean onPreferenceChange(Preference changed, Object newValue) {
		int value;
		try {
			value = Integer.parseInt(newValue.toString().trim());
		} catch (NumberFormatException e) {
			return false;
		}
		if (value <= 0)
			return false;
		if (type == 0)
			NearestPOIAlongRoute.maxDistanceFromRoute = value;
		else
			NearestPOIAlongRoute.maxPoisCount = value;
		preference.setSummary(Integer.toString(value));
		return true;
	}
}
