/*
 * Checks how long the demo may still run, sets the application's DemoMode and shows a
 * DemoCountdownTask with the matching message and button. The day counts are read from the context
 * first. A days-left result of Integer.MIN_VALUE skips every branch and marks the expiration as
 * unchecked. Every UI step goes through runOnUiThread, so run() itself may execute off the main
 * thread.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.utils.DemoVersionActivity;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.LogCore;

public final class DemoExpirationCheckRunnable implements Runnable {
    public final DemoVersionActivity context;
    public final boolean finishOnExit;
    public final DemoVersionActivity activity;

    public DemoExpirationCheckRunnable(DemoVersionActivity demoVersionActivity, DemoVersionActivity context, boolean finishOnExit) {
        this.activity = demoVersionActivity;
        this.context = context;
        this.finishOnExit = finishOnExit;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DemoVersionActivity activity = this.activity;
        Context context = this.context;
        boolean finishOnExit = this.finishOnExit;
        int queryDaysLeft = DemoVersionActivity.queryDaysLeft(context);
        int daysLeftSinceFirstStart = DemoVersionActivity.getDaysLeftSinceFirstStart(context);
        // Integer.MIN_VALUE means there is no usable days-left value. In that case the stored
        // first-start entry is removed and the unchecked path at the end runs.
        if (queryDaysLeft != Integer.MIN_VALUE) {
            LogCore logCore = LogCore.global;
            logCore.info("DEMO VERSION: " + queryDaysLeft + " DAYS LEFT (not registration)");
            logCore.info("DEMO VERSION: " + daysLeftSinceFirstStart + " EXTRA DAYS LEFT (registered)");
            // An empty string stands for no stored subscribed email. Only the extra-days branch
            // reads this value.
            String email = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.cfg_subscribed_email), "");
            NavigatorApplication.DemoMode demoMode = NavigatorApplication.DemoMode.DEMO;
            // Branches are tried in order: remaining trial days, then the extra days since first
            // start, and otherwise expired. For example, queryDaysLeft 0, extra days 5 and no
            // saved email give EXPIRED_NO_REGISTRATION_DEMO with the register button. With a saved
            // email the mode stays DEMO.
            if (queryDaysLeft > 0) {
                String message = context.getString(R.string.demo_version_days_left);
                NavigatorApplication.instance.setDemoMode(demoMode);
                activity.runOnUiThread(new DemoCountdownTask(activity, message, false, false, queryDaysLeft, finishOnExit, R.string.continue_demo));
                return;
            } else if (daysLeftSinceFirstStart > 0) {
                String message = context.getString(R.string.demo_version_days_left);
                if (email.isEmpty()) {
                    NavigatorApplication.instance.setDemoMode(NavigatorApplication.DemoMode.EXPIRED_NO_REGISTRATION_DEMO);
                    activity.runOnUiThread(new DemoCountdownTask(activity, message, true, false, daysLeftSinceFirstStart, finishOnExit, R.string.register_to_continue));
                    return;
                } else {
                    NavigatorApplication.instance.setDemoMode(demoMode);
                    activity.runOnUiThread(new DemoCountdownTask(activity, message, true, true, daysLeftSinceFirstStart, finishOnExit, R.string.continue_demo));
                    return;
                }
            } else {
                logCore.info("DEMO VERSION - TRIAL PERIOD EXPIRED");
                String message = context.getString(R.string.demo_version_finished);
                NavigatorApplication.instance.setDemoMode(NavigatorApplication.DemoMode.EXPIRED_DEMO);
                activity.runOnUiThread(new DemoCountdownTask(activity, message, false, false, daysLeftSinceFirstStart, finishOnExit, R.string.finish_button_text));
                return;
            }
        }
        // Removes the first-start key through the framework PreferenceManager. Both this call and
        // the androidx call above use the default shared preferences.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(context.getString(R.string.demo_first_start)).apply();
        LogCore.global.info("DEMO VERSION - APP OFFLINE, INVALID FIRST APP START INFO - UNABLE TO CHECK EXPIRATION");
        NavigatorApplication.instance.setDemoMode(NavigatorApplication.DemoMode.UNCHECKED_EXPIRATION_DEMO);
        String message = activity.getString(R.string.demo_version_must_run_online);
        // This case passes zero days and -1 as the button resource.
        activity.runOnUiThread(new DemoCountdownTask(activity, message, false, false, 0, finishOnExit, -1));
    }
}
