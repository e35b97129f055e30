/*
 * Replaces the text of the application's secondary progress dialog with a moving-file message
 * naming the file, as a Runnable ready to post to the UI thread.
 */
package com.altevo.navigator.map;

import com.altevo.navigator_pro_truck.R;

import java.io.File;

class FileMoveMessageRunnable implements Runnable
{
    private final MapActivity activity;
    private final File file;

    FileMoveMessageRunnable(MapActivity activity, File file)
    {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void run()
    {
        // Expects secondaryProgressDialog to exist already, as ProgressDialogRunnable creates it
        // for code 31.
        activity.getNavigatorApp().secondaryProgressDialog.setMessage( activity.getString(R.string.moving_file) + " : " + file.getName() + "...");
    }
}
