/*
 * Runs a follow-up action for target, whose type depends on kind. Kinds 0 to 2 take the fragment
 * from a text, line or icon scale listener, save its scale settings and tell its listener that
 * scaling ended. Kinds 3 to 5 hide the activity's progress dialog and warn of a Drive
 * folder-creation or backup error. Any other kind shows the "backup restored" message with a
 * kind-1 ConfirmActionClickListener. A target of the wrong type for its kind fails with
 * ClassCastException.
 */
package com.altevo.navigator.preferences;

import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

//=================================================================================================
public final class DriveMessageRunnable implements Runnable {

	public final int kind;
	/**
	 * Untyped, so one class can serve several callers; run casts it according to kind.
	 */
	public final Object target;

	public DriveMessageRunnable(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public void run() {
		switch (kind) {
		case 0:
			MapScaleDialogFragment fragment = ((TextScaleListener) target).fragment;
			// Saving comes first, so the settings are already stored when onScaleEnd fires.
			fragment.saveScaleSettings();
			fragment.listener.onScaleEnd();
			break;

		case 1:
			MapScaleDialogFragment fragment2 = ((LineScaleListener) target).fragment;
			fragment2.saveScaleSettings();
			fragment2.listener.onScaleEnd();
			break;

		case 2:
			MapScaleDialogFragment fragment3 = ((IconScaleListener) target).fragment;
			fragment3.saveScaleSettings();
			fragment3.listener.onScaleEnd();
			break;

		case 3:
			// Kind 3 uses the app name as the title, unlike kinds 4 and 5, which use the warning
			// caption.
			ResetToDefaultActivity owner = ((DriveBackupFileReport) target).parent.owner;
			if (owner.progressDialog != null) {
				owner.progressDialog.hide();
			}
			CommonDlgs.createWarningDialogWithButtons(owner, R.string.app_name, R.string.toast_drive_folder_creation_error,
					0, null).show();
			break;

		case 4:
			ResetToDefaultActivity owner2 = ((DriveDeleteListRunnable) target).owner;
			if (owner2.progressDialog != null) {
				owner2.progressDialog.hide();
			}
			CommonDlgs.createWarningDialogWithButtons(owner2, R.string.warning_caption, R.string.toast_drive_backup_error,
					0, null).show();
			break;

		case 5:
			ResetToDefaultActivity owner3 = ((DriveRestoreListRunnable) target).owner;
			if (owner3.progressDialog != null) {
				owner3.progressDialog.hide();
			}
			CommonDlgs.createWarningDialogWithButtons(owner3, R.string.warning_caption, R.string.toast_drive_backup_error,
					0, null).show();
			break;

		default:
			// Here the activity comes straight from task.owner rather than through a parent chain.
			DriveRestoreRunnable task = (DriveRestoreRunnable) target;
			CommonDlgs.createMessageDialogByRes(task.owner, 0, R.string.toast_drive_backup_restored, 0,
					new ConfirmActionClickListener(task, 1)).show();
			break;
		}
	}
}
