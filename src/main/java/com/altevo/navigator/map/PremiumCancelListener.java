/*
 * Closes the premium offer dialog it was built for when cancel is clicked, ignoring the button id.
 */
package com.altevo.navigator.map;

import android.content.DialogInterface;

class PremiumCancelListener implements DialogInterface.OnClickListener
{
    private final OfferPremiumDlg dialog;
    public PremiumCancelListener (OfferPremiumDlg dialog)
    {
        this.dialog = dialog;
    }
    public void onClick(DialogInterface dialog, int which) {
           this.dialog.dismiss();
    }
}
