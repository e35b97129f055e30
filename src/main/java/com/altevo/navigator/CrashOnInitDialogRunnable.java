/*
 * Runs on the main thread after start-up fails with an exception: it shows a warning dialog whose
 * confirm button ends the process.
 */
package com.altevo.navigator;

import android.app.Activity;

import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

/**
 * Start-up failed with an exception: tells the user, then ends the process when the dialog is
 * confirmed.
 */
class CrashOnInitDialogRunnable implements Runnable
{
    public final NavigatorApplication.InitThread thread;
    public final Activity activity;

    CrashOnInitDialogRunnable(NavigatorApplication.InitThread thread, Activity activity)
    {
        this.thread = thread;
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // An activity that is finishing or destroyed cannot show the dialog, so the process ends
        // at once.
        if (activity.isFinishing() || activity.isDestroyed())
        {
            NavigatorApplication.instance.killProcess();
            return;
        }
        CommonDlgs.createWarningDialogWithListener(activity, R.string.text_crash_on_init,
                (dialog, which) -> NavigatorApplication.instance.killProcess()).show();
    }
}
