package com.altevo.navigator.preferences;

import com.altevo.navigator.support_utility.GoogleDriveBackup.UtilGD;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A file of a Drive backup has been downloaded (to a temporary file): it replaces the app's file;
 * preferences.dmp is read back into the settings.
 */
class BackupFileReadListener implements OnSuccessListener<Object> {

    public final DriveRestoreRunnable callback;
    public final String fileName;
    public final AtomicInteger counter;

    public BackupFileReadListener(DriveRestoreRunnable callback, String fileName, AtomicInteger counter) {
        this.callback = callback;
        this.fileName = fileName;
        this.counter = counter;
    }

    @Override
    public void onSuccess(Object result) {
        File downloaded = (File) result;
        File dest = new File(ResetToDefaultActivity.getAppDirectory(), fileName);
        if (UtilGD.copyFile(downloaded, dest)) {
            UtilGD.log(fileName + " restored");
            if (fileName.equals("preferences.dmp"))
                callback.owner.restorePreferences();
        } else
            UtilGD.log("Error restoring " + fileName);
        downloaded.delete();
        callback.onTaskFinished(counter.addAndGet(-1));
    }
}
