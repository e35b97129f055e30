/*
 * Writes the inverse of the checkbox to the show-premium-ad key in the application's preferences,
 * so ticking the box turns the ad off. The dialog's app field must be set first.
 */
package com.altevo.navigator.map;

import android.widget.CompoundButton;

import com.altevo.navigator_pro_truck.R;

class PremiumAdCheckListener implements CompoundButton.OnCheckedChangeListener
{
    private final OfferPremiumDlg dialog;

    public PremiumAdCheckListener(OfferPremiumDlg dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        dialog.app.preferences.edit().
        putBoolean(dialog.getContext().getString(R.string.cfg_show_premium_ad), !b).apply();
    }
}
