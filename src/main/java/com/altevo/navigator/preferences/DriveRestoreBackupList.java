package com.altevo.navigator.preferences;

/**
 * The listed Drive backups of DriveRestoreListRunnable, as the dialogs that follow see them.
 */
class DriveRestoreBackupList {

    public final DriveRestoreListRunnable parent;

    public DriveRestoreBackupList(DriveRestoreListRunnable parent) {
        this.parent = parent;
    }
}
