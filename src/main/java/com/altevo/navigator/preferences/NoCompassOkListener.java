package com.altevo.navigator.preferences;

import android.content.DialogInterface;

/**
 * OK of the "no compass" notice: the calibration screen closes.
 */
class NoCompassOkListener implements DialogInterface.OnClickListener {

    public final CompassActivity activity;

    public NoCompassOkListener(CompassActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
