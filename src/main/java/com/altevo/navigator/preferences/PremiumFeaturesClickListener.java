package com.altevo.navigator.preferences;

import androidx.preference.Preference;

/**
 * Alternative routes in a free build without the purchase: shows the premium features offer.
 */
class PremiumFeaturesClickListener implements Preference.OnPreferenceClickListener {

    public final NavigationPreferenceFragment fragment;

    public PremiumFeaturesClickListener(NavigationPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        fragment.settingsActivity.handleAction("ACTION_SHOW_PREMIUM_FEATURES");
        return true;
    }
}
