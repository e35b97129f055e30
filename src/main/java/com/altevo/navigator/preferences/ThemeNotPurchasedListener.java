/*
 * OK handler for the theme-not-purchased message: it asks the settings activity to show the
 * premium features screen, and does nothing when the preference holds no settings activity.
 */
package com.altevo.navigator.preferences;

import android.content.DialogInterface;

/**
 * OK of "theme not purchased": the premium features offer is shown.
 */
class ThemeNotPurchasedListener implements DialogInterface.OnClickListener {

    public final ColorThemePreference preference;

    public ThemeNotPurchasedListener(ColorThemePreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (preference.settingsActivity != null)
            preference.settingsActivity.handleAction("ACTION_SHOW_PREMIUM_FEATURES_SCREEN");
    }
}
