/*
 * Shows a warning dialog with the no-route caption and message when run, as a Runnable for posting
 * to the UI thread.
 */
package com.altevo.navigator.map;

import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

class NoRouteRunnable implements Runnable
{
    private final MapActivity activity;

    NoRouteRunnable(MapActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        CommonDlgs.createWarningDialogWithButtons(activity, R.string.warning_caption, R.string.no_route, 0, null).show();
    }

}
