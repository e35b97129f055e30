package unnamed;

import com.altevo.navigator.preferences.ResetToDefaultActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Google sign-in for a Drive job succeeded; the request code tells the job: 3 backup (the file
 * selection opens), 4 restore and 6 delete (the backups are listed), all through the Drive client
 * of the signed-in account.
 */
public final class SignInSuccessListener implements OnSuccessListener<GoogleSignInAccount> {
	public final ResetToDefaultActivity activity;
	public final int requestCode;

	public SignInSuccessListener(ResetToDefaultActivity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	@Override
	public final void onSuccess(GoogleSignInAccount account) {
		com.altevo.navigator.support_utility.GoogleDriveBackup.signIn(activity, account);
		switch (this.requestCode) {
			case 3:
				activity.driveBackupDialog = activity.createSelectionDialog(true).create();
				activity.driveBackupDialog.show();
				return;
			case 4:
				new Thread(new com.altevo.navigator.preferences.DriveRestoreListRunnable(activity), "MF ResetToDefaultActivity::listBackups").start();
				return;
			case 6:
				new Thread(new com.altevo.navigator.preferences.DriveDeleteListRunnable(activity), "MF ResetToDefaultActivity::listBackups").start();
				return;
			default:
				return;
		}
	}
}
