/*
 * Fetches the Drive backup list on a worker thread and stores the prepared list in
 * owner.driveFileList. It then posts DriveRestoreUiRunnable with kind 0 to the main thread to
 * offer a backup for restoring. Any exception instead posts message kind 5.
 */
package com.altevo.navigator.preferences;

import android.os.Handler;
import android.os.Looper;

import com.altevo.navigator.support_utility.GoogleDriveBackup;
import com.altevo.navigator.support_utility.GoogleDriveBackup.UtilGD;

/**
 * Lists the Drive backups (worker thread) for restoring one; the list is shown on the UI thread.
 */
public class DriveRestoreListRunnable implements Runnable {

    public final ResetToDefaultActivity owner;

    public DriveRestoreListRunnable(ResetToDefaultActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Handler ui = new Handler(Looper.getMainLooper());
        try {
            // Shares owner.driveFileList with the delete listing, so whichever listing ran last
            // decides what the dialog shows.
            owner.driveFileList = owner.prepareDriveBackupList(GoogleDriveBackup.listBackups());
            ui.post(new DriveRestoreUiRunnable(new DriveRestoreBackupList(this), 0));
        } catch (Exception e) {
            UtilGD.log("Unable to list backups: " + e);
            ui.post(new DriveMessageRunnable(this, 5));
        }
    }
}
