/*
 * Handles the OK button of two dialogs. In kind 0 it reads the engine and voice spinners of a
 * LanguagesDialogFragment, takes the voice id from the list that matches the engine, stores it if
 * it changed, and tells the settings activity to handle the language action. In other kinds it
 * copies each checked backup file from the timestamped folder under the app directory's backup
 * folder into the app directory. It reloads preferences after copying preferences.dmp, then posts
 * the "files restored" message. User-directory backups are first moved into the app directory, and
 * that copy is deleted afterwards.
 */
package com.altevo.navigator.preferences;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator.support_utility.GoogleDriveBackup;
import com.altevo.navigator_pro_truck.R;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

//=================================================================================================
public final class RestoreDialogClickListener implements DialogInterface.OnClickListener {

	/**
	 * The value of kind decides which types target and payload must have. Kind 0 expects a
	 * LanguagesDialogFragment and its SharedPreferences. Any other kind restores files and expects
	 * a BackupPreferenceClickListener and a directory type string. A mismatch fails with
	 * ClassCastException.
	 */
	public final int kind;
	public final Object target;
	public final Object payload;

	public RestoreDialogClickListener(int kind, Object target, Object payload) {
		this.kind = kind;
		this.target = target;
		this.payload = payload;
	}

	@Override
	public void onClick(DialogInterface dlg, int id) {
		switch (kind) {
		case 0:
			LanguagesDialogFragment dl = (LanguagesDialogFragment) target;
			SharedPreferences preferences = (SharedPreferences) payload;
			// store selected language to prefs
			LanguagesDialogFragment.SoundEngine selectedEngine = LanguagesDialogFragment.SoundEngine.SOUND_ENGINE_NONE;
			// With no engine spinner, or no selection (position -1), the engine stays
			// SOUND_ENGINE_NONE.
			if (dl.engineSpinner != null) {
				int selectedEnginePos = dl.engineSpinner.getSelectedItemPosition();
				if (selectedEnginePos >= 0) {
					// Spinner positions map straight to enum ordinals, so the spinner's order must
					// match the order in which SoundEngine declares its values.
					selectedEngine = LanguagesDialogFragment.SoundEngine.values()[selectedEnginePos];
				}
			}
			Spinner vs = (Spinner) dl.dialogView.findViewById(R.id.voiceLanguageSpinnerDL);
			int selectedVoicePos = vs.getSelectedItemPosition();
			String lang = null;
			// Ordinal 0 stores "none". Ordinal 1 reads from defaultVoiceLanguages and ordinal 2
			// from voiceLanguages, both indexed by the voice spinner position. Any other ordinal
			// leaves lang null, so nothing is stored.
			switch (selectedEngine.ordinal()) {
			case 0:
				lang = "none";
				break;
			case 1:
				if (selectedVoicePos >= 0) {
					lang = dl.defaultVoiceLanguages.ids[selectedVoicePos];
				}
				break;
			case 2:
				if (dl.voiceLanguages != null) {
					if (selectedVoicePos >= 0) {
						lang = dl.voiceLanguages.ids[selectedVoicePos];
					}
				}
				break;
			}
			// The language is saved only when a voice row is selected, an id was found and it
			// differs from the current voice; e.g. engine ordinal 0 gives "none", but with voice
			// position -1 nothing is saved.
			if ((selectedVoicePos >= 0) && (lang != null) && (lang.compareTo(dl.selectedVoice) != 0)) {
				dl.selectedVoice = lang;
				// store the new language immediately
				preferences.edit().putString(dl.getContext().getString(R.string.cfg_app_navigation_voice), lang).apply();
			}
			// Runs whether or not the language changed.
			dl.settingsActivity.handleAction("ACTION_EXTRA_LANG");
			break;

		default:
			BackupPreferenceClickListener listener = (BackupPreferenceClickListener) target;
			String directoryType = (String) payload;
			final ResetToDefaultActivity owner = listener.owner;
			List<String> selectedFiles = new ArrayList<>();
			// Row i maps to BACKUP_FILES[i], so BACKUP_FILES must keep the same order as
			// BACKUP_ITEMS.
			for (int i = 0; i < ((AlertDialog) dlg).getListView().getCount(); i++) {
				if (((AlertDialog) dlg).getListView().isItemChecked(i)) {
					selectedFiles.add(ResetToDefaultActivity.BACKUP_FILES[i]);
				}
			}
			// Only the exact value "user_directory" triggers the move; null or any other value
			// reads the app directory directly.
			boolean isUserDir = (directoryType != null && directoryType.equals("user_directory"));
			if (isUserDir) {
				// Brings the selected backup into the app directory's backup folder, so the loop
				// below reads every file from that one place.
				UserDataManager.moveBackupsToAppDir(owner, new File(ResetToDefaultActivity.getAppDirectory(), "backup"), owner.selectedBackup, false);
			}
			for (String parameterFileName : selectedFiles) {
				String parameterFilePath = "";
				String timeStamp = owner.selectedBackup;
				// Looking for backup folder by choosing time
				boolean isFolderFound = false;
				// The timestamp is parsed and reformatted with the same yyyyMMddHHmmss pattern to
				// build the folder name. SimpleDateFormat is lenient by default, so an
				// out-of-range field rolls over and the rebuilt name can differ from the stored
				// string.
				DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
				Date chosenDate = null;
				File fileSourceFolder = new File(ResetToDefaultActivity.getAppDirectory(), "backup");
				try {
					chosenDate = dateFormat.parse(timeStamp);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (chosenDate != null) {
					String newTimeStamp = dateFormat.format(chosenDate.getTime());
					File fileSourceFolderWithDate = new File(fileSourceFolder, newTimeStamp);
					if (fileSourceFolderWithDate.exists()) {
						isFolderFound = true;
						GoogleDriveBackup.UtilGD.log("Backup folder found");
						parameterFilePath = parameterFileName;
						// backed-up copy of the file
						File folder = new File(fileSourceFolderWithDate, parameterFilePath);
						File dest = new File(ResetToDefaultActivity.getAppDirectory(), parameterFilePath);
						String message;
						if (GoogleDriveBackup.UtilGD.copyFile(folder, dest)) {
							// Handle preferences.dmp specifically
							if (parameterFileName.compareTo("preferences.dmp") == 0) {
								owner.restorePreferences();
							}
							message = (new StringBuilder(parameterFileName)).append(" restored '").append(folder).append("' --> '").append(dest).append("'").toString();
						} else {
							message = "Error restoring file '" + folder + "' --> '" + dest + "'";
						}
						GoogleDriveBackup.UtilGD.log(message);
					}
					// Runs once for each selected file when the dated folder is missing, so
					// activeTaskCount drops by the number of selected files.
					if (!isFolderFound) {
						GoogleDriveBackup.UtilGD.log("Backup folder not exist");
						owner.activeTaskCount--;
						continue;
					}
				}
			}
			// Removes the app-directory copy that the move above brought in, once restoring is
			// done.
			if (isUserDir) {
				ResetToDefaultActivity.deleteLocalBackup(owner.selectedBackup);
			}
			// Posted even when nothing was restored, e.g. when no files were checked or the dated
			// folder was missing.
			new Handler(Looper.getMainLooper()).post(new FilesToastRunnable(listener, 1));
			break;
		}
	}
}
