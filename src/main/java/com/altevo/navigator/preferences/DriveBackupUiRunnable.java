/*
 * Main-thread UI steps for deleting Drive backups, chosen by kind. Kind 0 hides the progress
 * dialog and warns of a Drive error. Kind 1 lists the Drive backups, with a kind-0
 * DeleteBackupClickListener handling the pick, or posts kind 2 when there are none. Kind 2 warns
 * that no backup exists. Any other kind shows the files-deleted message, whose button is handled
 * by a kind-1 DeleteBackupClickListener. Every branch reaches the ResetToDefaultActivity through
 * owner.parent.owner.
 */
package com.altevo.navigator.preferences;

import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator.support_utility.GoogleDriveBackup;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

//=================================================================================================
public final class DriveBackupUiRunnable implements Runnable {

	public final int kind;
	public final DriveDeleteBackupList owner;

	public DriveBackupUiRunnable(DriveDeleteBackupList owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public void run() {
		switch (kind) {
		case 0:
			ResetToDefaultActivity owner2 = owner.parent.owner;
			if (owner2.progressDialog != null) {
				owner2.progressDialog.hide();
			}
			CommonDlgs.createWarningDialogWithButtons(owner2, R.string.warning_caption, R.string.toast_drive_backup_error,
					0, null).show();
			break;

		case 1:
			ResetToDefaultActivity owner3 = owner.parent.owner;
			// A null list and an empty list both count as having no backups.
			if (owner3.driveFileList != null && owner3.driveFileList.size() > 0) {
				// The adapter is stored in the activity's backupAdapter field, replacing any
				// earlier one.
				owner3.backupAdapter = new ArrayAdapter<>(owner3, android.R.layout.simple_list_item_1, owner3.driveFileList);
				AlertDialog.Builder builder = new AlertDialog.Builder(owner3);
				builder.setTitle(R.string.text_select_backup_to_delete);
				builder.setNegativeButton(owner3.getString(android.R.string.cancel), null);
				builder.setAdapter(owner3.backupAdapter, new DeleteBackupClickListener(owner, 0));
				builder.show();
			} else {
				// The warning is posted as a kind-2 instance rather than shown here, so it appears
				// only after this run ends and the progress dialog below is hidden.
				new Handler(Looper.getMainLooper()).post(new DriveBackupUiRunnable(owner, 2));
			}
			// The progress dialog is hidden in both branches.
			if (owner3.progressDialog != null) {
				owner3.progressDialog.hide();
			}
			GoogleDriveBackup.UtilGD.log("DONE");
			break;

		case 2:
			CommonDlgs.createWarningDialogWithButtons(owner.parent.owner, R.string.warning_caption, R.string.toast_drive_no_backup,
					0, null).show();
			break;

		default:
			CommonDlgs.createMessageDialogByRes(owner.parent.owner, 0, R.string.toast_files_deleted, 0,
					new DeleteBackupClickListener(owner, 1)).show();
			break;
		}
	}
}
