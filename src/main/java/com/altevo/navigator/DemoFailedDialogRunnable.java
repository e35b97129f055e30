package com.altevo.navigator;

import android.app.Activity;

import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

/**
 * The e-shop of the demo could not be opened: tells the user (start-up goes on to the product
 * key entry).
 */
class DemoFailedDialogRunnable implements Runnable
{
    public final Activity activity;

    DemoFailedDialogRunnable(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        if (activity.isFinishing() || activity.isDestroyed())
            return;
        CommonDlgs.createWarningDialogByRes(activity, R.string.text_eshop_open_failed).show();
    }
}
