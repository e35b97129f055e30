package com.altevo.navigator.preferences;

import android.os.Bundle;

import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

import java.util.List;

import unnamed.ImportErrorListener;

//=================================================================================================
public final class MapImportResultRunnable implements Runnable {

	/**
	 * On success, a question is asked with the restart extra set to true, and the imported files
	 * are passed to ImportRestartListener. On failure, a warning is shown with ImportErrorListener
	 * kind 1.
	 */
	public final SettingsActivity owner;
	public final boolean success;
	public final List importedFiles;

	public MapImportResultRunnable(SettingsActivity owner, boolean success, List importedFiles) {
		this.owner = owner;
		this.success = success;
		this.importedFiles = importedFiles;
	}

	@Override
	public void run() {
		if (success) {
			Bundle extras = new Bundle();
			// The restart flag travels in the extras bundle under the extra_restart key.
			extras.putBoolean(owner.getString(R.string.extra_restart), true);
			CommonDlgs.createQuestionDialogByRes(owner, R.string.app_name, R.string.map_data_import_succeeded, 0, 0, -1,
					new ImportRestartListener(owner, importedFiles, extras)).show();
		} else {
			CommonDlgs.createWarningDialogWithButtons(owner, R.string.app_name, R.string.map_data_import_failed,
					0, new ImportErrorListener(owner, 1)).show();
		}
	}
}
