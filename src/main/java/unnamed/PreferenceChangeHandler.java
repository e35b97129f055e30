/*
 * Serves one InitialSetupFragment preference as both its change listener and its summary provider,
 * with kind choosing what a change does. The summary maps the stored day_color_theme_id to one of
 * three text resources. A change with kind 0 recreates the host activity; any other kind swaps the
 * preference icon for the chosen vehicle type.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import androidx.annotation.StringRes;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.altevo.navigator.preferences.InitialSetupFragment;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator.vehiclesmanager.Vehicles;
import com.altevo.navigator_pro_truck.R;

public final class PreferenceChangeHandler implements Preference.OnPreferenceChangeListener, Preference.SummaryProvider {
    /**
     * 0 selects the recreate path. Every other value selects the vehicle icon path.
     */
    public final int kind;
    public final InitialSetupFragment fragment;

    public PreferenceChangeHandler(InitialSetupFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public CharSequence provideSummary(Preference preference) {
        PreferenceManager preferenceManager = preference.getPreferenceManager();
        SharedPreferences prefs = null;
        if (preferenceManager != null) {
            prefs = preferenceManager.getSharedPreferences();
        }
        // white maps to the white text and black to the night text. Any other id, including the
        // default id used when nothing is stored, maps to the default text.
        String dayColorTheme = prefs.getString("day_color_theme_id", "NavigatorMaterialThemeDay_default");
        @StringRes int summary;
        switch (dayColorTheme) {
            case "NavigatorMaterialThemeDay_white" -> summary = R.string.app_color_theme_white_text;
            case "NavigatorMaterialThemeDay_black" -> summary = R.string.app_color_theme_night_text;
            default -> summary = R.string.app_color_theme_default_text;
        }
        return this.fragment.getString(summary);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        switch (this.kind) {
            default: {
                // newValue must be a String naming a vehicle type, because it is cast directly.
                final int iconRes = Vehicles.getVehicleIconRes(Flavors.stringToVehicleType((String) newValue));
                Drawable icon = this.fragment.getAccentTintedDrawable(iconRes);
                // The icon is set only when the drawable object differs. Both paths return true,
                // so the new value is always accepted.
                if (preference.getIcon() != icon) {
                    preference.setIcon(icon);
                }
                return true;
            }
            case 0: {
                // recreate the activity so that the selected theme is applied
                final Activity activity = this.fragment.getActivity();
                // getActivity is null while the fragment is detached. Then nothing is recreated,
                // but the value is still accepted.
                if (activity != null) {
                    activity.recreate();
                }
                return true;
            }
        }
    }
}
