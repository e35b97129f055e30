package com.altevo.navigator.preferences;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.io.File;

/**
 * Rows of the restore file selection of a local backup: a file the chosen backup does not hold
 * cannot be chosen. Backups in a chosen folder are checked when they have been copied back.
 */
class RestoreFileRowsListener implements ViewGroup.OnHierarchyChangeListener {

    public final ResetToDefaultActivity activity;
    public final String directoryType;

    public RestoreFileRowsListener(ResetToDefaultActivity activity, String directoryType) {
        this.activity = activity;
        this.directoryType = directoryType;
    }

    @Override
    public final void onChildViewAdded(View parent, View child) {
        int position = ((AdapterView<?>) parent).getPositionForView(child);
        if (position < 0 || position >= ResetToDefaultActivity.BACKUP_FILES.length || activity.selectedBackup == null)
            return;
        if (directoryType != null && !directoryType.equals("app_directory"))
            return;
        File backup = new File(new File(ResetToDefaultActivity.getAppDirectory(), "backup"), activity.selectedBackup);
        child.setEnabled(new File(backup, ResetToDefaultActivity.BACKUP_FILES[position]).exists());
    }

    @Override
    public final void onChildViewRemoved(View parent, View child) {
    }
}
