/*
 * For each name in names, submits a DriveBackupFileCallable with mode 1 for the backup identified
 * by timestamp to GoogleDriveBackup's shared executor. Each task gets a PreferenceActionListener
 * for success and an UploadFailureListener for failure, and the failure listener shares the
 * counter. onTaskFinished posts DriveMessageRunnable with code 6 to the main looper once a
 * remaining count of zero is reported. Once scheduling is done, run decrements the owner's
 * activeTaskCount, which waitForTasks polls.
 */
package com.altevo.navigator.preferences;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.altevo.navigator.support_utility.GoogleDriveBackup;
import com.altevo.navigator.support_utility.GoogleDriveBackup.UtilGD;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.DriveBackupFileCallable;

/**
 * Schedules one Drive download per file name, all from the backup named by timestamp.
 */
class DriveRestoreRunnable implements Runnable {

	public final ResetToDefaultActivity owner;

	public final AtomicInteger counter;
	public final ArrayList<String> names;
	public final String timestamp;

	public DriveRestoreRunnable(
		final ResetToDefaultActivity owner,
		final AtomicInteger counter,
		final ArrayList<String> names,
		final String timestamp
	) {
		this.owner = owner;
		this.counter = counter;
		this.names = names;
		this.timestamp = timestamp;
	}

	/**
	 * Expects the number of tasks still pending. Only a count of exactly zero posts the message,
	 * and posting it through the main looper delivers it on the UI thread whatever thread the
	 * caller is on.
	 */
	public final void onTaskFinished(final int remaining) {
		if (remaining == 0)
			(new Handler(Looper.getMainLooper())).post(new DriveMessageRunnable(this, 6));
	}

	@Override
	public final void run() {

		for (final String name : names) {

			final ExecutorService executor = GoogleDriveBackup.executor;

		   	// The call only submits the work to the executor. The listeners added below run when
		   	// it completes, after run has already returned.
		   	Task uploadFileToDriveTask =
				Tasks.call(executor, new DriveBackupFileCallable(1, name, timestamp));

			uploadFileToDriveTask.addOnSuccessListener(new PreferenceActionListener(3, this, name));
			uploadFileToDriveTask.addOnFailureListener(new UploadFailureListener(this, name, counter));
		}

		UtilGD.log("DONE");
		// Decremented once every task is scheduled, not when the tasks finish, so waitForTasks can
		// return while transfers are still running.
		owner.activeTaskCount--;

	}
}
