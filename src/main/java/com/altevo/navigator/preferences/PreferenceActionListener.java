/*
 * One listener class fills several roles, each giving owner and argument its own meaning: choosing
 * a storage path for map data, confirming an email unsubscribe, and handling Google Drive task
 * results during backup and restore. Each entry point casts owner and argument to the types its
 * role needs, so a listener built for one role must only be registered for that role's callback.
 * On a found backup file, onSuccess starts a read on GoogleDriveBackup.executor and attaches a new
 * kind 4 listener to its failure, which falls into onFailure's default branch and counts the file
 * down on the shared counter.
 */
package com.altevo.navigator.preferences;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.Preference;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.altevo.navigator.Installation;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.support_utility.GoogleDriveBackup;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator.utils.DataPathSelector;
import com.altevo.navigator.utils.Storage;
import com.altevo.navigator_pro_truck.R;

import java.util.concurrent.atomic.AtomicInteger;

import unnamed.BackupReadCallable;
import unnamed.MultiActionRunnable;

public final class PreferenceActionListener implements Preference.OnPreferenceClickListener, DataPathSelector.OnOkListener, OnFailureListener, OnSuccessListener
{
    // selects which failure handler onFailure runs
    public final int kind;
    /**
     * Role-dependent payloads; a mismatched type shows up as a ClassCastException at the cast in
     * the called method.
     */
    public final Object owner, argument;

    public PreferenceActionListener(int kind, Object owner, Object argument)
    {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public void onPathSelected(String path, Storage.Type type)
    {
        MapManagerPreferenceFragment owner = (MapManagerPreferenceFragment) this.owner;
        Preference preference = (Preference) this.argument;
        String oldInstallPath = NavigatorApplication.instance.getInstallation().dataPath.toString();
        // Drops the last path segment of the current data path, e.g. /a/b/data becomes /a/b, and
        // compares the chosen path with that.
        oldInstallPath = oldInstallPath.substring(0, oldInstallPath.lastIndexOf("/"));

        if(!path.equals(oldInstallPath))
        {
            // A different path either asks before reusing an installation already found there, or
            // finishes the settings activity at once with the path in the result extras.
            if(Installation.installationExists(path))
                CommonDlgs.createYesNoDialogByRes(owner.getActivity(), 0, R.string.installation_exists, new StoragePathConfirmListener(owner, path)).show();
            else
            {
                Bundle extraData = new Bundle();
                extraData.putString(owner.getString(R.string.extra_changesd), path);
                owner.settingsActivity.finishWithResult(extraData);
            }
        }
        // The summary is refreshed even when the chosen path did not change.
        if(preference.isVisible())
            preference.setSummary(type == Storage.Type.INTERNAL ? owner.getString(R.string.internal_storage) : owner.getString(R.string.external_card));
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        AdvancedPreferenceFragment preferenceFragment = (AdvancedPreferenceFragment) this.owner;
        String email = (String) this.argument;
        String msg = preferenceFragment.getString(R.string.ask_unsubscribe_email) + " '" + email + "'?";
        CommonDlgs.createYesNoDialog(preferenceFragment.getContext(), preferenceFragment.getString(R.string.pref_unsubscribe), msg, new UnsubscribeConfirmListener(preferenceFragment, email)).show();
        // Returning true marks the click as handled; the unsubscribe itself waits for the dialog's
        // yes.
        return true;
    }

    @Override
    public void onFailure(Exception exception)
    {
        switch (this.kind)
        {
            // For kind 2, owner is a DriveBackupFileReport and argument is the backup file
            // name.
            case 2:
                DriveBackupFileReport root = (DriveBackupFileReport) this.owner;
                String fn = (String) this.argument;
                ResetToDefaultActivity mActivity = root.parent.owner;

                if (mActivity.progressDialog != null)
                    mActivity.progressDialog.hide();

                GoogleDriveBackup.UtilGD.log("Unable to create backup file: " + exception);

                // The follow-up runs only when this failure completes the batch, i.e. successes
                // plus failures reach totalCount. A Drive error gives its server message, any
                // other exception its own message.
                mActivity.failedCount++;
                if ((mActivity.succeededCount + mActivity.failedCount) == mActivity.totalCount)
                {
                    final String err = exception instanceof GoogleJsonResponseException ? ((GoogleJsonResponseException) exception).getDetails().getMessage() : exception.getMessage();
                    // The error message is posted to the main looper, and a BackupReadCallable of
                    // mode 1 for the same file name is then started on the Drive executor.
                    new Handler(Looper.getMainLooper()).post((new MultiActionRunnable(3, mActivity, err)));
                    Tasks.call(GoogleDriveBackup.executor, new BackupReadCallable(fn, 1));
                }
                break;

            // For every other kind, owner is a DriveRestoreRunnable and argument is its shared
            // counter. A failed read still counts down, so the batch can finish.
            default:
                DriveRestoreRunnable callback = (DriveRestoreRunnable) this.owner;
                AtomicInteger counter = (AtomicInteger) this.argument;

                GoogleDriveBackup.UtilGD.log("Couldn't read file: " + exception);
                // addAndGet returns the decremented value, so onTaskFinished receives the number
                // of reads still outstanding.
                callback.onTaskFinished(counter.addAndGet(-1));
        }
    }

    @Override
    public void onSuccess(Object o)
    {
        // In this role, owner is a DriveRestoreRunnable, argument is the file name, and the
        // result o is the found file's id.
        DriveRestoreRunnable callback = (DriveRestoreRunnable) this.owner;
        String fn = (String) this.argument;
        String fileId = (String) o;

        GoogleDriveBackup.UtilGD.log(fn + " found");

        // The read runs on the Drive executor; its success goes to BackupFileReadListener and its
        // failure to a kind 4 listener, both sharing callback.counter.
        Task tsk = Tasks.call(GoogleDriveBackup.executor, new BackupReadCallable(fileId, 0));
        AtomicInteger counter = callback.counter;
        tsk.addOnSuccessListener(new BackupFileReadListener(callback, fn, counter));
        tsk.addOnFailureListener(new PreferenceActionListener(4, callback, counter));
    }
}
