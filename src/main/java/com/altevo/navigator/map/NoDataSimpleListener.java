/*
 * Handles a no-data prompt: positive opens the map manager in DOWNLOAD mode with the no-data extra
 * key, negative quits, and onResult does nothing.
 */
package com.altevo.navigator.map;

import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

class NoDataSimpleListener implements CommonDlgs.onQuestionButton
{
    private final MapActivity activity;

    NoDataSimpleListener(MapActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResult(final boolean isDataSet)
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
        // Unlike the other no-data listeners, it quits without interrupting initialisation first.
        activity.getNavigatorApp().quitApp(true);
    }


}
