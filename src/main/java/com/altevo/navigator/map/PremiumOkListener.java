/*
 * Opens the premium features screen through MapActivity.instance, then dismisses the offer dialog
 * it was built for.
 */
package com.altevo.navigator.map;

import android.content.DialogInterface;

class PremiumOkListener implements DialogInterface.OnClickListener
{
    private final OfferPremiumDlg dialog;
    public PremiumOkListener(OfferPremiumDlg dialog)
    {
        this.dialog = dialog;
    }
    public void onClick(DialogInterface dialog, int which)
    {
        MapActivity.instance.showPremiumFeatures(null);
        this.dialog.dismiss();
    }
}
