package com.altevo.navigator.preferences;

/**
 * The listed Drive backups of DriveDeleteListRunnable, as the dialogs that follow see them.
 */
class DriveDeleteBackupList {

    public final DriveDeleteListRunnable parent;

    public DriveDeleteBackupList(DriveDeleteListRunnable parent) {
        this.parent = parent;
    }
}
