package com.altevo.navigator.preferences;

import android.content.DialogInterface;

/**
 * OK of the "no compass" notice: the calibration screen closes.
 */
class CompassActivity$1 implements DialogInterface.OnClickListener {

    public final CompassActivity activity;

    public CompassActivity$1(CompassActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
