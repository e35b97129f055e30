/*
 * Runnable whose type selects one deferred action on target using argument. The actions are
 * showing a region name, showing sign-in or backup dialogs, delivering a route result, showing an
 * exception's message, playing audio bytes or passing a value to a TaskRunner callback. Types 1,
 * 4, 6 and any other unlisted value do nothing. Both objects must match the casts of the chosen
 * case.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.media.AudioTrack;


import com.google.android.gms.common.api.ApiException;
import com.altevo.navigator.RtgNav;
import com.altevo.navigator.mapmanager.NavigatorUsbDataImport;
import com.altevo.navigator.mapmanager.region.RegionAction;
import com.altevo.navigator.preferences.ResetToDefaultActivity;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator.utils.RouteCalculator;
import com.altevo.navigator.utils.TaskRunner;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.LogCore;

import java.util.Iterator;
import java.util.List;

public final class MultiActionRunnable implements Runnable {
	public final int type;
	public final Object target;
	public final Object argument;

	public MultiActionRunnable(int type, Object target, Object argument) {
		this.type = type;
		this.target = target;
		this.argument = argument;
	}

	@Override
	public final void run() {
		switch (this.type) {
			case 0:
				((NavigatorUsbDataImport) this.target).countryNameText.setText(((RegionAction) this.argument).name);
				return;
			case 2:
				ResetToDefaultActivity signInActivity = (ResetToDefaultActivity) this.target;
				// The API status code is appended to the message, so status 7 reads "(error 7)".
				CommonDlgs.createWarningDialogText(signInActivity, signInActivity.getString(R.string.toast_drive_sign_in_error) + " (error " + ((ApiException) this.argument).getStatusCode() + ")").show();
				return;
			case 3:
				ResetToDefaultActivity backupActivity = (ResetToDefaultActivity) this.target;
				Dialog progress = backupActivity.progressDialog;
				if (progress != null) {
					progress.hide();
				}
				// A folder error takes precedence over a created backup. When neither count is
				// positive, only the progress dialog is hidden.
				if (backupActivity.folderErrorCount > 0) {
					CommonDlgs.createWarningDialogText(backupActivity, backupActivity.getString(R.string.toast_drive_folder_creation_error) + ": " + (String) this.argument).show();
				} else if (backupActivity.backupCount > 0) {
					CommonDlgs.createMessageDialogByRes(backupActivity, 0, R.string.toast_drive_backup_created, 0, null).show();
				}
				return;
			case 5:
				RouteCalculator.deliverResult(((RtgNav) this.target).routeCalculator, (int[]) this.argument);
				return;
			case 7:
				CommonDlgs.createWarningDialogText((Activity) this.target, ((Exception) this.argument).getMessage()).show();
				return;
			case 8:
				AudioTrack audioTrack = (AudioTrack) this.target;
				byte[] data = (byte[]) this.argument;
				try {
					// The bytes are written after playback starts. Stop and release follow the
					// write, and a failure in either of them only prints a stack trace.
					audioTrack.play();
					audioTrack.write(data, 0, data.length);
					try {
						audioTrack.stop();
						audioTrack.release();
						return;
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				} catch (Exception e2) {
					LogCore.mainLog.d("SOUND: failed to play navigation message - " + e2.getMessage());
					audioTrack.release();
					return;
				}
			case 9:
				((TaskRunner.Callback) this.target).onSuccess(this.argument);
				return;
		}
	}
}
