package com.altevo.navigator.preferences;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.io.File;

/**
 * Rows of the backup file selection: a file that is not in the app folder cannot be chosen
 * (preferences.dmp is written from the settings at backup time, so it always can).
 */
class BackupFileRowsListener implements ViewGroup.OnHierarchyChangeListener {

    @Override
    public final void onChildViewAdded(View parent, View child) {
        int position = ((AdapterView<?>) parent).getPositionForView(child);
        if (position < 0 || position >= ResetToDefaultActivity.BACKUP_FILES.length)
            return;
        String name = ResetToDefaultActivity.BACKUP_FILES[position];
        child.setEnabled(name.equals("preferences.dmp") || new File(ResetToDefaultActivity.getAppDirectory(), name).exists());
    }

    @Override
    public final void onChildViewRemoved(View parent, View child) {
    }
}
