/*
 * Checks, under Robolectric, the path from a pending notification entry to the system notification
 * and its list screen. Each test starts the app through FirstStart and notes how many entries are
 * already pending. It then adds entries, either with NotificationsTask.addMessage or by running a
 * worker through runWork, and calls refresh. The notification posted under NOTIFICATION_ID must
 * then carry the new count as its number. Its content intent is replayed into the list activity,
 * where rows are told apart by the views they hold, and confirming a message row and leaving the
 * screen must bring the count back down.
 */
package com.altevo.navigator.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.altevo.navigator.FirstStart;
import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator_pro_truck.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.map.MapUser;
import com.altevo.navigator.mapmanager.MapManagerActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** A message of a background check raises the system notification; its list screen shows it and confirming removes the message. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest
{
    /**
     * JUnit 4 makes a new test instance for each test method, so each test gets its own FirstStart
     * and stub server.
     */
    private final FirstStart start = new FirstStart();

    /**
     * Closes the started app first, then stops the stub server that FirstStart set up.
     */
    @After
    public void stop()
    {
        start.close();
        start.server.stop(0);
    }

    @Test
    public void messageNotificationIsListedAndConfirmed()
    {
        start.firstStart();
        NavigatorApplication app = NavigatorApplication.instance;
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Assertions are relative to the entries the first start already left pending. For
        // example, if two are pending, the notification must show 3 after one message is added.
        int before = NotificationsTask.loadPending(app).size();
        // what a background check (PromoOfferWorker) does with its message
        NotificationsTask.addMessage(app, "New speed cameras");
        // The notification is read only after refresh, and its number must reflect the pending
        // count that now includes the new message.
        NotificationsTask.refresh(app);
        // Robolectric's shadow of the manager keeps what was posted. getNotification by id gives
        // the notification under NOTIFICATION_ID, or null if nothing was posted, which the next
        // assertion rejects.
        Notification shown = shadowOf(manager).getNotification(NotificationsTask.NOTIFICATION_ID);
        assertNotNull(shown);
        assertEquals(before + 1, shown.number);

        // getSavedIntent takes the Intent held inside the PendingIntent, so building the activity
        // from it acts as the user's tap on the notification.
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class, tapped).setup().get();
        // Runs the work queued on the main looper so the list adapter has laid out its rows before
        // they are counted.
        FirstStart.idle();
        ListView list = screen.findViewById(R.id.notificationsListView);
        assertEquals(before + 1, list.getCount());
        // Only message rows hold a confirm checkbox, so the row index stays -1 unless a message
        // row is laid out. If there are several, the last one wins.
        int row = -1;
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.confirmMessageCheck) != null)
                row = i;
        // On failure, the message is the dump of the list's view tree, which shows what rows were
        // actually built.
        assertTrue(FirstStart.viewTree(list, ""), row >= 0);
        assertEquals("New speed cameras", ((TextView) list.getChildAt(row).findViewById(R.id.messageText)).getText().toString());
        ((CheckBox) list.getChildAt(row).findViewById(R.id.confirmMessageCheck)).performClick();
        // The confirmation is checked only after back is pressed and the looper idled. The screen
        // must be finishing and the pending list must be one entry shorter.
        screen.onBackPressed();
        FirstStart.idle();
        assertTrue(screen.isFinishing());
        assertEquals(before, NotificationsTask.loadPending(app).size());
        // Also proves that the removed entry is the confirmed message and not another entry of the
        // same count.
        for (NavigatorNotification n : NotificationsTask.loadPending(app))
            assertTrue(!n.getText(app).equals("New speed cameras"));
        // The notification is posted again, its number back at the count seen before the message.
        assertEquals(before, shadowOf(manager).getNotification(NotificationsTask.NOTIFICATION_ID).number);
    }

    @Test
    public void aMessageEndingInAColonIsListedAndConfirmed()
    {
        // The same path as the first test, with a message ending in a colon that must reach the
        // row text unchanged and still be removed on confirmation.
        start.firstStart();
        NavigatorApplication app = NavigatorApplication.instance;
        int before = NotificationsTask.loadPending(app).size();
        NotificationsTask.addMessage(app, "New speed cameras:");
        NotificationsTask.refresh(app);
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(NotificationsTask.NOTIFICATION_ID);
        assertEquals(before + 1, shown.number);

        NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        FirstStart.idle();
        ListView list = screen.findViewById(R.id.notificationsListView);
        // Every laid-out message row is checked for the text and has its checkbox clicked.
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.confirmMessageCheck) != null)
            {
                assertEquals("New speed cameras:", ((TextView) list.getChildAt(i).findViewById(R.id.messageText)).getText().toString());
                ((CheckBox) list.getChildAt(i).findViewById(R.id.confirmMessageCheck)).performClick();
            }
        screen.onBackPressed();
        FirstStart.idle();
        assertEquals(before, NotificationsTask.loadPending(app).size());
    }

    @Test
    public void dailyCheckRaisesUpgradeAndUpdateAndTheUpdateOpensTheMapManager() throws Exception
    {
        // Opening the map schedules the daily data check as unique work under
        // NewDataCheckWorkerRequest.TAG. Exactly one instance must be waiting in the ENQUEUED
        // state.
        MapActivity map = MapUser.openMap(start);
        NavigatorApplication app = NavigatorApplication.instance;
        List<WorkInfo> scheduled = WorkManager.getInstance(app).getWorkInfosForUniqueWork(NewDataCheckWorkerRequest.TAG).get();
        assertEquals(1, scheduled.size());
        assertEquals(WorkInfo.State.ENQUEUED, scheduled.get(0).getState());

        // the installed city map is older than the server's, and no newer data version is known yet
        File city = new File(app.getInstallation().dataDir, "demo_city_osm.mca");
        // The version string inside the installed map file is replaced by an earlier one, so the
        // check finds the installed city map out of date.
        String text = new String(Files.readAllBytes(city.toPath()), StandardCharsets.UTF_8);
        Files.write(city.toPath(), text.replace("version=20261201a", "version=20261101a").getBytes(StandardCharsets.UTF_8));
        // Removes the stored latest data version, so the worker has no known data version to
        // compare against yet.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove(app.getString(R.string.cfg_latest_tt_data_version)).commit();
        // Refreshes before counting, so the before count matches what the notification shows
        // before the worker runs.
        NotificationsTask.refresh(app);
        int before = NotificationsTask.loadPending(app).size();

        // The check worker adds two entries: one for an upgrade and one for a map update.
        runWork(app, NewDataCheckWorkerRequest.CheckWorker.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(NotificationsTask.NOTIFICATION_ID);
        assertEquals(before + 2, shown.number);

        // ListScreen is used instead of NotificationsActivity so the intent the update row hands
        // to startActivityIfNeeded can be read back.
        ListScreen screen = Robolectric.buildActivity(ListScreen.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        FirstStart.idle();
        ListView list = screen.findViewById(R.id.notificationsListView);
        TextView upgrade = null, update = null;
        for (int i = 0; i < list.getChildCount(); i++)
        {
            // Scans the laid-out rows for the upgrade and update text views. A later row holding
            // the same view replaces an earlier match.
            if (list.getChildAt(i).findViewById(R.id.upgradeText) != null)
                upgrade = list.getChildAt(i).findViewById(R.id.upgradeText);
            if (list.getChildAt(i).findViewById(R.id.updateText) != null)
                update = list.getChildAt(i).findViewById(R.id.updateText);
        }
        assertNotNull(FirstStart.viewTree(list, ""), upgrade);
        assertNotNull(FirstStart.viewTree(list, ""), update);
        // The update row text must be the notify_new_updates string, then ": ", and must name the
        // outdated map, Demo City. The failure message shows the actual text.
        assertTrue(update.getText().toString(), update.getText().toString().startsWith(app.getString(R.string.notify_new_updates) + ": ")
                && update.getText().toString().contains("Demo City"));

        update.performClick();
        // started is set by ListScreen.startActivityIfNeeded and must point at the map screen.
        Intent opened = screen.started;
        assertEquals(MapActivity.class.getName(), opened.getComponent().getClassName());
        // Drains the activities that the start recorded, so the next one read comes from handling
        // the update intent.
        while (shadowOf(map).getNextStartedActivity() != null)
            ; // the screens that the start opened
        // the map screen is running: Android hands it the intent
        map.onNewIntent(opened);
        // Polls up to 50 times. Each pass answers any open dialog and then looks for a newly
        // started activity, stopping at the first one found.
        MapUser.comeBack(start);
        Intent manager2 = null;
        for (int i = 0; i < 50 && manager2 == null; i++)
        {
            start.answerDialog();
            manager2 = shadowOf(map).getNextStartedActivity();
        }
        assertNotNull(manager2);
        assertEquals(MapManagerActivity.class.getName(), manager2.getComponent().getClassName());
        // The map manager must be opened in its download mode.
        assertEquals("DOWNLOAD", manager2.getStringExtra(app.getString(R.string.extra_mode)));
    }

    @Test
    public void promoOfferIsAMessageOnlyWhileTheSaleRuns() throws Exception
    {
        // With no promo end date set, running PromoOfferWorker adds nothing.
        start.firstStart();
        NavigatorApplication app = NavigatorApplication.instance;
        int before = NotificationsTask.loadPending(app).size();
        runWork(app, PromoOfferWorker.class); // the offer of the code ended in February 2025
        assertEquals(before, NotificationsTask.loadPending(app).size());

        // The static promo end date is set three days ahead, so the sale counts as running while
        // the worker runs.
        java.util.Calendar end = java.util.Calendar.getInstance();
        end.add(java.util.Calendar.DAY_OF_MONTH, 3);
        com.altevo.navigator.billing.Discounts.promoEndDate = end;
        try
        {
            runWork(app, PromoOfferWorker.class);
        }
        finally
        {
            // The finally block resets the static end date to null even if the worker throws, so
            // later tests in the same JVM see no sale.
            com.altevo.navigator.billing.Discounts.promoEndDate = null;
        }
        // The expected message is the promo_offer_message string formatted with the current
        // discount.
        String offer = app.getString(R.string.promo_offer_message, com.altevo.navigator.billing.Discounts.getDiscount());
        assertEquals(before + 1, NotificationsTask.loadPending(app).size());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(NotificationsTask.NOTIFICATION_ID);
        assertEquals(before + 1, shown.number);
        boolean listed = false;
        // Passes if any pending entry has exactly the offer text.
        for (NavigatorNotification n : NotificationsTask.loadPending(app))
            listed |= n.getText(app).equals(offer);
        assertTrue(listed);
    }

    /** The list screen; what it asks Android to bring up (startActivityIfNeeded, which Robolectric does not record) is kept. */
    public static class ListScreen extends NotificationsActivity
    {
        /**
         * Holds the intent from the last startActivityIfNeeded call, and stays null until one is
         * made.
         */
        Intent started;

        @Override
        public boolean startActivityIfNeeded(Intent intent, int requestCode)
        {
            started = intent;
            // Nothing is launched and false is returned, as Android does when the activity did not
            // need to be started.
            return false;
        }
    }

    /** Runs a background check as WorkManager does, on a worker thread while the app's main thread goes on. */
    private static void runWork(Context context, Class<?> worker) throws Exception
    {
        // Uses the WorkerFactory from WorkManager's own configuration, so the worker is built the
        // way the app's scheduled work would be.
        WorkerFactory factory = WorkManager.getInstance(context).getConfiguration().getWorkerFactory();
        // Parameters are built by hand with a fresh random id, no input data and no tags.
        // Runnable::run serves as the executor, which runs any task handed to it directly on the
        // calling thread.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                null, factory, null, null);
        // createWorkerWithDefaultFallback asks the configured factory first and otherwise builds
        // the class by name. The cast requires the class to be a synchronous androidx Worker.
        androidx.work.Worker work = (androidx.work.Worker) factory.createWorkerWithDefaultFallback(context, worker.getName(), params);
        // doWork runs on its own thread while this thread keeps idling the main looper. If doWork
        // ran here instead, any main-thread work it waits for would never be processed.
        Thread thread = new Thread(work::doWork);
        thread.start();
        // Waits at most 60 seconds. The assertion below fails if the worker is still running by
        // then.
        long end = System.currentTimeMillis() + 60_000;
        while (thread.isAlive() && System.currentTimeMillis() < end)
            FirstStart.idle();
        assertTrue(!thread.isAlive());
        // A last idle processes whatever the worker posted to the main thread just before it
        // finished.
        FirstStart.idle();
    }
}
