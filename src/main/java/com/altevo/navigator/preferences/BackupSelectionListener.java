/*
 * Handles the choice of a local backup from a list. The chosen label is turned into its timestamp
 * through the pairs list and stored in the activity's selectedBackup. For the "local_restore"
 * preference it then opens a file-selection dialog whose OK button is a kind-1
 * RestoreDialogClickListener carrying the directory type. For any other preference it deletes the
 * chosen backup, then posts the "files deleted" message to the main thread.
 */
package com.altevo.navigator.preferences;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.util.Pair;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;

//=================================================================================================
public final class BackupSelectionListener implements DialogInterface.OnClickListener {

	public final BackupPreferenceClickListener owner;
	/**
	 * Labels shown in the list, indexed by the clicked position.
	 */
	public final ArrayList keys;
	/**
	 * Pairs of (timestamp, label), used to turn a label back into its timestamp.
	 */
	public final ArrayList pairs;
	public final Preference preference;
	/**
	 * null or "app_directory" means the app's own backup folder; any other value means the user
	 * data root.
	 */
	public final String directoryType;

	public BackupSelectionListener(BackupPreferenceClickListener owner, ArrayList keys, ArrayList pairs, Preference preference, String directoryType) {
		this.owner = owner;
		this.keys = keys;
		this.pairs = pairs;
		this.preference = preference;
		this.directoryType = directoryType;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String selectedValue = (String) keys.get(which);
		ResetToDefaultActivity activity = owner.owner;
		// Reset so that a label with no match leaves selectedBackup null rather than a stale
		// value.
		activity.selectedBackup = null;
		if (selectedValue != null) {
			for (Object item : pairs) {
				Pair p = (Pair) item;
				if (((String) p.second).equals(selectedValue)) {
					activity.selectedBackup = (String) p.first;
					break;
				}
			}
		}
		if (this.preference.getKey().equals("local_restore")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.text_select_files);
			builder.setMultiChoiceItems(ResetToDefaultActivity.BACKUP_ITEMS, null, null);
			builder.setPositiveButton(R.string.button_select_preferences_ok, new RestoreDialogClickListener(1, owner, this.directoryType));
			builder.setNegativeButton(R.string.button_select_preferences_cancel, null);
			AlertDialog fileDialog = builder.create();
			// The stored directory type, "app_directory" if unset, goes to
			// RestoreFileRowsListener. It is separate from the directoryType field, which goes to
			// the OK listener.
			String storedDirType = activity.getPreferenceScreen().getSharedPreferences()
					.getString(activity.getString(R.string.cfg_local_backups_directory_type), "app_directory");
			// The listener watches the list view's children, so it sees each row as the dialog
			// adds it.
			fileDialog.getListView().setOnHierarchyChangeListener(new RestoreFileRowsListener(activity, storedDirType));
			fileDialog.show();
		} else {
			String timestamp = owner.owner.selectedBackup;
			String targetDirType = this.directoryType;
			// null is handled the same as "app_directory".
			if (targetDirType == null || targetDirType.equals("app_directory")) {
				ResetToDefaultActivity.deleteLocalBackup(owner.owner.selectedBackup);
			} else {
				DocumentFile userRoot = UserDataManager.getUserDataRoot(owner.owner);
				if (userRoot != null) {
					// If there is no user root or no backup folder, nothing is deleted, but the
					// deleted message below is still posted.
					DocumentFile backupDir = userRoot.findFile(UserDataManager.BACKUP_DIR_NAME);
					if (backupDir != null) {
						for (DocumentFile dir : backupDir.listFiles()) {
							// The folder is matched by its name ending with the timestamp, and
							// only the first match is deleted.
							if (dir.getName() != null && dir.getName().endsWith(timestamp)) {
								dir.delete();
								break;
							}
						}
					}
				}
			}
			// Posted to the main looper so the message dialog is built on the UI thread.
			new Handler(Looper.getMainLooper()).post(new FilesToastRunnable(owner, 0));
		}
	}
}
