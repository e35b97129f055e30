package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.media.AudioTrack;

import androidx.car.app.Screen;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Lifecycle;
import androidx.room.TransactionExecutor;
import androidx.work.impl.ExecutionListener;
import androidx.work.impl.Processor;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.background.greedy.TimeLimiter;
import androidx.work.impl.model.WorkGenerationalId;

import com.google.android.gms.common.api.ApiException;
import com.google.firebase.crashlytics.internal.metadata.UserMetadata;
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

/**
 * One Runnable for unrelated small jobs. The type selects the branch, and target and argument must
 * have the types that branch casts to, or a ClassCastException is thrown.
 */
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
			case 1:
				Processor processor = (Processor) this.target;
				WorkGenerationalId workGenerationalId = (WorkGenerationalId) this.argument;
				// The listeners are iterated inside the monitor on processor.k. Code that changes
				// the list under the same monitor cannot interleave with this loop.
				synchronized (processor.k) {
					Iterator it = processor.j.iterator();
					while (it.hasNext()) {
						((ExecutionListener) it.next()).onExecuted(workGenerationalId, false);
					}
				}
				return;
			case 2:
				ResetToDefaultActivity signInActivity = (ResetToDefaultActivity) this.target;
				// The dialog text ends with the code read from the ApiException.
				CommonDlgs.createWarningDialogText(signInActivity, signInActivity.getString(R.string.toast_drive_sign_in_error) + " (error " + ((ApiException) this.argument).q.q + ")").show();
				return;
			case 3:
				ResetToDefaultActivity backupActivity = (ResetToDefaultActivity) this.target;
				// The progress dialog is hidden before any result dialog. It is null when none was
				// shown.
				Dialog progress = backupActivity.uploadProgress;
				if (progress != null) {
					progress.hide();
				}
				// Folder errors take precedence over the success message. With no errors and no
				// backups, no dialog appears.
				if (backupActivity.folderErrorCount > 0) {
					CommonDlgs.createWarningDialogText(backupActivity, backupActivity.getString(R.string.toast_drive_folder_creation_error) + ": " + (String) this.argument).show();
				} else if (backupActivity.backupCount > 0) {
					CommonDlgs.createMessageDialogByRes(backupActivity, 0, R.string.toast_drive_backup_created, 0, null).show();
				}
				return;
			case 4:
				((ResourcesCompat.FontCallback) this.target).c((Typeface) this.argument);
				return;
			case 5:
				RouteCalculator.deliverResult(((RtgNav) this.target).routeCalculator, (int[]) this.argument);
				return;
			case 6:
				Screen.b((Screen) this.target, (Lifecycle.Event) this.argument);
				return;
			case 7:
				CommonDlgs.createWarningDialogText((Activity) this.target, ((Exception) this.argument).getMessage()).show();
				return;
			case 8:
				AudioTrack audioTrack = (AudioTrack) this.target;
				byte[] data = (byte[]) this.argument;
				try {
					audioTrack.play();
					audioTrack.write(data, 0, data.length);
					// A failure in stop or release is only printed. A failure in play or write is
					// logged as a sound message error.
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
					return;
				}
			case 9:
				((TaskRunner.Callback) this.target).onSuccess(this.argument);
				return;
			case 10:
				TimeLimiter timeLimiter = (TimeLimiter) this.target;
				StartStopToken token = (StartStopToken) this.argument;
				timeLimiter.b.b(token, 3);
				return;
			case 11:
				Runnable runnable = (Runnable) this.target;
				TransactionExecutor transactionExecutor = (TransactionExecutor) this.argument;
				// scheduleNext sits in finally, so the executor moves on even when the task
				// throws.
				try {
					runnable.run();
					return;
				} finally {
					transactionExecutor.scheduleNext();
				}
			// Every type value not listed above ends here.
			default:
				UserMetadata.b((UserMetadata) this.target, (List) this.argument);
				return;
		}
	}
}
