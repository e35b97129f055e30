/*
 * Preference screen for backing up, restoring, resetting and deleting app data files, either
 * locally under appDir/backup/<yyyyMMddHHmmss> or on Google Drive. onCreate builds the dialog
 * labels and attaches one shared click listener to eight keyed preferences; selection dialogs from
 * createSelectionDialog send OK to a FileSelectionOkListener. A local backup copies each chosen
 * file with backupFile, and the settings are first serialized to preferences.dmp by
 * dumpPreferences and read back by restorePreferences. Drive actions go through requestSignIn,
 * onActivityResult and handleSignInResult. Background work is counted in activeTaskCount, and
 * waitForTasks polls it before refreshing or finishing.
 */
package com.altevo.navigator.preferences;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.scheme_editor.io.DataHolder;
import com.altevo.navigator.vehiclesmanager.VehiclesProfile;
import com.altevo.navigator.support_utility.GoogleDriveBackup;
import com.altevo.navigator.support_utility.GoogleDriveBackup.UtilGD;
import com.altevo.navigator.support_utility.UserData;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.LogCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import unnamed.ActionRunner;
import unnamed.BackupDirectoryChangeListener;
import unnamed.BackupDirectoryDialogListener;
import unnamed.NotificationComparator;
import unnamed.RefreshRunnable;
import unnamed.SelectionChangeListener;
import unnamed.SignInSuccessListener;
import unnamed.StringUtils;
import unnamed.ItemSelectListener;

public class ResetToDefaultActivity extends PreferenceActivity {


    // backup files
    public static final int BACKUP_DESCRIPTIONS[] = {		// descriptions
			R.string.desc_album_style,
			R.string.desc_disabled_links,
			R.string.desc_favourites,
			R.string.desc_link_params,
			R.string.desc_preferences,
			R.string.desc_routing_points,
			R.string.desc_teleatlas,
			R.string.desc_vehicle_profiles,
	};
    /**
     * BACKUP_DESCRIPTIONS, BACKUP_FILES, BACKUP_ITEMS and BACKUP_CHECKED are parallel arrays, so
     * index i in each describes the same file. Adding a file means adding an entry at the same
     * position in all of them.
     */
    public static final String BACKUP_FILES[] = {	// filenames
			"album.style",
			"disabled_links.xml",
			"favourites.xml",
			"link_params.xml",
			"preferences.dmp",
			"routing_points.xml",
			"teleatlas.map",
			"vehicle_profiles.xml",
	};
    public static final String BACKUP_ITEMS[] = new String[BACKUP_DESCRIPTIONS.length];
    /**
     * Default check state, one entry per file. createSelectionDialog clones it, so the dialog
     * never alters these defaults.
     */
    public static final boolean BACKUP_CHECKED[] = {true, true, true, true, true, true, true, true,
	};

    // back up locations
    public static File getAppDirectory() { return NavigatorApplication.instance.getPaths().appDir; }


    /**
     * Number of background jobs still running. waitForTasks polls it every 100 ms, and
     * DriveRestoreRunnable decrements it after scheduling its Drive calls.
     */
    public int activeTaskCount = 0;
    public ProgressDialog progressDialog;
    /**
     * Pairs of (Drive file id, display date) built by prepareDriveBackupList. Positions match the
     * name list that method returns, so a selected index maps straight to an id.
     */
    public ArrayList<Pair<String,String>> driveBackups = null;

    //
    // widgets
    //
    public String selectedBackup;
    public ArrayAdapter backupAdapter;
    public ArrayList driveFileList;
    public Preference driveBackupPref, driveRestorePref, driveDeletePref, localResetPref, localBackupPref, localBackupResetPref, localRestorePref, localDeletePref;

	public AlertDialog driveBackupDialog, resetDialog, backupDialog, backupResetDialog;


    /**
     * Request codes for startActivityForResult. onActivityResult dispatches on them and hands each
     * of the three sign-in codes unchanged to handleSignInResult.
     */
    static final int SIGN_IN_FOR_PREFERENCE_OPTION_DIALOG_BACKUP 			= 0x003;
    static final int SIGN_IN_FOR_PREFERENCE_OPTION_DIALOG_RESTORE 			= 0x004;
    static final int SIGN_IN_FOR_PREFERENCE_OPTION_DIALOG_DELETE 			= 0x006;
    private static final int REQUEST_CODE_OPEN_DOCUMENT_TREE_FOR_LOCAL_BACKUPS		= 0x005;

