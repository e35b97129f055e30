/*
 * Checks the back-up-and-restore screen, ResetToDefaultActivity, which is opened from the Advanced
 * settings. The tests act as a user would: tap finds a framework preference row by its key and
 * clicks it, topDialog returns the newest AlertDialog, which must be showing, and FirstStart.idle
 * after each step lets the queued dialogs and file work finish. Most tests set the autozoom
 * preference to false, make a backup and check its preferences.dmp holds "key false". They then
 * set the preference to true and restore, expecting false again. Other tests cover a backup to
 * Drive through a stubbed sign-in, a reset to defaults, and moving backups between the app folder
 * and a folder picked through ACTION_OPEN_DOCUMENT_TREE. Rows of the file selection dialogs are
 * addressed by a file's index in BACKUP_FILES.
 */
package com.altevo.navigator.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.myplaces.FavouritesManager;
import com.altevo.navigator.myplaces.SearchableDraggableItem;
import com.altevo.navigator.vehiclesmanager.VehiclesProfile;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Advanced settings → back up and restore: a backup to the local folder, a restore from it, and its deletion. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest
{
    private final FirstStart start = new FirstStart();

    @After
    public void stop()
    {
        start.close();
        start.server.stop(0);
    }

    /** Clicks the row of a screen of framework preferences, as the user taps it. */
    private static void tap(ResetToDefaultActivity screen, String key)
    {
        // Walks the adapter rows and clicks the first framework Preference with the given key,
        // passing its position and id. A key with no row ends the test with an AssertionError
        // naming it.
        ListView list = screen.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) instanceof android.preference.Preference
                    && key.equals(((android.preference.Preference) adapter.getItem(i)).getKey()))
            {
                list.performItemClick(null, i, adapter.getItemId(i));
                FirstStart.idle();
                return;
            }
        throw new AssertionError("no row " + key);
    }

    private static AlertDialog topDialog()
    {
        // Fails unless the newest dialog is an AlertDialog that is still showing, so a dismissed
        // dialog is never mistaken for the current one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /** The only backup listed restores the boolean setting key after a change to it, then is deleted (from folder). */
    private static void restoreThenDelete(ResetToDefaultActivity screen, SharedPreferences prefs, String key, File folder)
    {
        // Needs exactly one backup in which the key is stored as false. The key is first set to
        // true so that the restore shows as a change.
        prefs.edit().putBoolean(key, true).commit();
        tap(screen, ResetToDefaultActivity.KEY_LOCAL_RESTORE);
        AlertDialog list = topDialog();
        // The restore first lists the backups, and then the files of the backup picked.
        assertEquals(1, list.getListView().getCount());
        list.getListView().performItemClick(null, 0, 0);
        FirstStart.idle();
        AlertDialog files = topDialog();
        // Clicks the preferences.dmp row, found by its index in BACKUP_FILES, and confirms.
        files.getListView().performItemClick(null, Arrays.asList(ResetToDefaultActivity.BACKUP_FILES).indexOf("preferences.dmp"), 0);
        files.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        assertFalse(prefs.getBoolean(key, true));

        // Deleting the only backup listed must remove its whole folder.
        tap(screen, ResetToDefaultActivity.KEY_LOCAL_DELETE_BACKUP_FILES);
        topDialog().getListView().performItemClick(null, 0, 0);
        FirstStart.idle();
        assertFalse(folder.exists());
    }

    @Test
    public void aLocalBackupIsRestoredAndThenDeleted() throws Exception
    {
        // Reaches the screen the way a user does, through the Advanced header and the
        // reset-to-default preference, which starts the screen for a result.
        SettingsActivity settings = SettingsTest.openSettings(start.firstStart());
        SettingsTest.header(settings, "Advanced").performClick();
        FirstStart.idle();
        PreferenceFragmentCompat advanced = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        advanced.findPreference(settings.getString(R.string.cfg_reset_to_default)).performClick();
        FirstStart.idle();
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(ResetToDefaultActivity.class.getName(), started.intent.getComponent().getClassName());
        ResetToDefaultActivity screen = Robolectric.buildActivity(ResetToDefaultActivity.class, started.intent).setup().get();
        FirstStart.idle();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
        String key = screen.getString(R.string.cfg_nav_autozoom);
        // The value to back up is set to false, against the true the reset test below finds as the
        // default.
        prefs.edit().putBoolean(key, false).commit();

        // back up every file offered
        tap(screen, ResetToDefaultActivity.KEY_LOCAL_BACKUP);
        // Confirms the backup with the files checked as the dialog offers them.
        topDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        // The backup folder in the app directory must hold exactly one subfolder, the one just
        // made.
        File[] backups = new File(ResetToDefaultActivity.getAppDirectory(), "backup").listFiles();
        assertEquals(1, backups.length);
        File dump = new File(backups[0], "preferences.dmp");
        assertTrue(Arrays.toString(backups[0].list()), dump.exists());
        // The dump stores each preference as its key, a space and its value, so "key false" proves
        // the value was saved.
        assertTrue(new String(Files.readAllBytes(dump.toPath()), StandardCharsets.UTF_8).contains(key + " false"));

        // restore the settings of that backup after a change, then delete it
        restoreThenDelete(screen, prefs, key, backups[0]);
    }

    @Test
    public void restoreWithoutBackupsSaysSo()
    {
        start.firstStart();
        // Built without the settings path. No backup exists yet, so the restore only shows a
        // dialog with the toast_no_backup_to_restore text.
        ResetToDefaultActivity screen = Robolectric.buildActivity(ResetToDefaultActivity.class).setup().get();
        FirstStart.idle();
        tap(screen, ResetToDefaultActivity.KEY_LOCAL_RESTORE);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(FirstStart.viewTree(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "")
                .contains(screen.getString(R.string.toast_no_backup_to_restore)));
    }

    /** The backup screen as Advanced → back up and restore opens it. */
    private ResetToDefaultActivity openBackupScreen()
    {
        // The same path as in the first test, shared by the later tests.
        SettingsActivity settings = SettingsTest.openSettings(start.firstStart());
        SettingsTest.header(settings, "Advanced").performClick();
        FirstStart.idle();
        PreferenceFragmentCompat advanced = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        advanced.findPreference(settings.getString(R.string.cfg_reset_to_default)).performClick();
        FirstStart.idle();
        ResetToDefaultActivity screen = Robolectric.buildActivity(ResetToDefaultActivity.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        FirstStart.idle();
        return screen;
    }

    /** The user signs in to Google when the screen asks (the sign-in screen answers with an account). */
    private static void signIn(ResetToDefaultActivity screen, int requestCode)
    {
        // The request code must match the action: 3 for the Drive backup and 4 for the Drive
        // restore. The sign-in result is RESULT_OK with a default account under the
        // googleSignInAccount extra.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(requestCode, asked.requestCode);
        android.content.Intent answer = new android.content.Intent()
                .putExtra("googleSignInAccount", com.google.android.gms.auth.api.signin.GoogleSignInAccount.createDefault());
        shadowOf(screen).receiveResult(asked.intent, android.app.Activity.RESULT_OK, answer);
        FirstStart.idle();
    }

    @Test
    public void aDriveBackupIsUploadedAndItsSettingsRestored() throws Exception
    {
        ResetToDefaultActivity screen = openBackupScreen();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
        String key = screen.getString(R.string.cfg_nav_autozoom);
        prefs.edit().putBoolean(key, false).commit();
        FavouritesManager favourites = NavigatorApplication.instance.favourites;
        // Two places are written to the favourites file and loaded, so the restore can later be
        // told apart from the one-place list it replaces.
        Files.write(favourites.getFile().toPath(), ("<favourites><place name=\"Harbour office\" lat=\"180315000\" lon=\"51917040\" ele=\"0\"/>"
                + "<place name=\"Warehouse 7\" lat=\"180316000\" lon=\"51918040\" ele=\"0\"/></favourites>").getBytes(StandardCharsets.UTF_8));
        favourites.load();

        tap(screen, ResetToDefaultActivity.KEY_DRIVE_BACKUP);
        signIn(screen, 3);
        AlertDialog selection = topDialog(); // a row unchecked earlier in the process stays so: the user checks it
        selection.getListView().setItemChecked(Arrays.asList(ResetToDefaultActivity.BACKUP_FILES).indexOf("favourites.xml"), true);
        selection.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The upload ends once the succeeded and failed counts add up to the total. The total must
        // also be above zero, or the state before the upload starts, where 0 + 0 == 0, would pass
        // at once.
        com.altevo.navigator.map.MapUser.waitFor("the upload", () -> screen.totalCount > 0 && screen.succeededCount + screen.failedCount == screen.totalCount);
        assertEquals(0, screen.failedCount);
        // start.drive is a local folder that the stubbed Drive writes into.
        File[] uploaded = new File(start.drive, UserDataManager.BACKUP_DIR_NAME).listFiles(); // the app's folder of backups on Drive
        assertEquals(1, uploaded.length);
        File dump = new File(uploaded[0], "preferences.dmp");
        assertTrue(Arrays.toString(uploaded[0].list()), dump.exists());
        assertTrue(new String(Files.readAllBytes(dump.toPath()), StandardCharsets.UTF_8).contains(key + " false"));

        // After the upload, both the preference and the favourites are changed, leaving one place,
        // so the restore must bring back both.
        prefs.edit().putBoolean(key, true).commit();
        Files.write(favourites.getFile().toPath(), "<favourites><place name=\"Home\" lat=\"180315000\" lon=\"51917040\" ele=\"0\"/></favourites>".getBytes(StandardCharsets.UTF_8));
        favourites.load();
        tap(screen, ResetToDefaultActivity.KEY_DRIVE_RESTORE);
        signIn(screen, 4);
        // The list of Drive backups arrives asynchronously, so the main looper is idled for up to
        // 10 seconds until a showing AlertDialog with a list appears.
        long end = System.currentTimeMillis() + 10_000;
        while (!(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null) && System.currentTimeMillis() < end)
            FirstStart.idle();
        AlertDialog backups = topDialog();
        assertEquals(1, backups.getListView().getCount());
        backups.getListView().performItemClick(null, 0, 0);
        FirstStart.idle();
        AlertDialog files = topDialog();
        files.getListView().performItemClick(null, Arrays.asList(ResetToDefaultActivity.BACKUP_FILES).indexOf("preferences.dmp"), 0);
        // Clicks both the preferences.dmp and the favourites.xml rows of the file list before
        // confirming.
        files.getListView().performItemClick(null, Arrays.asList(ResetToDefaultActivity.BACKUP_FILES).indexOf("favourites.xml"), 0);
        files.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String restored = screen.getString(R.string.toast_drive_backup_restored);
        // Waits for a showing dialog whose view tree contains the toast_drive_backup_restored
        // text.
        com.altevo.navigator.map.MapUser.waitFor("the restore", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && FirstStart.viewTree(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "").contains(restored));
        assertFalse(prefs.getBoolean(key, true));

        // the message's OK: the places that the app holds are the restored ones
        topDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls until the favourites hold exactly the two uploaded places in their uploaded order.
        com.altevo.navigator.map.MapUser.waitFor("the favourites read again", () -> {
            java.util.List<SearchableDraggableItem> places = NavigatorApplication.instance.favourites.getItems();
            return places.size() == 2 && "Harbour office".equals(places.get(0).name) && "Warehouse 7".equals(places.get(1).name);
        });
    }

    @Test
    public void resetToDefaultDeletesTheUserFilesAndBringsBackTheDefaults() throws Exception
    {
        ResetToDefaultActivity screen = openBackupScreen();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
        String key = screen.getString(R.string.cfg_nav_autozoom);
        prefs.edit().putBoolean(key, false).commit();
        // Changes three things a reset must undo: the preference, the vehicle name and the
        // favourites file. vehicle_profiles.xml must exist before the reset.
        VehiclesProfile.getInstance().renameVehicle("Truck", "Lorry");
        FavouritesManager favourites = NavigatorApplication.instance.favourites;
        Files.write(favourites.getFile().toPath(), "<favourites><place name=\"Home\" lat=\"180315000\" lon=\"51917040\" ele=\"241.5\"/></favourites>".getBytes(StandardCharsets.UTF_8));
        favourites.load();
        File vehicles = new File(ResetToDefaultActivity.getAppDirectory(), "vehicle_profiles.xml");
        assertTrue(vehicles.exists());

        tap(screen, ResetToDefaultActivity.KEY_LOCAL_RESET);
        AlertDialog selection = topDialog();
        // Rows are built one by one from the adapter, as scrolling would build them, before their
        // checked state is read.
        for (int i = 0; i < selection.getListView().getCount(); i++) // the user scrolls through the list
            selection.getListView().getAdapter().getView(i, null, selection.getListView());
        // vehicle_profiles.xml is checked for the reset without any action by the user, while
        // favourites.xml is checked by the user.
        assertTrue(selection.getListView().isItemChecked(Arrays.asList(ResetToDefaultActivity.BACKUP_FILES).indexOf("vehicle_profiles.xml")));
        selection.getListView().setItemChecked(Arrays.asList(ResetToDefaultActivity.BACKUP_FILES).indexOf("favourites.xml"), true);
        selection.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        // The reset deletes the checked files, puts the preference back to its default of true,
        // and removes the backup folder.
        assertFalse(vehicles.exists());
        assertTrue(prefs.getBoolean(key, false));
        assertFalse(new File(ResetToDefaultActivity.getAppDirectory(), "backup").exists());

        // the message's OK: the vehicles in memory are read again, the engines restart without the favourites
        AlertDialog message = topDialog();
        // The message must contain the toast_local_backup_deleted text. Its OK reloads the
        // vehicles, so Truck is back and Lorry gone, and the favourites are empty once read again.
        assertTrue(FirstStart.viewTree(message.getWindow().getDecorView(), "").contains(screen.getString(R.string.toast_local_backup_deleted)));
        message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        assertTrue(VehiclesProfile.getInstance().hasVehicle("Truck"));
        assertFalse(VehiclesProfile.getInstance().hasVehicle("Lorry"));
        com.altevo.navigator.map.MapUser.waitFor("the favourites read again", () -> favourites.getItems().isEmpty());
    }

    @Test
    public void aCancelledFolderPickKeepsTheBackupsInTheAppFolder()
    {
        ResetToDefaultActivity screen = openBackupScreen();
        String key = screen.getString(R.string.cfg_local_backups_directory_type);
        // The change listener must accept user_directory before the value is set, and setting it
        // opens the system folder picker.
        android.preference.ListPreference place = (android.preference.ListPreference) screen.findPreference(key);
        assertTrue(place.getOnPreferenceChangeListener().onPreferenceChange(place, "user_directory"));
        place.setValue("user_directory");
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(android.content.Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // The picker is cancelled with no data. The setting must fall back to app_directory and
        // the screen must close.
        shadowOf(screen).receiveResult(picker.intent, android.app.Activity.RESULT_CANCELED, null);
        FirstStart.idle();
        assertEquals("app_directory", PreferenceManager.getDefaultSharedPreferences(screen).getString(key, null));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backupsGoToTheFolderTheUserChoosesAndAreRestoredFromIt() throws Exception
    {
        ResetToDefaultActivity screen = openBackupScreen();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
        String key = screen.getString(R.string.cfg_nav_autozoom);
        prefs.edit().putBoolean(key, false).commit();

        // Backups folder -> "A folder I choose": the system picker answers with the folder
        tap(screen, screen.getString(R.string.cfg_local_backups_directory_type));
        // Row 1 of the folder choices is the folder the user picks, and row 0 is the app folder.
        ListView choices = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, 1, 1);
        FirstStart.idle();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(android.content.Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        File chosen = new File(screen.getCacheDir(), "chosen");
        // ChosenFolder.pick gives the Uri returned as the picker's answer for the local folder
        // named chosen.
        shadowOf(screen).receiveResult(picker.intent, android.app.Activity.RESULT_OK, new android.content.Intent().setData(ChosenFolder.pick(chosen)));
        FirstStart.idle();
        // The move to the chosen folder is reported with the local_backups_successfully_moved text
        // and is closed with OK.
        assertTrue(FirstStart.viewTree(topDialog().getWindow().getDecorView(), "").contains(screen.getString(R.string.local_backups_successfully_moved)));
        topDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();

        // a backup lands in the chosen folder, none stays in the app's
        tap(screen, ResetToDefaultActivity.KEY_LOCAL_BACKUP);
        topDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        // The new backup is in the BACKUP_DIR_NAME folder inside the chosen folder, and the app's
        // backup folder is left empty.
        File[] backups = new File(chosen, UserDataManager.BACKUP_DIR_NAME).listFiles();
        assertEquals(1, backups.length);
        File dump = new File(backups[0], "preferences.dmp");
        assertTrue(Arrays.toString(backups[0].list()), dump.exists());
        assertTrue(new String(Files.readAllBytes(dump.toPath()), StandardCharsets.UTF_8).contains(key + " false"));
        assertEquals(0, new File(ResetToDefaultActivity.getAppDirectory(), "backup").list().length);

        // restored from there, then deleted there
        restoreThenDelete(screen, prefs, key, backups[0]);

        // back to the app folder: a new backup of the chosen folder moves along
        tap(screen, ResetToDefaultActivity.KEY_LOCAL_BACKUP);
        topDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        // Notes the name of the new backup's folder, so its arrival in the app folder can be
        // checked after the move back.
        String stamp = new File(chosen, UserDataManager.BACKUP_DIR_NAME).list()[0];
        tap(screen, screen.getString(R.string.cfg_local_backups_directory_type));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        FirstStart.idle();
        // Choosing the app folder again empties the chosen folder's backup list and moves the
        // backup under the same name.
        assertEquals(0, new File(chosen, UserDataManager.BACKUP_DIR_NAME).list().length);
        assertTrue(new File(ResetToDefaultActivity.getAppDirectory(), "backup/" + stamp + "/preferences.dmp").exists());
    }

    @Test
    public void aFileLeftOutOfABackupIsStillCheckedForTheReset()
    {
        ResetToDefaultActivity screen = openBackupScreen();
        // teleatlas.map does not exist in the app directory here, so a backup has nothing to save
        // for it.
        int missing = Arrays.asList(ResetToDefaultActivity.BACKUP_FILES).indexOf("teleatlas.map");
        assertFalse(new File(ResetToDefaultActivity.getAppDirectory(), "teleatlas.map").exists());
        // the backup leaves out the file there is not; the user closes it
        tap(screen, ResetToDefaultActivity.KEY_LOCAL_BACKUP);
        // Builds that row first so its checked state reflects what the dialog set. The backup
        // leaves it unchecked, and the dialog is closed with its negative button.
        topDialog().getListView().getAdapter().getView(missing, null, topDialog().getListView());
        assertFalse(topDialog().getListView().isItemChecked(missing));
        topDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        FirstStart.idle();

        tap(screen, ResetToDefaultActivity.KEY_LOCAL_RESET);
        // In the reset dialog, the same row must be checked even though the backup left it out.
        topDialog().getListView().getAdapter().getView(missing, null, topDialog().getListView());
        assertTrue(topDialog().getListView().isItemChecked(missing));
    }

    @Test
    public void aFileOfTheUsersOwnInTheChosenFolderStaysWhenTheBackupsMoveBack() throws Exception
    {
        ResetToDefaultActivity screen = openBackupScreen();
        String key = screen.getString(R.string.cfg_local_backups_directory_type);
        // Moves the backups to a picked folder and makes one backup there, as in the test above.
        tap(screen, key);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        FirstStart.idle();
        File chosen = new File(screen.getCacheDir(), "chosen");
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(ChosenFolder.pick(chosen)));
        FirstStart.idle();
        topDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        tap(screen, ResetToDefaultActivity.KEY_LOCAL_BACKUP);
        topDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FirstStart.idle();
        File backup = new File(chosen, UserDataManager.BACKUP_DIR_NAME).listFiles()[0];
        File notes = new File(backup, "notes.txt");
        // A file of the user's own is written into the backup's folder in the chosen folder.
        Files.write(notes.toPath(), "Route notes".getBytes(StandardCharsets.UTF_8));

        // back to the app folder: the backup moves along, the user's own file stays
        tap(screen, key);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // After the move back, the app folder holds the backup's preferences.dmp under the same
        // folder name, while notes.txt is still in the chosen folder.
        FirstStart.idle();
        assertTrue(new File(ResetToDefaultActivity.getAppDirectory(), "backup/" + backup.getName() + "/preferences.dmp").exists());
        assertTrue(notes.exists());
    }
}
