package com.altevo.navigator.preferences;

import com.altevo.navigator.support_utility.GoogleDriveBackup.UtilGD;
import com.google.android.gms.tasks.OnFailureListener;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A file of a Drive restore could not be found in the backup: it is skipped and counted down.
 */
class UploadFailureListener implements OnFailureListener {

    public final DriveRestoreRunnable callback;
    public final String fileName;
    public final AtomicInteger counter;

    public UploadFailureListener(DriveRestoreRunnable callback, String fileName, AtomicInteger counter) {
        this.callback = callback;
        this.fileName = fileName;
        this.counter = counter;
    }

    @Override
    public void onFailure(Exception e) {
        UtilGD.log(fileName + " not in the backup: " + e);
        callback.onTaskFinished(counter.addAndGet(-1));
    }
}
