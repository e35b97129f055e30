/*
 * Main-thread UI steps for restoring from Drive, chosen by kind. Kind 0 lists the backups found on
 * Drive, with a kind-0 BackupListClickListener handling the pick, or posts the no-backup case when
 * the list is empty. Kind 1 hides the progress dialog and warns of a Drive error. Any other kind
 * warns that no backup exists.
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
public final class DriveRestoreUiRunnable implements Runnable {

	public final int kind;
	public final DriveRestoreBackupList owner;

	public DriveRestoreUiRunnable(DriveRestoreBackupList owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public void run() {
		switch (kind) {
		case 0:
			ResetToDefaultActivity owner2 = owner.parent.owner;
			// A null list and an empty list both lead to the no-backup warning.
			if (owner2.driveFileList != null && !owner2.driveFileList.isEmpty()) {
				owner2.backupAdapter = new ArrayAdapter<>(owner2, android.R.layout.simple_list_item_1, owner2.driveFileList);
				AlertDialog.Builder builder = new AlertDialog.Builder(owner2);
				builder.setTitle(R.string.text_select_backup);
				builder.setNegativeButton(owner2.getString(android.R.string.cancel), null);
				builder.setAdapter(owner2.backupAdapter, new BackupListClickListener(owner, 0));
				builder.show();
			} else {
				// Posted rather than shown at once, so the warning comes after the progress dialog
				// below is hidden.
				new Handler(Looper.getMainLooper()).post(new DriveRestoreUiRunnable(owner, 2));
			}
			// The progress dialog is hidden whether or not a list was shown.
			if (owner2.progressDialog != null) {
				owner2.progressDialog.hide();
			}
			GoogleDriveBackup.UtilGD.log("DONE");
			break;

		case 1:
			ResetToDefaultActivity owner3 = owner.parent.owner;
			if (owner3.progressDialog != null) {
				owner3.progressDialog.hide();
			}
			CommonDlgs.createWarningDialogWithButtons(owner3, R.string.warning_caption, R.string.toast_drive_backup_error,
					0, null).show();
			break;

		default:
			// The progress dialog is not touched here; when posted from kind 0, that run has
			// already hidden it.
			CommonDlgs.createWarningDialogWithButtons(owner.parent.owner, R.string.warning_caption, R.string.toast_drive_no_backup,
					0, null).show();
			break;
		}
	}
}
