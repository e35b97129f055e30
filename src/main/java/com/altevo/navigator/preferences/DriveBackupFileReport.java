package com.altevo.navigator.preferences;

/**
 * The report of one file of a Drive backup (DriveBackupRunnable).
 */
class DriveBackupFileReport {

    public final DriveBackupRunnable parent;
    public final String fileName;

    public DriveBackupFileReport(DriveBackupRunnable parent, String fileName) {
        this.parent = parent;
        this.fileName = fileName;
    }
}
