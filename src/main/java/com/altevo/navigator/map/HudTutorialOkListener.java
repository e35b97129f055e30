/*
 * Closes the HUD tutorial dialog when its button is pressed and does nothing else.
 */
package com.altevo.navigator.map;

import android.content.DialogInterface;

class HudTutorialOkListener implements DialogInterface.OnClickListener {
    public HudTutorialOkListener() {}


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
