/*
 * Counts the completion of one Drive task for the activity. Once the succeeded and failed counts
 * add up to totalCount, it posts a kind-3 MultiActionRunnable to the main thread.
 */
package com.altevo.navigator.preferences;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import unnamed.MultiActionRunnable;

//=================================================================================================
public final class DriveTaskCompleteListener implements OnCompleteListener {

	public final DriveBackupFileReport owner;

	public DriveTaskCompleteListener(DriveBackupFileReport owner) {
		this.owner = owner;
	}

	@Override
	public void onComplete(Task task) {
		ResetToDefaultActivity activity = owner.parent.owner;
		// The task is not inspected, so every completion is counted as a success.
		activity.succeededCount++;
		// Exact equality, so the post happens only on the completion that brings the sum to
		// totalCount; e.g. with a total of 3 and no failures, it fires on the third completion.
		if (activity.succeededCount + activity.failedCount == activity.totalCount) {
			new Handler(Looper.getMainLooper()).post(new MultiActionRunnable(3, activity, null));
		}
	}
}