    /**
     * The backup directory is found by parsing timestamp as yyyyMMddHHmmss and formatting it back,
     * so a 14-digit timestamp names the directory of the same name. The parser is lenient by
     * default, so out-of-range fields roll over and can yield a different name. An unparsable
     * timestamp only prints a stack trace and deletes nothing.
     */
    public static void deleteLocalBackup(String timestamp) {

        File appDir = getAppDirectory();
        File backupPath = new File(appDir, "backup");

        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        Date date = null;
        try {
            date = df.parse(timestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            File bkpDirectory = new File(backupPath, df.format(date.getTime()));

            if (bkpDirectory.exists() && bkpDirectory.isDirectory()) {
                // Only the entries directly inside the directory are deleted. A subdirectory that
                // is not empty fails to delete, and the whole deletion is then reported as failed.
                String[] bkpFiles = bkpDirectory.list();
                boolean delFilesRes = true;
                for (int i = 0; i < bkpFiles.length; i++) {
                    File file = new File(bkpDirectory, bkpFiles[i]);
                    // The non-short-circuit & keeps trying the remaining files after one delete
                    // fails, while still remembering the failure.
                    delFilesRes = delFilesRes & file.delete();
                }
                boolean delDirRes = bkpDirectory.delete();
                // Success is logged only when every file and the directory itself were removed.
                if (delFilesRes & delDirRes)
                    UtilGD.log("Backup '" + bkpDirectory + "' successfully deleted");
                else
                    UtilGD.log("Backup '" + bkpDirectory + "' failed to delete");
            }
        }
    }

    /**
     * Keys of the preferences in reset_to_default_prefs. onCreate looks each one up and attaches
     * preferenceClickListener to it.
     */
    public static final String KEY_DRIVE_BACKUP			= "drive_backup";
    public static final String KEY_DRIVE_RESTORE		= "drive_restore";
    public static final String KEY_DRIVE_DELETE			= "drive_delete";
    public static final String KEY_LOCAL_BACKUP			= "local_backup";
    public static final String KEY_LOCAL_RESET			= "local_reset";
    public static final String KEY_LOCAL_BACKUP_RESET	= "local_backup_and_reset";
    public static final String KEY_LOCAL_RESTORE		= "local_restore";
    public static final String KEY_LOCAL_DELETE_BACKUP_FILES	= "local_delete_backup_files";



    //
    // required overrides
    //
    @Override
    public final void onCreate(Bundle savedInstanceState) {
		MpfcActivity.applyTheme(this, getTheme());

        // Reset to default activity should have the same background color / theme as the settings activity
        final TypedValue value = new TypedValue();
        // With resolveRefs true, theme references are followed to the final value. value.data is
        // then used directly as an ARGB colour for the window background.
        getTheme().resolveAttribute(R.attr.background_color, value, true);
        getWindow().setBackgroundDrawable(new ColorDrawable(value.data));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_to_default);

        addPreferencesFromResource(R.xml.reset_to_default_prefs);

        // The directory-type preference may be missing from the loaded XML, hence the null check.
        // Its changes go to BackupDirectoryChangeListener.
        final Preference movePref = findPreference(getString(R.string.cfg_local_backups_directory_type));
        if (movePref != null) {
            movePref.setOnPreferenceChangeListener(new BackupDirectoryChangeListener(this));
        }

        // prepare list of descriptions
        for (int i = 0; i < BACKUP_ITEMS.length; i++) {
			// Builds each dialog label from the localized description and the file name at the
			// same index, e.g. "<description> (favourites.xml)".
			BACKUP_ITEMS[i] = StringUtils.appendToString(new StringBuilder().append(getResources().getString(BACKUP_DESCRIPTIONS[i])).append(" ("), BACKUP_FILES[i], ")");
        }

        driveBackupPref = findPreference(KEY_DRIVE_BACKUP);
        driveRestorePref = findPreference(KEY_DRIVE_RESTORE);
        driveDeletePref = findPreference(KEY_DRIVE_DELETE);
        localResetPref = findPreference(KEY_LOCAL_RESET);
        localBackupPref = findPreference(KEY_LOCAL_BACKUP);
        localBackupResetPref = findPreference(KEY_LOCAL_BACKUP_RESET);
        localRestorePref = findPreference(KEY_LOCAL_RESTORE);
        localDeletePref = findPreference(KEY_LOCAL_DELETE_BACKUP_FILES);

        // hide the Google Drive options if the flavor does not enable them
        if (!Flavors.isEnabled(this, "google_drive_backup", true)) {
			PreferenceScreen preferenceScreen = (PreferenceScreen)findPreference("preference_main_screen");
			PreferenceCategory preferenceCategory = (PreferenceCategory)findPreference("cat_googleDrive_backup");
			preferenceScreen.removePreference(preferenceCategory);

        }

        driveBackupPref.setOnPreferenceClickListener(preferenceClickListener);
        driveRestorePref.setOnPreferenceClickListener(preferenceClickListener);
        driveDeletePref.setOnPreferenceClickListener(preferenceClickListener);
        localResetPref.setOnPreferenceClickListener(preferenceClickListener);
        localBackupPref.setOnPreferenceClickListener(preferenceClickListener);
        localBackupResetPref.setOnPreferenceClickListener(preferenceClickListener);
        localRestorePref.setOnPreferenceClickListener(preferenceClickListener);
        localDeletePref.setOnPreferenceClickListener(preferenceClickListener);

        // no app directory, nothing to work with
        if (getAppDirectory() == null) {
            finish();
        }

        MpfcActivity.setupToolbar(findViewById(R.id.my_toolbar), findViewById(R.id.container), false, null, getResources());
    }
    //
    // backup to directory
    //
    public final File backupFile(File basePath, String fileName) {

        // destination directory
        File appDir = getAppDirectory();
        // Backups live in appDir/backup. Each call with a null basePath creates a new timestamped
        // subdirectory, so a caller keeps several files in one backup by passing the returned
        // directory back as basePath.
        File backupPath = new File(appDir, "backup");

		if (!backupPath.canWrite()) {
				UtilGD.log("'" + backupPath + "' not writable, trying '" + getAppDirectory() + "'");
				backupPath = new File(getAppDirectory(), "backup");
		}

        // preferences.dmp is regenerated from the live settings just before it is copied, so the
        // backup holds the current values rather than an older dump.
        if (fileName.compareTo("preferences.dmp") == 0)
            dumpPreferences();

        // prepare target directory
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

        // Directory names only go down to the second, so two calls with a null basePath in the
        // same second share one directory.
        File bkpDirectory = (basePath == null) ? new File(backupPath, df.format(Calendar.getInstance().getTime())) : basePath;
        if (!bkpDirectory.exists()) {
            bkpDirectory.mkdirs();
            UtilGD.log("Backup directory created");
        }

        // copy file
        File srcFile = new File(getAppDirectory(), fileName);
        // A missing source file is skipped without a log entry, and the directory is still
        // returned, so a backup can hold fewer files than were selected.
        if (srcFile.exists()) {
            UtilGD.log(fileName + " found");
            File dstFile = new File(bkpDirectory, fileName);
            String msg;
            // The copy result is only logged; callers get the directory back whether or not the
            // copy worked.
            boolean copyResult = UtilGD.copyFile(srcFile, dstFile);
            if (copyResult)
                msg = fileName + " backup created '" + srcFile + "' --> '" + dstFile + "'";
            else
                msg = "Error while copying file '" + srcFile + "' --> '" + dstFile + "'";
            UtilGD.log(msg);
        }
        return bkpDirectory;
    }


