/*
 * Schedules and runs the daily check for new map data. build() makes a request that runs
 * CheckWorker once a day, only while a network is connected. doWork first looks for updates, but
 * only when the application instance exists and has internet. It then always calls
 * NotificationsTask.refresh, so the system notification follows whatever pending state is stored.
 * checkUpdates blocks the worker thread on a latch until the DCF listener answers. It then writes
 * the pending update list for the current data set.
 */
package com.altevo.navigator.notifications;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.billing.TtData;
import com.altevo.navigator.mapmanager.DcfReader;
import com.altevo.navigator.mapmanager.DownloaderDcf;
import com.altevo.navigator.mapmanager.MapManagerActivity;
import com.altevo.navigator.mapmanager.region.RegionAction;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import java.util.concurrent.TimeUnit;

/**
 * The daily background check for new data (tag "repeated-check-for-new-data"): it asks the data
 * server for the latest data version and for the region list of the data set in use; installed
 * regions with a newer version on the server become a pending update notification. Then the
 * pending notifications are refreshed.
 */
public class NewDataCheckWorkerRequest
{
    /**
     * Added to the request, so the scheduled work can be found by this tag.
     */
    public static final String TAG = "repeated-check-for-new-data";

    public final Context context;

    public NewDataCheckWorkerRequest(Context context)
    {
        this.context = context;
    }

    public PeriodicWorkRequest build()
    {
        // The constraint makes WorkManager hold the run until the device is connected.
        return new PeriodicWorkRequest.Builder(CheckWorker.class, 1, TimeUnit.DAYS)
                .addTag(TAG)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
    }

    public static class CheckWorker extends Worker
    {
        public CheckWorker(@NonNull Context context, @NonNull WorkerParameters params)
        {
            super(context, params);
        }

        @NonNull
        @Override
        public Result doWork()
        {
            Context context = getApplicationContext();
            NotificationsTask.openLog(context);
            NavigatorApplication app = NavigatorApplication.instance;
            // Without the application instance or without internet, only the refresh below runs.
            if (app != null && app.hasInternet())
            {
                TtData.fetchLatestTtDataVersion(context);
                checkUpdates(app);
            }
            NotificationsTask.refresh(context);
            // Success is returned even when checkUpdates gave up early, so no retry is scheduled
            // before the next daily run.
            return Result.success();
        }

        /** Saves the installed regions that have a newer version on the server as the pending update. */
        private void checkUpdates(NavigatorApplication app)
        {
            if (app.dataSet == null || app.getInstallation().dataDir == null)
                return;
            // A one-element array lets the anonymous listener hand a value back, since captured
            // locals must be effectively final.
            final String[] location = {null};
            // The count of one is released by whichever callback fires first.
            final CountDownLatch done = new CountDownLatch(1);
            DownloaderDcf dcf = new DownloaderDcf(new DownloaderDcf.DcfListener()
            {
                @Override
                public void onLocationsLoaded(ArrayList items, ArrayList errors)
                {
                    // No value is stored here, so location[0] stays null and checkUpdates returns
                    // right after the wait.
                    done.countDown();
                }

                @Override
                public void onError(String message)
                {
                    location[0] = message;
                    done.countDown();
                }
            });
            boolean osm = app.isOsmDataSet();
            dcf.readDcf(app, MapManagerActivity.loadActivationCode(app, false), NavigatorApplication.getAppVersion(app),
                    osm ? "osm" : "ta", DcfReader.DataVersionType.Purchased, false);
            try
            {
                // The method stops without saving when the wait takes more than 60 seconds or the
                // message is null or empty.
                if (!done.await(60, TimeUnit.SECONDS) || location[0] == null || location[0].isEmpty())
                    return;
            }
            catch (InterruptedException e)
            {
                return;
            }
            ArrayList<RegionAction> regions = DcfReader.read(app.getInstallation().appDir.getAbsolutePath(), location[0], null, osm, !osm,
                    false, app.getInstallation().dataDir.getAbsolutePath(), app.getCurrentLanguage(), "", "", true, true, app.getContentResolver());
            // A null region list leaves the stored pending updates unchanged.
            if (regions == null)
                return;
            ArrayList<RegionAction> updates = new ArrayList<>();
            for (RegionAction region : regions)
                if (region.storedVersion >= 0 && region.serverVersion > region.storedVersion)
                    updates.add(region);
            ArrayList<NavigatorNotification> pending = UpdateNotification.loadPending(app);
            // Walking backwards keeps the indexes of the items not yet visited valid while items
            // are removed.
            for (int i = pending.size() - 1; i >= 0; i--)
                if (((UpdateNotification) pending.get(i)).source.equals(app.dataSet))
                    pending.remove(i);
            // With no updates, the old entry for this data set is only dropped and nothing
            // replaces it.
            if (!updates.isEmpty())
                pending.add(new UpdateNotification(app.dataSet, updates));
            UpdateNotification.savePending(app, pending);
        }
    }
}
