/*
 * kind 0 handles a pick in the Drive backup list, where which indexes activity.driveBackups; any
 * other kind only dismisses the dialog. A picked folder is deleted on GoogleDriveBackup.executor.
 * The outcome is posted to the main thread as DriveBackupUiRunnable with 3 on success or 0 on
 * failure.
 */
package com.altevo.navigator.preferences;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.altevo.navigator.support_utility.GoogleDriveBackup;
import com.altevo.navigator.support_utility.GoogleDriveBackup.UtilGD;

/**
 * 0: a Drive backup chosen for deletion is deleted (on the Drive executor), then "deleted" is
 * shown; 1: OK of that message.
 */
class DeleteBackupClickListener implements DialogInterface.OnClickListener {

    public final DriveDeleteBackupList owner;
    public final int kind;

    public DeleteBackupClickListener(DriveDeleteBackupList owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind != 0) {
            dialog.dismiss();
            return;
        }
        ResetToDefaultActivity activity = owner.parent.owner;
        // A missing list or an index outside it is ignored.
        if (activity.driveBackups == null || which < 0 || which >= activity.driveBackups.size())
            return;
        // The folder id is read before leaving the UI thread, so the background task does not
        // touch driveBackups.
        final String folderId = activity.driveBackups.get(which).first;
        GoogleDriveBackup.executor.execute(() -> {
            // The handler is bound to the main looper, so the posted runnables run on the UI
            // thread.
            Handler ui = new Handler(Looper.getMainLooper());
            try {
                GoogleDriveBackup.delete(folderId);
                UtilGD.log("Backup deleted");
                ui.post(new DriveBackupUiRunnable(owner, 3));
            } catch (Exception e) {
                UtilGD.log("Unable to delete backup: " + e);
                ui.post(new DriveBackupUiRunnable(owner, 0));
            }
        });
    }
}
