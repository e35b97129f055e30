package com.altevo.navigator.preferences;

import androidx.preference.Preference;

/**
 * Alternative routes in a free build without the purchase: shows the premium features offer.
 */
class NavigationPreferenceFragment$1 implements Preference.OnPreferenceClickListener {

    public final NavigationPreferenceFragment fragment;

    public NavigationPreferenceFragment$1(NavigationPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        fragment.settingsActivity.handleAction("ACTION_SHOW_PREMIUM_FEATURES");
        return true;
    }
}
