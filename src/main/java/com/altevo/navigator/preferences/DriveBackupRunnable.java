/*
 * Runs a Drive backup on a worker thread. It resets the owner's counters, gets the backup folder
 * for the timestamp, then queues one upload per selected file on the shared Drive executor. Each
 * upload's success and failure listeners get a DriveBackupFileReport naming that file. If the
 * folder cannot be obtained, message kind 3 is posted to the main thread and nothing is uploaded.
 * Either way owner.activeTaskCount is decremented, matching the increment made before the thread
 * was started.
 */
package com.altevo.navigator.preferences;

import android.os.Handler;
import android.os.Looper;

import com.altevo.navigator.support_utility.GoogleDriveBackup;
import com.altevo.navigator.support_utility.GoogleDriveBackup.UtilGD;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.ArrayList;

import unnamed.DriveBackupFileCallable;

/**
 * Drive backup (worker thread): creates the backup folder named by the timestamp and uploads the
 * chosen files into it; each file reports through a DriveBackupFileReport.
 */
class DriveBackupRunnable implements Runnable {

    public final ResetToDefaultActivity owner;
    public final String timestamp;
    public final ArrayList<String> files;

    public DriveBackupRunnable(ResetToDefaultActivity owner, String timestamp, ArrayList<String> files) {
        this.owner = owner;
        this.timestamp = timestamp;
        this.files = files;
    }

    @Override
    public final void run() {
        owner.totalCount = files.size();
        owner.succeededCount = 0;
        owner.failedCount = 0;
        owner.folderErrorCount = 0;
        owner.backupCount = 0;
        String folderId;
        try {
            folderId = GoogleDriveBackup.getBackupFolder(timestamp);
        } catch (IOException e) {
            UtilGD.log("Unable to create backup folder: " + e);
            owner.folderErrorCount++;
            new Handler(Looper.getMainLooper()).post(new DriveMessageRunnable(new DriveBackupFileReport(this, null), 3));
            // Without this decrement the count would stay above zero, and later OK presses on the
            // Drive backup dialog would be ignored.
            owner.activeTaskCount--;
            return;
        }
        owner.backupCount++;
        for (String name : files) {
            // The dump is written just before its upload is queued, so the uploaded file holds the
            // current settings.
            if (name.equals("preferences.dmp"))
                owner.dumpPreferences();
            DriveBackupFileReport callback = new DriveBackupFileReport(this, name);
            final Task<String> task = Tasks.call(GoogleDriveBackup.executor, new DriveBackupFileCallable(0, name, folderId));
            task.addOnSuccessListener(id -> new DriveTaskCompleteListener(callback).onComplete(task));
            task.addOnFailureListener(new PreferenceActionListener(2, callback, name));
        }
        UtilGD.log("DONE");
        // Reached once all uploads are queued, not when they finish.
        owner.activeTaskCount--;
    }
}
