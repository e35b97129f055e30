package unnamed;

import android.content.Intent;
import android.preference.Preference;

import com.altevo.navigator.preferences.ResetToDefaultActivity;
import com.altevo.navigator.preferences.UserDataManager;

import java.io.File;

/**
 * Where local backups are kept: "user_directory" lets the user pick a folder (the result, request
 * 5, copies the backups there); "app_directory" copies the backups of the picked folder back.
 */
public final class BackupDirectoryChangeListener implements Preference.OnPreferenceChangeListener {
	public final ResetToDefaultActivity activity;

	public BackupDirectoryChangeListener(ResetToDefaultActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		if ("user_directory".equals(newValue)) {
			activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 5);
		} else {
			UserDataManager.moveBackupsToAppDir(activity, new File(ResetToDefaultActivity.getAppDirectory(), "backup"), null, true);
		}
		return true;
	}
}
