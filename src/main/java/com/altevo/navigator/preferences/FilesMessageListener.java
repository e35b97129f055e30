package com.altevo.navigator.preferences;

import android.content.DialogInterface;

/**
 * OK of "backup deleted" (0) and "files restored" (1, the data in memory is read again) of the
 * local backups.
 */
class FilesMessageListener implements DialogInterface.OnClickListener {

    public final BackupPreferenceClickListener owner;
    public final int kind;

    public FilesMessageListener(BackupPreferenceClickListener owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (kind == 1)
            owner.owner.reloadUserData();
    }
}
