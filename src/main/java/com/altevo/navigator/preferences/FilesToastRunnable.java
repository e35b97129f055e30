/*
 * Shows the result message of a local backup action on the main thread. Kind 0 reports deleted
 * files and any other kind reports restored files, each with a FilesMessageListener of the
 * matching kind.
 */
package com.altevo.navigator.preferences;

import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

//=================================================================================================
public final class FilesToastRunnable implements Runnable {

	public final int kind;
	public final BackupPreferenceClickListener owner;

	public FilesToastRunnable(BackupPreferenceClickListener owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public void run() {
		// The kind passed to FilesMessageListener is 0 for deletion and 1 for every other kind.
		switch (kind) {
		case 0:
			CommonDlgs.createMessageDialogByRes(owner.owner, 0, R.string.toast_files_deleted, 0,
					new FilesMessageListener(owner, 0)).show();
			break;

		default:
			CommonDlgs.createMessageDialogByRes(owner.owner, 0, R.string.toast_files_restored, 0,
					new FilesMessageListener(owner, 1)).show();
			break;
		}
	}
}
