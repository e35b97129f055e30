/*
 * Refreshes the compass calibration progress bar and label from Compass.getCalibrationLevel().
 * CompassActivity's polling thread posts one new instance to the UI thread about every 100 ms.
 */
package com.altevo.navigator.preferences;

import com.altevo.navigator.gps.Compass;
import com.altevo.navigator_pro_truck.R;

class CalibrationStatusRunnable implements Runnable {
    public final CompassActivity compassActivity;

    public CalibrationStatusRunnable(CompassActivity compassActivity) {
        this.compassActivity = compassActivity;
    }

    @Override
    public final void run() {
        String text = this.compassActivity.getString(R.string.compass_calibration_status);
        this.compassActivity.calibrationProgress.setProgress(Compass.getCalibrationLevel());
        // A level of 1 or more appends the platform OK string to the label text.
        if(Compass.getCalibrationLevel() >= 1) {
            text = text + " " + this.compassActivity.getString(android.R.string.ok);
        }

        this.compassActivity.calibrationText.setText(text);
    }
}
