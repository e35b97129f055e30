/*
 * Fetches the Drive backup list on a worker thread and stores the prepared list in
 * owner.driveFileList. It then posts DriveBackupUiRunnable with kind 1 to the main thread to offer
 * a backup for deletion. Any exception instead posts message kind 4.
 */
package com.altevo.navigator.preferences;

import android.os.Handler;
import android.os.Looper;

import com.altevo.navigator.support_utility.GoogleDriveBackup;
import com.altevo.navigator.support_utility.GoogleDriveBackup.UtilGD;

/**
 * Lists the Drive backups (worker thread) for deleting one; the list is shown on the UI thread.
 */
public class DriveDeleteListRunnable implements Runnable {

    public final ResetToDefaultActivity owner;

    public DriveDeleteListRunnable(ResetToDefaultActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Handler ui = new Handler(Looper.getMainLooper());
        try {
            // The assignment comes before the post so that the UI runnable reads the new list.
            owner.driveFileList = owner.prepareDriveBackupList(GoogleDriveBackup.listBackups());
            ui.post(new DriveBackupUiRunnable(new DriveDeleteBackupList(this), 1));
        } catch (Exception e) {
            UtilGD.log("Unable to list backups: " + e);
            ui.post(new DriveMessageRunnable(this, 4));
        }
    }
}
