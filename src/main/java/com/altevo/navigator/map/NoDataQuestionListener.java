/*
 * Answers the no-map-data question. Positive opens the map manager in DOWNLOAD mode with the
 * no-data extra key. Negative interrupts initialisation and quits. onResult does nothing.
 */
package com.altevo.navigator.map;

import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

class NoDataQuestionListener implements CommonDlgs.onQuestionButton
{
    private final MapActivity activity;

    NoDataQuestionListener(MapActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean isDataSet)
    {

    }

    @Override
    public void onPositive()
    {
        // download some data...
        activity.startMapManager("DOWNLOAD", activity.getString(R.string.extra_downloader_nodata));
    }

    @Override
    public void onNegative()
    {
        // Initialisation is interrupted before the app quits.
        activity.getNavigatorApp().interruptInit();
        activity.getNavigatorApp().quitApp(true);
    }
}
