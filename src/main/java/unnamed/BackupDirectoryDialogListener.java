package unnamed;

import android.content.DialogInterface;

import com.altevo.navigator.preferences.ResetToDefaultActivity;

/**
 * OK of the messages after a backup folder was picked: 0 moved, 1 failed (the setting went back
 * to the app folder, so the screen is shown again with it).
 */
public final class BackupDirectoryDialogListener implements DialogInterface.OnClickListener {
	public final ResetToDefaultActivity activity;
	public final int type;

	public BackupDirectoryDialogListener(ResetToDefaultActivity activity, int type) {
		this.activity = activity;
		this.type = type;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (type == 1)
			activity.recreate();
	}
}
