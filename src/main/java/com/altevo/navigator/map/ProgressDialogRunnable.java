/*
 * Opens a dialog on the UI thread, chosen by code. Code 26 creates the application's main loading
 * spinner. Code 31 creates its secondary spinner, whose message FileMoveMessageRunnable later
 * changes. Any other code goes to the activity's showDialog.
 */
package com.altevo.navigator.map;

import android.app.ProgressDialog;

import com.altevo.navigator_pro_truck.R;

class ProgressDialogRunnable implements Runnable
{
    private final MapActivity activity;
    private final int code;

    ProgressDialogRunnable(MapActivity activity, int code)
    {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run()
    {
        // Nothing is shown once the activity is finishing or destroyed, since a dialog cannot be
        // attached to a window that is going away.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            if (code == 26) {
                // Each run replaces the stored dialog with a new one rather than reusing the old
                // one.
                activity.getNavigatorApp().progressDialog = new ProgressDialog(activity);
                activity.getNavigatorApp().progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                activity.getNavigatorApp().progressDialog.setMessage(activity.getString(R.string.loading_data));
                // The dialog cannot be cancelled, so the spinner stays up until other code
                // dismisses it.
                activity.getNavigatorApp().progressDialog.setCancelable(false);
                activity.getNavigatorApp().progressDialog.setOwnerActivity(activity);
                activity.getNavigatorApp().progressDialog.show();
            } else if (code == 31) {
                activity.getNavigatorApp().secondaryProgressDialog = new ProgressDialog(activity);
                activity.getNavigatorApp().secondaryProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                activity.getNavigatorApp().secondaryProgressDialog.setMessage(activity.getString(R.string.move_app));
                activity.getNavigatorApp().secondaryProgressDialog.setCancelable(false);
                activity.getNavigatorApp().secondaryProgressDialog.setOwnerActivity(activity);
                activity.getNavigatorApp().secondaryProgressDialog.show();
            } else {
                activity.showDialog(code);
            }
        }
    }
}
