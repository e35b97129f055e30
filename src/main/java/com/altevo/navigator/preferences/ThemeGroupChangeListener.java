/*
 * Swaps the theme list in ColorThemePreference when its light/dark radio group changes. The dark
 * button shows the dark ids with selectedDarkTheme. Any other checked id, including -1 from a
 * cleared group, shows the light ids with selectedLightTheme.
 */
package com.altevo.navigator.preferences;

import android.widget.RadioGroup;

import com.altevo.navigator_pro_truck.R;

class ThemeGroupChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final ColorThemePreference preference;

    public ThemeGroupChangeListener(ColorThemePreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        ColorThemePreference target;
        if (checkedId == R.id.dark_themes_radiobutton) {
            target = this.preference;
            target.showThemes(target.darkThemeIds, target.selectedDarkTheme);
        } else {
            target = this.preference;
            target.showThemes(target.lightThemeIds, target.selectedLightTheme);
        }

    }
}
