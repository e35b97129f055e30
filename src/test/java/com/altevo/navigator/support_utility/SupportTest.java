/*
 * Drives the support utility and two related settings screens under Robolectric. Each test does a
 * first start through its own FirstStart, clicks the real views, then checks the fields and files
 * the screens leave behind. The helpers openSupport, pick and next step SupportActivity through
 * its pages, and each ends with FirstStart.idle so work queued by a click has run before the
 * asserts. The favourites file written by saveHome is the user data whose deletion and
 * byte-for-byte restore are checked. The Drive test must run its steps in order: upload, then
 * restore, then delete, because restore and delete act on the backup the upload made.
 */
package com.altevo.navigator.support_utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.preference.PreferenceManager;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.myplaces.FavouritesManager;
import com.altevo.navigator.myplaces.SearchableDraggableItem;
import com.altevo.navigator.rate.RateActivity;
import com.altevo.navigator.rate.RateDlg;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/** The support utility (its own launcher entry): user data backed up, deleted and restored, settings reset, logs e-mailed; the Drive backup of the settings; map sheet rating. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest
{
    /**
     * JUnit builds a new test instance for every test method, so each test gets a fresh FirstStart
     * and its own server.
     */
    private final FirstStart start = new FirstStart();

    /**
     * Runs after every test, including failed ones, so a server left running cannot disturb the
     * next test.
     */
    @After
    public void stop()
    {
        start.close();
        start.server.stop(0);
    }

    private static SupportActivity openSupport()
    {
        // setup() takes the activity through create, start and resume; the idle that follows lets
        // work posted during those steps finish, so the views are filled before a test reads them.
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        FirstStart.idle();
        return support;
    }

    /** The user picks an entry of a spinner. */
    private static void pick(Spinner spinner, int position)
    {
        // setSelection only moves the spinner, so the selection listener is called directly below,
        // with the position also passed as the row id, and the activity reacts within this call.
        spinner.setSelection(position);
        AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
        listener.onItemSelected(spinner, null, position, position);
        FirstStart.idle();
    }

    private static void next(SupportActivity support)
    {
        // Pressing the next button moves the wizard one page forward; the idle runs whatever that
        // page starts before control returns to the test.
        support.findViewById(R.id.nextButton).performClick();
        FirstStart.idle();
    }

    /** Saves a favourite place "Home"; gives the favourites file. */
    private static File saveHome()
    {
        // The place goes into the application's single FavouritesManager, which is the data the
        // support screen later backs up, deletes and restores.
        FavouritesManager favourites = NavigatorApplication.instance.favourites;
        SearchableDraggableItem.FavouritePlace home = new SearchableDraggableItem.FavouritePlace(favourites.getRootGroup());
        home.name = "Home";
        // Later steps only compare the bytes of the saved file, so these coordinates only need to
        // be written and read back unchanged.
        home.latitude = 180315000;
        home.longitude = 51917040;
        favourites.getRootGroup().children.add(home);
        // The save must succeed; otherwise the file compared after the restore would not hold
        // Home.
        assertTrue(favourites.save());
        return favourites.getFile();
    }

    @Test
    public void userDataIsBackedUpAndDeletedThenRestoredAndTheSettingsReset() throws Exception
    {
        // The first start comes before saveHome, which reads NavigatorApplication.instance.
        start.firstStart();
        File file = saveHome();
        // The original bytes are kept so the restored file can be compared with them exactly.
        byte[] saved = Files.readAllBytes(file.toPath());

        // back up and delete, without the e-mail of the logs
        SupportActivity support = openSupport();
        ((CheckBox) support.findViewById(R.id.emailLogsCheckBox)).performClick();
        // Entries in this spinner follow the UserDataAction ordinals, so an enum's ordinal selects
        // its entry.
        pick(support.findViewById(R.id.userDataActionSpinner), SupportActivity.UserDataAction.BACKUP_AND_DELETE.ordinal());
        next(support);
        ListView files = support.findViewById(R.id.userDatalistView);
        // On failure, the message is a dump of the list's view tree, which shows what the page
        // held instead of files.
        assertTrue(FirstStart.viewTree(files, ""), files.getAdapter().getCount() > 0);
        // The second press runs the backup and then the deletion.
        next(support);
        assertEquals(SupportActivity.ActionResult.SUCCESS, support.backupResult);
        assertEquals(SupportActivity.ActionResult.SUCCESS, support.deleteResult);
        // The favourites file is gone only if the deletion ran after a successful backup.
        assertFalse(file.exists());
        assertNotNull(support.findViewById(R.id.resultsListView));
        // Finish closes the activity, so the restore below starts from a freshly opened support
        // screen.
        support.findViewById(R.id.finishButton).performClick();
        assertTrue(support.isFinishing());

        // restore the backup, and reset the settings
        support = openSupport();
        ((CheckBox) support.findViewById(R.id.emailLogsCheckBox)).performClick();
        // A new SupportActivity is used here, so the backup list it offers is read from storage
        // and not from the earlier screen.
        pick(support.findViewById(R.id.userDataActionSpinner), SupportActivity.UserDataAction.RESTORE.ordinal());
        Spinner backups = support.findViewById(R.id.backupsListSpinner);
        // Exactly one backup exists, the one made above, so entry 0 is that backup.
        assertEquals(1, backups.getAdapter().getCount());
        pick(backups, 0);
        ((CheckBox) support.findViewById(R.id.resetSettingsCheckBox)).performClick();
        // The first press leaves the choice page; the second runs the restore and the settings
        // reset.
        next(support);
        next(support);
        assertEquals(SupportActivity.ActionResult.SUCCESS, support.restoreResult);
        assertTrue(file.exists());
        // Both sides are decoded as UTF-8 strings so that a failure shows a readable text
        // difference.
        assertEquals(new String(saved, StandardCharsets.UTF_8), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(SupportActivity.ActionResult.SUCCESS, support.resetSettingsResult);
        // The reset must remove the app data directory key from the default preferences, not just
        // change its value.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(support).contains(support.getString(R.string.cfg_app_data_dir)));
    }

    @Test
    public void userDataStaysWhenItsBackupCannotBeMade() throws Exception
    {
        start.firstStart();
        File file = saveHome();

        // a file stands where the backup folder goes, so no backup can be made
        SupportActivity support = openSupport();
        // An empty file is written at the path of the backup folder, so no folder can be created
        // there and the backup step fails.
        Files.write(new File(support.getAppDataDir(), "backup").toPath(), new byte[0]);
        ((CheckBox) support.findViewById(R.id.emailLogsCheckBox)).performClick();
        pick(support.findViewById(R.id.userDataActionSpinner), SupportActivity.UserDataAction.BACKUP_AND_DELETE.ordinal());
        next(support);
        next(support);
        assertEquals(SupportActivity.ActionResult.FAILED, support.backupResult);
        // The favourites file still exists, which shows the deletion is skipped after a failed
        // backup.
        assertTrue(file.exists());
    }

    @Test
    public void logsAndAMessageAreEmailedAndNothingChosenIsRefused() throws Exception
    {
        start.firstStart();
        SupportActivity support = openSupport();
        String dataDir = support.getAppDataDir();
        File log = new File(dataDir, "log/navigator.log");
        // Files.write does not create parent folders, so the log folder is made before the log is
        // written.
        log.getParentFile().mkdirs();
        new File(dataDir, "temp").mkdirs();
        Files.write(log.toPath(), "started\n".getBytes(StandardCharsets.UTF_8));

        // nothing chosen: the user is told so and nothing is sent
        ((CheckBox) support.findViewById(R.id.emailLogsCheckBox)).performClick();
        // With the e-mail box turned off and no user data action picked, nothing is chosen, so
        // this press must show a dialog.
        next(support);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A null result means no activity was started, so no mail was sent.
        assertEquals(null, shadowOf(support).getNextStartedActivityForResult());
        // The dialog is dismissed so that it does not remain the latest dialog during the next
        // steps.
        ShadowDialog.getLatestDialog().dismiss();

        ((CheckBox) support.findViewById(R.id.emailLogsCheckBox)).performClick();
        ((CheckBox) support.findViewById(R.id.attachMailMessageCheckBox)).performClick();
        ((EditText) support.findViewById(R.id.mailMessageEditText)).setText("The map is blank ");
        // The e-mail box has been turned back on and a message has been typed, so this press
        // starts the mail.
        next(support);
        ShadowActivity.IntentForResult mail = shadowOf(support).getNextStartedActivityForResult();
        assertNotNull(mail);
        // 666 is the request code the activity passes when starting the mail, kept as it stands.
        assertEquals(666, mail.requestCode);
        // The started intent wraps the send intent in EXTRA_INTENT, in the way a chooser does, so
        // the actual mail is read from inside it.
        Intent send = mail.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The message was typed with a trailing space; the text that is sent is trimmed.
        assertEquals("The map is blank", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri logs = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        // The attached stream is an archive whose URI contains "logs_"; the URI is the failure
        // message.
        assertTrue(String.valueOf(logs), logs.toString().contains("logs_"));
    }

    @Test
    public void recentlyUpdatedMapSheetsAreOfferedForRating() throws Exception
    {
        start.firstStart();
        File maps = NavigatorApplication.instance.getInstallation().getMapsDirectory();
        // Today's date in yyyyMMdd form makes the fresh sheet's version current; the stale sheet
        // keeps an old version, and only the fresh one may be offered.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        Files.write(new File(maps, "fresh_osm.def").toPath(),
                ("sheet_id=fresh_osm\nsheet_caption=Demoland/Fresh\nversion=" + today + "a\n").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(maps, "stale_osm.def").toPath(),
                "sheet_id=stale_osm\nsheet_caption=Demoland/Stale\nversion=20200101a\n".getBytes(StandardCharsets.UTF_8));

        RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
        FirstStart.idle();
        ListView sheets = rate.getListView();
        ArrayList<String> ids = new ArrayList<>();
        // The adapter's items are untyped, so each is cast to RateAdapter.Item to read its sheet
        // id.
        for (Object item : rate.adapter.items)
            ids.add(((com.altevo.navigator.rate.RateAdapter.Item) item).sheetId);
        assertTrue(ids.toString(), ids.contains("fresh_osm"));
        assertFalse(ids.toString(), ids.contains("stale_osm"));
        int row = ids.indexOf("fresh_osm");
        // The row index doubles as the item id; the click must open a RateDlg for that sheet.
        sheets.performItemClick(null, row, row);
        FirstStart.idle();
        RateDlg dialog = (RateDlg) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("fresh_osm", dialog.sheetId);
        assertNotNull(dialog.ratingBar);
    }

    /** Clicks the row of the framework preference screen, as the user taps it. */
    private static void tap(com.altevo.navigator.preferences.ResetToDefaultActivity screen, String key)
    {
        // The framework preference screen puts the Preference objects themselves in its ListView
        // rows, so a row is found by its preference key and clicked with the adapter's own id; if
        // no row has the key, the helper throws.
        ListView list = screen.getListView();
        android.widget.ListAdapter adapter = list.getAdapter();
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

    /** Google's sign-in screen answers with the signed-in account. */
    private static void signIn(com.altevo.navigator.preferences.ResetToDefaultActivity screen)
    {
        // Tapping a Drive row must start the sign-in activity for a result; without it this assert
        // fails.
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull(signIn);
        Intent account = new Intent().putExtra("googleSignInAccount",
                com.google.android.gms.auth.api.signin.GoogleSignInAccount.createDefault());
        // receiveResult hands the reply to the screen's onActivityResult with the request code of
        // the intent it started, and the reply carries RESULT_OK and a default account under
        // "googleSignInAccount".
        shadowOf(screen).receiveResult(signIn.intent, android.app.Activity.RESULT_OK, account);
        FirstStart.idle();
    }

    private static androidx.appcompat.app.AlertDialog top()
    {
        // This throws ClassCastException if the latest dialog is not an appcompat AlertDialog.
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void driveBackupIsUploadedRestoredAndDeleted() throws Exception
    {
        start.firstStart();
        com.altevo.navigator.preferences.ResetToDefaultActivity screen =
                Robolectric.buildActivity(com.altevo.navigator.preferences.ResetToDefaultActivity.class).setup().get();
        FirstStart.idle();
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
        String key = screen.getString(R.string.cfg_nav_autozoom);
        // Autozoom is stored as false before the upload and set to true before the restore;
        // finding it false again proves the restore happened.
        prefs.edit().putBoolean(key, false).commit();
        tap(screen, com.altevo.navigator.preferences.ResetToDefaultActivity.KEY_DRIVE_BACKUP);
        signIn(screen);
        // the files offered are chosen: uploaded into a new backup folder on Drive
        top().getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The upload runs in the background; totalCount > 0 guards against passing before it has
        // counted any file.
        com.altevo.navigator.map.MapUser.waitFor("the upload", () -> screen.totalCount > 0 && screen.succeededCount == screen.totalCount);
        // The upload must create exactly one dated folder under the backup folder of the Drive
        // directory, holding only preferences.dmp.
        File[] backups = new File(start.drive, com.altevo.navigator.preferences.UserDataManager.BACKUP_DIR_NAME).listFiles();
        assertEquals(1, backups.length);
        assertEquals("[preferences.dmp]", java.util.Arrays.toString(backups[0].list()));

        // restore the settings of that backup after a change
        prefs.edit().putBoolean(key, true).commit();
        tap(screen, com.altevo.navigator.preferences.ResetToDefaultActivity.KEY_DRIVE_RESTORE);
        signIn(screen);
        // The list of backups is loaded in the background, so the test waits until a showing
        // AlertDialog has a list.
        com.altevo.navigator.map.MapUser.waitFor("the backups", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && top().getListView() != null);
        assertEquals(1, top().getListView().getCount());
        // Clicking the backup opens a second list, the files of that backup, whose rows follow
        // BACKUP_FILES.
        top().getListView().performItemClick(null, 0, 0);
        FirstStart.idle();
        int dump = java.util.Arrays.asList(com.altevo.navigator.preferences.ResetToDefaultActivity.BACKUP_FILES).indexOf("preferences.dmp");
        // Clicking the preferences.dmp row ticks it, so only the settings are restored when
        // positive is pressed.
        top().getListView().performItemClick(null, dump, dump);
        top().getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick();
        com.altevo.navigator.map.MapUser.waitFor("the restore", () -> !prefs.getBoolean(key, true));

        // delete: the backup chosen from the list is gone from Drive
        tap(screen, com.altevo.navigator.preferences.ResetToDefaultActivity.KEY_DRIVE_DELETE);
        // Each Drive action asks for sign-in again, even right after the restore.
        signIn(screen);
        com.altevo.navigator.map.MapUser.waitFor("the backups", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && top().getListView() != null);
        top().getListView().performItemClick(null, 0, 0);
        // backups[0] is the folder found after the upload; the deletion is done only once that
        // folder no longer exists.
        com.altevo.navigator.map.MapUser.waitFor("the deletion", () -> !backups[0].exists());
    }
}