    /**
     * Writes one line per setting as "<type> <key> <value>"; a float 1.5 under key zoom, for
     * example, becomes "float zoom 1.5". restorePreferences parses this same format.
     */
    @SuppressLint("CommitPrefEdits")
    public final void dumpPreferences() {

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(getAppDirectory(), "preferences.dmp"));
            SharedPreferences settings = getPreferenceScreen().getSharedPreferences();
            Map<String, ?> all = settings.getAll();
            Iterator<String> iter = all.keySet().iterator();
            String key;
            while (iter.hasNext()) {
                key = iter.next();
                try {
                    // Each typed getter throws ClassCastException when the stored value has
                    // another type. The nested tries therefore find the type by trying float,
                    // boolean, int, long and then string, and write the first one that succeeds.
                    fos.write(("float " + key + " " + settings.getFloat(key, 0.0f) + "\n").getBytes());
                } catch (ClassCastException e) {
                    try {
                        fos.write(("boolean " + key + " " + settings.getBoolean(key, false) + "\n").getBytes());
                    } catch (ClassCastException e1) {
                        try {
                            fos.write(("int " + key + " " + settings.getInt(key, 0) + "\n").getBytes());
                        } catch (ClassCastException e2) {
                            try {
                                fos.write(("long " + key + " " + settings.getLong(key, 0l) + "\n").getBytes());
                            } catch (ClassCastException e3) {
                                try {
                                    fos.write(("string " + key + " " + settings.getString(key, "") + "\n").getBytes());
                                } catch (ClassCastException e4) {
                                    // Reached for stored types none of the getters accept, such as
                                    // string sets. Those keys are logged and left out of the dump.
                                    LogCore.instance.debug("ResetToDefaultAcitivity.java::dumpPreferences - invalid format for key " + key);
                                }
                            }
                        }
                    }
                }
            }
            // Closed here so the file is complete before success is logged. Closing it again in
            // finally has no further effect.
            fos.close();
            UtilGD.log("User preferences dumped");
        } catch (Exception e) {
            // Any I/O failure is printed and the partial or stale dump is removed, so it is not copied.
            e.printStackTrace();
            new File(getAppDirectory(), "preferences.dmp").delete();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    //
    // restore from directory
    //
    public final void restorePreferences() {
        try {
            // All entries go through one editor that is applied only at the end. A bad number, or
            // a line with fewer than two words, such as an empty line, throws out of the method
            // before apply, so none of the entries take effect.
            SharedPreferences.Editor editor = getPreferenceScreen().getSharedPreferences().edit();
            Scanner scanner = new Scanner(new FileInputStream(new File(getAppDirectory(), "preferences.dmp")));
            try {
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                // Lines containing "App Restrictions" or starting with a space are skipped without
                // being parsed.
                if (!line.contains("App Restrictions") && !line.startsWith(" ")) {
                    // line format: <type> <key> <value...>
                    Scanner lineScanner = new Scanner(line);
                    String type = lineScanner.next();
                    String key = lineScanner.next();
                    // The value is rebuilt from the remaining words joined by single spaces, so
                    // "string title a  b" restores as "a b" and "string title " restores as an
                    // empty string.
                    StringBuilder value = new StringBuilder();
                    while (lineScanner.hasNext()) {
                        if (value.length() > 0)
                            value.append(" ");
                        value.append(lineScanner.next());
                    }
                    if (type.compareTo("float") == 0) {
                        editor.putFloat(key, Float.parseFloat(value.toString()));
                        continue;
                    }
                    if (type.compareTo("boolean") == 0) {
                        // Any text other than exactly "true" restores as false.
                        editor.putBoolean(key, value.toString().compareTo("true") == 0);
                        continue;
                    }
                    if (type.compareTo("int") == 0) {
                        editor.putInt(key, Integer.parseInt(value.toString()));
                        continue;
                    }
                    if (type.compareTo("long") == 0) {
                        editor.putLong(key, Long.parseLong(value.toString()));
                        continue;
                    }
                    if (type.compareTo("string") == 0) {
                        editor.putString(key, value.toString());
                        continue;
                    }
                    // A line with an unknown type is logged and skipped; the other entries are
                    // still applied.
                    LogCore.instance.debug("ResetToDefaultAcitivity.java::restorePreferences - invalid format for key " + key);
                }
            }
            } finally {
                scanner.close();
            }
            // apply() commits the batch to memory at once and writes it to disk in the background.
            editor.apply();
        } catch (FileNotFoundException e) {
            // When there is no dump file, the settings stay unchanged and only the stack trace is
            // printed.
            e.printStackTrace();
        }
    }

    // waits until all running tasks are done
    public final void waitForTasks(boolean display) {

        // Polls every 100 ms and blocks its caller until activeTaskCount reaches zero. The result
        // is passed on through runOnUiThread, so this can be called from a background thread.
        while (activeTaskCount > 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // With display true, RefreshRunnable with code 28 runs on the UI thread and the activity
        // stays open; with false, the activity finishes.
        if (display) {
			runOnUiThread(new RefreshRunnable(this, 28));
        } else {
            finish();
        }
    }

    // stores the Drive backups and returns their dates for display
    public final ArrayList<String> prepareDriveBackupList(ArrayList<GoogleDriveBackup.GDFileData> driveFiles) {
        // Drive backup folder names are expected in yyyyMMddHHmmss form. Names that fail to parse
        // are dropped, so indexes into the returned list follow driveBackups, not driveFiles.
        ArrayList<Pair<String,String>> backups = new ArrayList<>();
        if (driveFiles.size() > 0) {
            for (GoogleDriveBackup.GDFileData fileData : driveFiles) {
                try {
                    @SuppressLint("SimpleDateFormat")
                    Date date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).parse(fileData.name);
                    // The second element is Date.toString in the default time zone and is used
                    // only as display text; the first element keeps the Drive id.
                    backups.add(new Pair<>(fileData.id, date.toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        driveBackups = backups;
        ArrayList<String> names = new ArrayList<>();
        for (Pair<String,String> pair : driveBackups)
            names.add(pair.second);
        return names;
    }

    //
    // basic backup/restore/delete
    //
    public final AlertDialog.Builder createSelectionDialog(boolean onlyExisting) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.text_select_preferences);

        // Cloned so that unchecking missing files changes only this dialog, not the static
        // defaults.
        boolean items[] = BACKUP_CHECKED.clone();
        if (onlyExisting) {
            // uncheck items whose file does not exist
            for (int i = 0; i < BACKUP_FILES.length; i++) {
                String name = BACKUP_FILES[i];
                // preferences.dmp stays checked even when it is absent, because backupFile creates
                // it on demand. Any other file missing from the app directory starts unchecked.
                if (!name.equals("preferences.dmp") && !new File(getAppDirectory(), name).exists())
                    items[i] = false;
            }
        }
        SelectionChangeListener listener = new SelectionChangeListener();
        // The labels and check states come from the parallel arrays, so position i in the dialog
        // is file i in BACKUP_FILES.
        builder.setMultiChoiceItems(BACKUP_ITEMS, items, listener);
        // OK goes to the shared FileSelectionOkListener. Cancel has no listener and simply
        // dismisses the dialog.
        builder.setPositiveButton(R.string.button_select_preferences_ok, dialogClickListener);
        builder.setNegativeButton(R.string.button_select_preferences_cancel, null);
        return builder;
    }



    //
    // basic dialog handlers
    //
    public final DialogInterface.OnClickListener dialogClickListener = new FileSelectionOkListener(this);

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For each sign-in code, the flow continues only when the result is OK and data is
        // present; any other result is only logged with its code.
        if (requestCode == SIGN_IN_FOR_PREFERENCE_OPTION_DIALOG_BACKUP) {
            if (resultCode == RESULT_OK && data != null) {
                handleSignInResult(SIGN_IN_FOR_PREFERENCE_OPTION_DIALOG_BACKUP, data);
            } else {
                UtilGD.log("Google drive sign in for backup FAILED (" + resultCode + ")");
            }

        } else if (requestCode == SIGN_IN_FOR_PREFERENCE_OPTION_DIALOG_RESTORE) {
            if (resultCode == RESULT_OK && data != null) {
                handleSignInResult(SIGN_IN_FOR_PREFERENCE_OPTION_DIALOG_RESTORE, data);
            } else {
                UtilGD.log("Google drive sign in for restore FAILED (" + resultCode + ")");
            }

        } else if (requestCode == SIGN_IN_FOR_PREFERENCE_OPTION_DIALOG_DELETE) {
            if (resultCode == RESULT_OK && data != null) {
                handleSignInResult(SIGN_IN_FOR_PREFERENCE_OPTION_DIALOG_DELETE, data);
            } else {
                UtilGD.log("Google drive sign in for delete FAILED (" + resultCode + ")");
            }

        } else if (requestCode == REQUEST_CODE_OPEN_DOCUMENT_TREE_FOR_LOCAL_BACKUPS) {
            SharedPreferences userPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
            if (resultCode == RESULT_OK) {

				// Local backups go public, maybe there is something in the backups folder already?
                boolean newUserDirectoryOk = false;
                Uri uri = null;
                if (data != null)
                    uri = data.getData();
                // A null or empty tree URI counts as a failure and falls through to resetting the
                // directory type to app_directory.
                if ((uri != null) && !uri.toString().isEmpty()) {
                    // Persisting read and write permission keeps access to the chosen tree across
                    // restarts. The URI string is then saved under cfg_local_backups_uri.
                    getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    userPreferences.edit().putString(getString(R.string.cfg_local_backups_uri), uri.toString()).apply();
                    File sourceDir = new File(getAppDirectory(), "backup");
                    // Existing backups are moved from appDir/backup into the chosen tree, and the
                    // public location is kept only if that move succeeds.
                    newUserDirectoryOk = UserDataManager.moveAppDirToUserDir(this, sourceDir, null);
                }
                if (newUserDirectoryOk) {
                    CommonDlgs.message(this, R.string.app_name, R.string.local_backups_successfully_moved, 0, new BackupDirectoryDialogListener(this, 0)).show();
                } else {
                    // On failure the directory type goes back to app_directory, so the setting
                    // never points at a tree the backups did not reach.
                    userPreferences.edit().putString(getString(R.string.cfg_local_backups_directory_type), "app_directory").apply();
                    CommonDlgs.warning(this, R.string.app_name, R.string.failed_moving_local_backups_to_public_dir, 0, new BackupDirectoryDialogListener(this, 1)).show();
                }
            } else {
                // When the picker is cancelled or fails, the type goes back to app_directory and
                // the activity closes.
                userPreferences.edit().putString(getString(R.string.cfg_local_backups_directory_type), "app_directory").apply();
                finish();
            }
        }

        // super is called for every request code, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
    /*
            Google drive backup and restore
     */

    private static final String GOOGLE_DRIVE_TAG = "GOOGLE_BACKUP";

    public final void handleSignInResult(int requestCode, Intent data) {
        // read the sign-in result from the intent
        Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
        // The request code is passed to SignInSuccessListener so the Drive action that needed
        // sign-in can continue. A failure goes to ItemSelectListener with code 24.
        getAccountTask.addOnSuccessListener(new SignInSuccessListener(this, requestCode));
        getAccountTask.addOnFailureListener(new ItemSelectListener(this, 24));

    }

    public final void requestSignIn(Context context, int requestCode) {
        Log.d(GOOGLE_DRIVE_TAG, "Requesting sign-in");
        // Asks for the email address plus the drive.file and drive.appdata scopes. The sign-in
        // result comes back through onActivityResult under the same requestCode.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"), new Scope("https://www.googleapis.com/auth/drive.appdata"))
                .build();
        GoogleSignInClient client = GoogleSignIn.getClient(context, signInOptions);
        Intent intent = client.getSignInIntent();
        // The result is always delivered to this activity, whatever context was used to build the
        // client.
        startActivityForResult(intent, requestCode);
    }

    public int selectedIndex;
    public int fileCount;
    public int processedCount;

    /**
     * After a reset or a restore the vehicles and colour schemes held in memory are read again
     * from their files, so the old values are not written back over them, and the engines read
     * theirs (routing points, favourites, settings); not on the main thread, which restartEngines waits for.
     */
    public final void reloadUserData() {
        VehiclesProfile.getInstance().load(this);
        DataHolder holder = DataHolder.instance;
        if (holder != null) {
            holder.autoSave = false;
            holder.unload();
        }
        new Thread(new ActionRunner(11), "restart engines").start();
    }

    /** Drive upload progress: files in the upload, uploaded, failed; folders not created, backups made. */
    public int totalCount, succeededCount, failedCount, folderErrorCount, backupCount;

    /**
     * A single listener instance serves all eight preferences wired in onCreate. As a field
     * initializer, it is created with the activity, before onCreate runs.
     */
    public final Preference.OnPreferenceClickListener preferenceClickListener = new BackupPreferenceClickListener(this);

}
