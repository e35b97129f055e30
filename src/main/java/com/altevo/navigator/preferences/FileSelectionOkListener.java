/*
 * Handles OK in the owner's file selection dialogs, telling them apart by comparing the clicked
 * dialog with the owner's dialog fields. The checked rows are first turned into file names. The
 * Drive backup dialog starts an upload on a worker thread under a spinner. The local dialogs back
 * the files up into one backup folder, optionally move it to the user directory, delete the files
 * for reset, then post a result message to the main thread.
 */
package com.altevo.navigator.preferences;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.support_utility.GoogleDriveBackup.UtilGD;
import com.altevo.navigator.support_utility.UserData;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.NotificationComparator;

/**
 * OK of the four file selection dialogs of ResetToDefaultActivity (Drive backup, local backup,
 * reset, backup and reset), told apart by the dialog.
 */
class FileSelectionOkListener implements DialogInterface.OnClickListener {

    /**
     * Holds the dialogs compared below, the task counter, the progress dialog and the backup
     * helpers.
     */
    public final ResetToDefaultActivity owner;

    public FileSelectionOkListener(ResetToDefaultActivity owner) {
        this.owner = owner;
    }

        @Override
        public final void onClick(DialogInterface dialog, int which) {

            // With nothing checked this stays empty: the local backup makes no backupFile call,
            // and the user-directory move then gets a null destination.
            ArrayList<String> selected = new ArrayList<String>();

            // Row i maps to ResetToDefaultActivity.BACKUP_FILES[i]; checking row 4 selects "preferences.dmp".
            for(int i = 0; i < ((AlertDialog)dialog).getListView().getCount(); i++)
                if (((AlertDialog)dialog).getListView().isItemChecked(i) == true)
                    selected.add(ResetToDefaultActivity.BACKUP_FILES[i]);

            // Identity comparison: only the exact dialog instance stored on the owner matches.
            if (dialog == owner.driveBackupDialog) {
                // generate a unique ID - timestamp
                @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                Calendar cal = Calendar.getInstance();
                // Current local time to the second, 14 digits, handed to DriveBackupRunnable with
                // the selected names.
                String strTimeStamp = df.format(cal.getTime());

                // A second OK while a Drive task is counted as active does nothing: no upload, no
                // spinner.
                if (owner.activeTaskCount == 0) {
                    // upload list of files
                    UtilGD.log("Uploading");
                    // Counted before the thread starts, so a quick second OK already sees the
                    // task; the spinner cannot be cancelled by the user.
                    owner.activeTaskCount++;
                    owner.progressDialog = new ProgressDialog(owner);
                    owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    owner.progressDialog.setMessage(owner.getResources().getString(R.string.uploading_backup_files_text));
                    owner.progressDialog.setCancelable(false);
                    owner.progressDialog.show();

                    Thread uploadThread = new Thread(new DriveBackupRunnable(owner, strTimeStamp, selected), "MF ResetToDefaultActivity::uploadFiles");
                    uploadThread.start();
                }
            } else {
                // Read once for the copy step below; a missing value counts as the app folder.
                String localBackupsDirectoryType = owner.getPreferenceScreen().getSharedPreferences().getString(owner.getString(R.string.cfg_local_backups_directory_type), "app_directory");
                // local backup, create new backup dir instance
                File bkpDirectory = null;
                if ((dialog == owner.backupDialog) || (dialog == owner.backupResetDialog)) {
                    boolean userDirCopy = true;
                    for (int i = 0; i < selected.size(); i++) {
                        if (i == 0) {
                            // The first call gets null, and the folder it returns is passed to
                            // each later call, so all files of one OK share one folder.
                            bkpDirectory = owner.backupFile(null, selected.get(i));
                        } else {
                            bkpDirectory = owner.backupFile(bkpDirectory, selected.get(i));
                        }
                    }
                    // Only the exact value "user_directory" moves the backup; null or any other
                    // value keeps it in the app folder.
                    if ((localBackupsDirectoryType == null) || (!localBackupsDirectoryType.equals("user_directory"))) {
                        userDirCopy = false;
                    }
                    if (userDirCopy) {
                        File sourceDir = new File(ResetToDefaultActivity.getAppDirectory(), "backup");
                        String destUriStr = (bkpDirectory != null) ? bkpDirectory.getAbsolutePath() : null;
                        UserDataManager.moveAppDirToUserDir(owner, sourceDir, destUriStr);
                    }
                }

                // local deletion, delete selected files
                boolean bSomethingDeleted = false;
                // For backup and reset this runs after the backup above, so the files are saved
                // before they are removed.
                if ((dialog == owner.resetDialog) || (dialog == owner.backupResetDialog)) {
                    for (int i = 0; i < selected.size(); i++) {
                        String fileName = selected.get(i);

                        File fileToDelete = new File(ResetToDefaultActivity.getAppDirectory(), fileName);

                        // preferences.dmp stands for the settings themselves: they are cleared and
                        // each preference XML's defaults are applied again, with readAgain true so
                        // they are rewritten even after earlier runs.
                        if (fileName.compareTo("preferences.dmp") == 0) {
                            @SuppressLint("CommitPrefEdits")
                            SharedPreferences.Editor settings = owner.getPreferenceScreen().getSharedPreferences().edit();
                            settings.clear().apply();

                            // reset user preferences to defaults
                            NavigatorApplication nApp = (NavigatorApplication) owner.getApplication();
                            for (final int id : SettingsActivity.preferenceXmlIds)
                                PreferenceManager.setDefaultValues(nApp, id, true);

                            UtilGD.log("User preferences deleted");
                        }

                        // The file itself is removed only if present; a missing one is just
                        // logged.
                        if (fileToDelete.exists()) {
                            boolean fileDeleted = fileToDelete.delete();
                            if (fileDeleted)
                                UtilGD.log(fileName + " deleted");
                            else
                                UtilGD.log("Error while deleting " + fileName);
                        } else {
                            UtilGD.log(fileName + " does not exist");
                        }
                    }
                    // Set whenever the reset path ran, whether or not any file existed or was
                    // deleted.
                    bSomethingDeleted = true;
                }

                // display message
                int msgId = R.string.toast_local_backup_created_deleted;
                // The default text covers backup and reset; backup only and reset only get their
                // own text.
                if (dialog == owner.backupDialog)
                    msgId = R.string.toast_local_backup_created;
                else
                if (dialog == owner.resetDialog)
                    msgId = R.string.toast_local_backup_deleted;
                // Posted to the main looper so the message dialog is shown on the UI thread.
                new Handler(Looper.getMainLooper()).post(new MessageDialogRunnable(this, msgId, bSomethingDeleted));

            }
        }
    }
