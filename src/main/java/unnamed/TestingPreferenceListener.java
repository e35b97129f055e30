package unnamed;

import androidx.preference.Preference;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.preferences.AppTestingPreferenceFragment;

/**
 * Switches of the internal testing screen. 0 forced free key and 1 OTIS dump: the value is
 * stored; 2 test purchase: the typed product id goes to the store's purchase flow (the store
 * answers, nothing is granted here); 3 consume: nothing to consume without a store.
 */
public final class TestingPreferenceListener implements Preference.OnPreferenceChangeListener {
	public final AppTestingPreferenceFragment fragment;
	public final int type;

	public TestingPreferenceListener(AppTestingPreferenceFragment fragment, int type) {
		this.fragment = fragment;
		this.type = type;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		switch (this.type) {
			case 2:
				if (newValue instanceof String && !((String) newValue).isEmpty())
					NavigatorApplication.instance.getBillingHelper().purchase(fragment.requireActivity(), (String) newValue);
				return false;
			case 3:
				return false;
			default:
				return true;
		}
	}
}
