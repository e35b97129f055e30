/*
 * Runs the two steps of restoring from Drive, chosen by kind. Kind 0 reacts to a pick in the list
 * of Drive backups: it turns the picked label back into its timestamp through the activity's
 * driveBackups pairs, then opens a multi-choice file dialog. That dialog's OK button is a kind-1
 * instance of this same class, which collects the checked files and starts a background download
 * thread. Both steps share the ResetToDefaultActivity reached through owner.parent.owner, so the
 * selectedBackup written in kind 0 is the value kind 1 reads.
 */
package com.altevo.navigator.preferences;

import android.content.DialogInterface;
import android.util.Pair;

import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator.support_utility.GoogleDriveBackup;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

//=================================================================================================
public final class BackupListClickListener implements DialogInterface.OnClickListener {

	/**
	 * 0 is the backup list; any other value is the OK button of the file dialog.
	 */
	public final int kind;
	public final DriveRestoreBackupList owner;

	public BackupListClickListener(DriveRestoreBackupList owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dlg, int i) {
		switch (kind) {
		case 0:
			ResetToDefaultActivity owner2 = owner.parent.owner;
			// i is the row index in the adapter built from driveFileList, so the label is read
			// back from that same list.
			String in = (String) owner2.driveFileList.get(i);
			// Cleared first, so a label with no matching pair leaves no timestamp from an earlier
			// pick.
			owner2.selectedBackup = null;
			if (in != null) {
				for (Object item : owner2.driveBackups) {
					Pair p = (Pair) item;
					// Pairs hold (timestamp, label); the first pair whose label matches wins.
					if (((String) p.second).equals(in)) {
						owner2.selectedBackup = (String) p.first;
						break;
					}
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(owner2);
			builder.setTitle(R.string.text_select_files);
			// No boxes start checked and no per-item listener is set, because the checked state is
			// read from the list view when OK is pressed.
			builder.setMultiChoiceItems(ResetToDefaultActivity.BACKUP_ITEMS, null, null);
			builder.setPositiveButton(owner2.getString(android.R.string.ok), new BackupListClickListener(owner, 1));
			builder.setNegativeButton(owner2.getString(android.R.string.cancel), null);
			builder.show();
			break;

		default:
			ResetToDefaultActivity owner3 = owner.parent.owner;
			ArrayList<String> selectedFiles = new ArrayList<>();
			// Row j maps to BACKUP_FILES[j], so BACKUP_ITEMS and BACKUP_FILES must stay in the
			// same order; e.g. rows 0 and 2 checked give BACKUP_FILES[0] and BACKUP_FILES[2].
			for (int j = 0; j < ((AlertDialog) dlg).getListView().getCount(); j++) {
				if (((AlertDialog) dlg).getListView().isItemChecked(j)) {
					selectedFiles.add(ResetToDefaultActivity.BACKUP_FILES[j]);
				}
			}
			if (!selectedFiles.isEmpty()) {
				if (owner3.progressDialog != null) {
					owner3.progressDialog.show();
				}
				String timestamp = owner3.selectedBackup;
				// A download starts only while activeTaskCount is zero, so pressing OK during a
				// running download shows the progress dialog but starts nothing new.
				if (owner3.activeTaskCount == 0) {
					GoogleDriveBackup.UtilGD.log("Downloading");
					owner3.activeTaskCount++;
					// The runnable gets a counter set to the number of selected files, together
					// with the file list and the chosen timestamp.
					new Thread(new DriveRestoreRunnable(owner3, new AtomicInteger(selectedFiles.size()), selectedFiles, timestamp), "MF ResetToDefaultActivity::downloadFiles").start();
				}
			}
			break;
		}
	}
}
