/*
 * Counts the regions marked for removal, then walks the list and deletes each marked file,
 * checking the shared RemoverData's terminated flag before every entry. Progress updates and the
 * final onRemoveFinished call are posted with runOnUiThread, so the fragment is only touched on
 * the UI thread.
 */
package com.altevo.navigator.mapmanager;

import android.app.Activity;

import com.altevo.navigator.mapmanager.region.RegionAction;

import java.io.File;
import java.util.ArrayList;

/**
 * Deletes the files of the regions marked for removal, one after another, reporting progress
 * (RemoveProgressRunnable) and the end (DeleteFragment.onRemoveFinished) on the UI thread.
 */
class RemoveDataRunnable implements Runnable
{
	public final RemoverData remover;
	public final ArrayList<RegionAction> actions;
	public final Activity activity;

	public RemoveDataRunnable(RemoverData remover, ArrayList<RegionAction> actions, Activity activity)
	{
		this.remover = remover;
		this.actions = actions;
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		// The total is counted first so every progress update can use it as the bar's maximum.
		// With nothing marked, it stays 0 and only the final update is posted.
		int total = 0;
		for (RegionAction action : actions)
			if (action.isMarkedForRemoval())
				total++;

		int done = 0;
		for (RegionAction action : actions)
		{
			// The flag is read under the remover's lock. Once it is set, the run returns at once
			// and skips the final progress update and onRemoveFinished.
			synchronized (remover)
			{
				if (remover.terminated)
					return;
			}
			if (!action.isMarkedForRemoval())
				continue;
			if (activity != null)
				activity.runOnUiThread(new RemoveProgressRunnable(remover, action.caption, total, done));
			File file = new File(action.directory, action.fileName);
			// A file that is already gone counts as removed: delete() returning false with no file
			// left still gives REMOVE_SUCCESS.
			boolean removed = file.delete() || !file.exists();
			action.removeResult = removed ? RegionAction.RemoveResult.REMOVE_SUCCESS : RegionAction.RemoveResult.REMOVE_FAILED;
			MapManagerActivity.log.info((removed ? "Removed " : "Failed to remove ") + file.getAbsolutePath());
			done++;
		}
		if (activity != null)
		{
			activity.runOnUiThread(new RemoveProgressRunnable(remover, "", total, done));
			activity.runOnUiThread(() -> {
				// The fragment is read only when the lambda runs on the UI thread, so one cleared
				// in the meantime gets no callback.
				DeleteFragment fragment = remover.fragment;
				if (fragment != null)
					fragment.onRemoveFinished(true);
			});
		}
	}
}
