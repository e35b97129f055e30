/*
 * Runs the map signature check on the worker thread that StartCheckClickListener starts. It clears
 * the dialog's bad-file list, asks LibTerrierUtils to check the maps folder, and then blocks on a
 * latch. The latch opens when the callback reports the last file or an empty folder, or after ten
 * minutes. Failed files ending in .mca are added to the shared list under its lock, and progress
 * is posted to the UI thread. Afterwards checkRunning is cleared and McaCheckResultRunnable is
 * posted to show the result.
 */
package com.altevo.navigator.preferences;

import android.app.Activity;

import com.altevo.navigator.Installation;
import com.altevo.navigator.map.LibTerrierUtils;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Checks the signatures of the map files in the maps folder on a worker thread, collects the bad
 * ones in the dialog's badMcaFiles and shows the result on the UI thread.
 */
class McaCheckTask implements Runnable
{
    public final CheckMcasDialogFragment dialog;

    public McaCheckTask(CheckMcasDialogFragment dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void run()
    {
        dialog.badMcaFiles.clear();
        File maps = Installation.getMapsDir(dialog.requireContext());
        // Counted down once when checking is finished, so run waits for the callback to signal the
        // end, whether that arrives during or after the call.
        final CountDownLatch done = new CountDownLatch(1);
        if (maps != null && maps.isDirectory())
        {
            LibTerrierUtils.checkSignaturePlusMcas(maps.getAbsolutePath(), new LibTerrierUtils.SignaturePlusCheckCallback()
            {
                // volatile so the count set in started is seen by checked even when that runs on
                // another thread.
                volatile int filesToCheck;

                @Override
                public void started(int numberOfFiles)
                {
                    filesToCheck = numberOfFiles;
                    // With no files there is no last file to report, so the wait is released here.
                    if (numberOfFiles == 0)
                        done.countDown();
                }

                @Override
                public void checked(int currentFileIndex, boolean success, String file, String filePath)
                {
                    if (!success && file.toLowerCase().endsWith(".mca"))
                        synchronized (dialog.badMcaFiles)
                        {
                            dialog.badMcaFiles.add(new File(filePath, file));
                        }
                    // Guards the division; e.g. file 3 of 12 gives 100 * 3 / 12 = 25 percent,
                    // truncated by integer arithmetic.
                    if (filesToCheck > 0)
                    {
                        final int progress = 100 * currentFileIndex / filesToCheck;
                        Activity activity = dialog.getActivity();
                        if (activity != null)
                            activity.runOnUiThread(() -> dialog.progressBar.setProgress(progress));
                    }
                    // The wait ends on the call whose index reaches the file count announced in
                    // started.
                    if (currentFileIndex >= filesToCheck)
                        done.countDown();
                }
            });
            try
            {
                // The result of await is ignored, so after the timeout the result is shown with
                // whatever files were collected by then.
                done.await(10, TimeUnit.MINUTES);
            }
            catch (InterruptedException e)
            {
                // On interrupt the task returns without clearing checkRunning or posting a result.
                return;
            }
        }
        // Reached after a normal wait, a timeout, or when the maps folder is missing or not a
        // directory.
        dialog.checkRunning = false;
        Activity activity = dialog.getActivity();
        if (activity != null)
            activity.runOnUiThread(new McaCheckResultRunnable(this));
    }
}
