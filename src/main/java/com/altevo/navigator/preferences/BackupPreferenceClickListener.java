/*
 * Routes a click on one of ResetToDefaultActivity's backup preferences by its key. The three Drive
 * keys only ask the owner to sign in, each with its own request code. The local restore and delete
 * keys list the saved backups, from the app folder or from the user-chosen document tree, and show
 * them with a BackupSelectionListener. Reset and the two backup keys show the owner's file
 * selection dialog and keep it in an owner field; FileSelectionOkListener later compares the
 * clicked dialog against those fields to tell the dialogs apart.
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
 * Click on one of the eight entries of ResetToDefaultActivity: Drive backup, restore and delete
 * (after sign-in), local backup, reset, backup and reset, restore and delete.
 */
class BackupPreferenceClickListener implements Preference.OnPreferenceClickListener {

    /**
     * The activity whose dialogs, fields and helpers every branch uses; it also reaches
     * BackupSelectionListener through this listener.
     */
    public final ResetToDefaultActivity owner;

    public BackupPreferenceClickListener(ResetToDefaultActivity owner) {
        this.owner = owner;
    }


        @Override
        public final boolean onPreferenceClick(Preference preference) {

            // Google Drive backup and restore need a connection
			if ((!preference.getKey().equals(ResetToDefaultActivity.KEY_DRIVE_BACKUP) && (!preference.getKey().equals(ResetToDefaultActivity.KEY_DRIVE_RESTORE))) || (NavigatorApplication.instance.isOnline())) {

                // Built before the switch for every key but used only by the reset and the two
                // backup branches; the flag is true for every key except local reset.
                AlertDialog.Builder builder = owner.createSelectionDialog(!preference.getKey().equals(ResetToDefaultActivity.KEY_LOCAL_RESET));

                switch(preference.getKey()) {

                    // Each Drive action passes a different request code, so the owner can tell the
                    // actions apart once sign-in returns.
                    case ResetToDefaultActivity.KEY_DRIVE_BACKUP:		// drive backup
                        owner.requestSignIn(owner, ResetToDefaultActivity.SIGN_IN_FOR_PREFERENCE_OPTION_DIALOG_BACKUP);
                        break;
                    case ResetToDefaultActivity.KEY_DRIVE_RESTORE:		// drive restore
                        owner.requestSignIn(owner, ResetToDefaultActivity.SIGN_IN_FOR_PREFERENCE_OPTION_DIALOG_RESTORE);
                        break;
                    // Unlike Drive backup and restore, Drive delete is not held back by the
                    // connection check above.
                    case ResetToDefaultActivity.KEY_DRIVE_DELETE:		// drive delete
                        owner.requestSignIn(owner, ResetToDefaultActivity.SIGN_IN_FOR_PREFERENCE_OPTION_DIALOG_DELETE);
                        break;

                    // Delete and restore share the same listing; only the dialog title below
                    // depends on which key it was.
                    case ResetToDefaultActivity.KEY_LOCAL_DELETE_BACKUP_FILES:
                    case ResetToDefaultActivity.KEY_LOCAL_RESTORE:		// local restore
						SharedPreferences prefs = owner.getPreferenceScreen().getSharedPreferences();
						// A missing setting counts as "app_directory"; any other value, not only
						// "user_directory", is read from the document tree.
						String localBackupsDirectoryType = prefs.getString(owner.getString(R.string.cfg_local_backups_directory_type), "app_directory");
                        ArrayList<Pair<String,String>> files;
                        if (localBackupsDirectoryType == null || localBackupsDirectoryType.equals("app_directory")) {
                            files = UserData.listBackups(ResetToDefaultActivity.getAppDirectory().getAbsolutePath());
                        } else {
                            // Each missing level (no user root, no backup folder, an empty backup
                            // folder) leaves files null, which ends in the no-backup message.
                            final DocumentFile userDir = UserDataManager.getUserDataRoot(owner);
                            if (userDir != null) {
                                final DocumentFile backupDir = userDir.findFile(UserDataManager.BACKUP_DIR_NAME);
                                if (backupDir != null) {
                                    final DocumentFile[] list = backupDir.listFiles();
                                    if (list.length > 0) {

                                        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                                        files = new ArrayList<>();
                                        for (DocumentFile documentFile : list) {
                                            // Only non-empty sub-folders count as backups; plain
                                            // files and empty folders are skipped.
                                            if (documentFile.isDirectory() && (documentFile.listFiles().length != 0)) {

                                                final List<String> pathSegments = documentFile.getUri().getPathSegments();
                                                // The last URI path segment is cut after its last
                                                // separator, so only the folder's own name remains.
                                                String tmp = pathSegments.get(pathSegments.size() - 1);
                                                tmp = tmp.substring(tmp.lastIndexOf(File.separator) + 1);
                                                Date date = null;
                                                try {
                                                    // The name must parse in the 14-digit yyyyMMddHHmmss
                                                    // pattern; a name that fails leaves date null and
                                                    // the folder is left out. Pair.first keeps the
                                                    // folder name and Pair.second the Date's toString()
                                                    // text, which is what the list shows.
                                                    date = df.parse(tmp);
                                                } catch (ParseException ignored) {
                                                }
                                                if (date != null)
                                                    files.add(new Pair<>(tmp, date.toString()));
                                            }
                                        }
                                    } else {
                                        files = null;
                                    }
                                } else {
                                    files = null;
                                }
                            } else {
                                files = null;
                            }
                        }
                        // Sorted before the names are taken, so row i of the list matches
                        // files.get(i).
                        if (files != null)
                            Collections.sort(files, new NotificationComparator(4));

                        // A listing in which no folder parsed is empty rather than null and gets
                        // the same message.
                        if ((files == null || files.isEmpty())) {
                            CommonDlgs.message(owner, 0, R.string.toast_no_backup_to_restore, 0, null).show();
                        } else {
							// Read again here so the selection listener gets the directory type
							// along with the list.
							String localBackupsDirectoryType2 = owner.getPreferenceScreen().getSharedPreferences().getString(owner.getString(R.string.cfg_local_backups_directory_type), "app_directory");

                            ArrayList<String> names = new ArrayList<String>();
                            for (Pair<String,String> pair : files)
                                names.add(pair.second);

							ArrayAdapter<String> adapter = new ArrayAdapter<>(owner, android.R.layout.simple_list_item_1, names);
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(owner);
                            if (preference.getKey().equals(ResetToDefaultActivity.KEY_LOCAL_RESTORE)) {
                                builder2.setTitle(R.string.text_select_backup);
                            } else {
                                builder2.setTitle(R.string.text_select_backup_to_delete);
                            }
                            builder2.setNegativeButton(R.string.button_select_preferences_cancel, null);

                            // The listener gets both the shown names and the pairs, so a clicked
                            // row index can be looked up in files.
                            BackupSelectionListener listener = new BackupSelectionListener(this, names, files, preference, localBackupsDirectoryType2);
                            builder2.setAdapter(adapter, listener);
                            builder2.show();
                        }
                        break;

                    case ResetToDefaultActivity.KEY_LOCAL_RESET:		// reset to default
                        // Kept on the owner because FileSelectionOkListener identifies the dialog
                        // by comparing against these fields.
                        owner.resetDialog = builder.create();
                        owner.resetDialog.show();
                        break;

                    case ResetToDefaultActivity.KEY_LOCAL_BACKUP:		// create backup
                        owner.backupDialog = builder.create();
                        // Rows for files missing from the app folder are disabled as the list view
                        // adds them.
                        owner.backupDialog.getListView().setOnHierarchyChangeListener(new BackupFileRowsListener());
                        owner.backupDialog.show();
                        break;

					case ResetToDefaultActivity.KEY_LOCAL_BACKUP_RESET:
						owner.backupResetDialog = builder.create();
                        owner.backupResetDialog.getListView().setOnHierarchyChangeListener(new BackupFileRowsListener());
                        owner.backupResetDialog.show();
                        break;
                }

            } else {
                // Reached only for Drive backup or restore while offline.
                CommonDlgs.warning(owner, R.string.warning_caption, R.string.no_internet, 0, null).show();
            }

            // Returns false for every key, so the click is not reported as handled.
            return false;

		}
	}
