/*
 * Handles the no-data retry dialog. Positive falls back to the earth_osm data set and wakes
 * waiters. Negative opens the downloader with the no-data extra key. onResult interrupts
 * initialisation and quits.
 */
package com.altevo.navigator.map;

import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

class NoDataRetryListener implements CommonDlgs.onQuestionButton
{
    private final MapActivity activity;

    NoDataRetryListener(MapActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean isDataSet)
    {
        activity.getNavigatorApp().interruptInit();
        activity.getNavigatorApp().quitApp(true);
    }

    @Override
    public void onPositive()
    {
        activity.getNavigatorApp().setDataSet("earth_osm");
        // The data set is set before waking, so waiting threads resume with the new choice in
        // place.
        activity.getNavigatorApp().wakeWaiters();
    }

    @Override
    public void onNegative()
    {
        // download some data...
        activity.startMapManager("DOWNLOAD", activity.getString(R.string.extra_downloader_nodata));
    }
}
