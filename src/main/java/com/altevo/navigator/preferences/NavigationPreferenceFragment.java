/*
 * Prepares the navigation settings screen, adjusting entries by purchase state, build flavour and
 * OTIS support. The alternative routes checkbox is removed, marked premium or left as it is. The
 * OTIS list is either removed or synced from two stored booleans, and the Android Auto entry gets
 * an ItemSelectListener with code 17.
 */
package com.altevo.navigator.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.billing.BillingHelper;
import com.altevo.navigator.otis.Otis;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator_pro_truck.R;

import unnamed.ItemSelectListener;

public class NavigationPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        settingsActivity = (SettingsActivity) context;
    }

    @Override
    public void onDetach() {
        settingsActivity = null;
        super.onDetach();
    }

    @Override
    public void onCreatePreferences(android.os.Bundle savedInstanceState, String rootKey) {

        setPreferencesFromResource(R.xml.pref_navigation, rootKey);

        Preference p;
        String key;

        key = getString(R.string.cfg_nav_alternative_routes);
        // Buying either product id unlocks the option. With no purchase and no billing provider
        // the checkbox is removed. With no purchase in a free build that has billing, it gets the
        // premium layout and a PremiumFeaturesClickListener. A purchase, or a paid build, leaves
        // it unchanged.
        CheckBoxPreference cp = findPreference(key);
        if(cp != null)
        {
            Context context = cp.getContext();
            BillingHelper billingHelper = NavigatorApplication.instance.getBillingHelper();
            boolean isEnabledForPurchase = billingHelper.isPurchased(context, "subscription_premium_alternative_routes") ||
                        billingHelper.isPurchased(context, "navigator_premium_alternative_routes");
            if(!isEnabledForPurchase &&
                    (Flavors.getBillingProvider(context) == Flavors.BillingProviders.NONE) )
            {
                PreferenceCategory category = (PreferenceCategory) findPreference("cat_nav_advanced");
                if(category != null)
                {
                    category.removePreference(cp);
                }

            }
            else
            {
                if(!Flavors.isPaidApp(context) && !isEnabledForPurchase) {
                    cp.setLayoutResource(R.layout.preference_premium_features);
                    cp.setOnPreferenceClickListener(new PremiumFeaturesClickListener(this));
                }
            }
        }

        PreferenceCategory category = (PreferenceCategory) findPreference("cat_nav_advanced");

        // Hide OTIS features on non supported devices
        if(Otis.available) {

            // Get preferences
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // OTIS defaults to on only in paid builds, and roaming defaults to off.
            boolean bEnabled = prefs.getBoolean(getString(R.string.cfg_nav_otis_enabled), Flavors.isPaidApp(NavigatorApplication.instance));
            // The list value is derived from the two booleans and rewritten each time the screen
            // is created: disabled gives 0, enabled without roaming gives 1, and enabled with
            // roaming gives 2.
            boolean bRoaming = prefs.getBoolean(getString(R.string.cfg_nav_otis_roaming), false);

            // Update ListPreference
            prefs.edit().putString(getString(R.string.cfg_nav_otis_value), bEnabled ? (bRoaming ? "2" : "1") : "0").apply();
        }
        else
        {
            if(category != null)
            {
                // Without OTIS support the list entry is removed from the advanced category; if
                // that category is missing, the entry stays.
                ListPreference otisPref = (ListPreference) category.findPreference(getString(R.string.cfg_nav_otis_value));
                category.removePreference(otisPref);
            }
        }

        p = findPreference(getString(R.string.cfg_android_auto_manual));
        p.setOnPreferenceClickListener(new ItemSelectListener(this, 17));

    }

    /**
     * Set in onAttach and reset to null in onDetach.
     */
    public SettingsActivity settingsActivity;
}
