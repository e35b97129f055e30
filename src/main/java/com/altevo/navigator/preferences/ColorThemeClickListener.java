/*
 * Handles the confirm click of the color theme picker. It finds the selected theme's position in
 * the adapter and reads the matching entry from an int array chosen by the light or dark radio
 * button. It may stop at a purchase dialog; otherwise it saves the theme id and asks the settings
 * activity to handle ACTION_COLOR_THEME.
 */
package com.altevo.navigator.preferences;

import android.content.Context;
import android.view.View;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.billing.BillingHelper;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator_pro_truck.R;

public final class ColorThemeClickListener implements View.OnClickListener
{
    public final ColorThemePreference preference;

    public ColorThemeClickListener(ColorThemePreference preference)
    {
        this.preference = preference;
    }

    @Override
    public final void onClick(View v)
    {
        ColorThemePreference preference = this.preference;

        boolean light = preference.themeRadioGroup.getCheckedRadioButtonId() == R.id.light_themes_radiobutton;
        // themePrices is indexed by the theme's position in adapter.themeIds, so each group's
        // array must list themes in the same order and be at least as long.
        int themePrices[] = preference.getContext().getResources().getIntArray(light ? R.array.color_theme_day_light_free : R.array.color_theme_day_dark_free);

        // Linear search for selectedTheme; index ends at -1 when it is absent, for example when
        // selectedTheme is null, and the click then does nothing.
        int index = 0;
        while (true)
            if (index < preference.adapter.themeIds.length)
            {
                if (preference.adapter.themeIds[index].equals(preference.adapter.selectedTheme))
                    break;
                else
                    index++;

                continue;
            } else
            {
                index = -1;
                break;
            }

        if (index < 0)
            return;


        // In an unpaid build, a theme whose array entry is 0 needs either of the two purchases;
        // without one a message dialog is shown and nothing is saved.
        if((!Flavors.isPaidApp(preference.getContext())) && (themePrices[index] == 0))
        {
            BillingHelper helper = NavigatorApplication.instance.getBillingHelper();
            Context context = preference.getContext();
            if ((!helper.isPurchased(context, "subscription_premium_color_themes")) &&
                    (!helper.isPurchased(context, "navigator_premium_color_themes")))
            {
                CommonDlgs.createMessageDialogByRes(
                        preference.getContext(), 0, R.string.google_market_not_purchased, 0, new ThemeNotPurchasedListener(preference)).show();
                return;
            }
        }

        String sel = preference.adapter.selectedTheme;
        preference.preferences.edit().putString("day_color_theme_id", sel).apply();
        // Only a choice from the light group is also remembered under last_day_color_theme_id.
        if (light)
            preference.preferences.edit().putString("last_day_color_theme_id", sel).apply();
        preference.settingsActivity.handleAction("ACTION_COLOR_THEME");
    }
}
