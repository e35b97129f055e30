/*
 * Runs a background loop that first sets up the traffic-server connection and then repeatedly
 * performs pending rectangle deletes, loads and updates through ServerCommunication. Setup only
 * happens once a traffic continent is purchased or the product key differs from one fixed value,
 * and the app has internet. Before every pass after the first, waitUntilShouldRun blocks until the
 * status is RUNNING and updates are unlocked. It polls every 500 ms when paused or locked and
 * every 15 s otherwise. Listeners in a static list shared by all instances are told when a pass
 * starts and whether it brought new locations when it ends. die() ends the loop and interrupts the
 * thread.
 */
package com.altevo.navigator.otis;

import android.app.Activity;

import com.altevo.navigator.NavigatorApplication;
import com.altevo.navigator.billing.purchases.PurchasedItem;
import com.altevo.navigator.map.Map;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.navigation.NavigationStatus;

import java.util.ArrayList;
import java.util.List;

class LoaderThread extends Thread {

    /**
     * Both callbacks run on this loader thread while it holds the LoaderThread.class monitor,
     * which is the same lock that addListener and removeListener take.
     */
    interface OtisListener {
        void onOtisStartLoading();
        void onOtisFinishLoading(boolean hasNewLocations);
    }

    public enum Status { RUNNING, PAUSED, SLEEPING}

    private final String mAppId;
    private final List<PurchasedItem> mProPurchases;
    private final ServerCommunication mServerComm;
    private boolean mServerConnectionInitialized = false;
    private boolean mShouldDie = false;
    private Status mStatus = Status.RUNNING;
    private final Object mStatusLock = new Object();
    /**
     * Static, so every LoaderThread instance notifies the same listeners; add, remove and
     * iteration all lock LoaderThread.class, so the list cannot change during a notification pass.
     */
    private static final ArrayList<OtisListener> mListener = new ArrayList<>();
    private boolean mLocked = false;

    LoaderThread(String appId, List<PurchasedItem> proPurchases, ServerCommunication serverComm) {
        setName("MF Otis loader thread");
        mAppId = appId;
        mProPurchases = proPurchases;
        mServerComm = serverComm;
    }

    public void setStatus(Status status) {
        synchronized (mStatusLock) {
            mStatus = status;
        }
    }

    public Status status() {
        synchronized (mStatusLock) {
            return mStatus;
        }
    }

    void lockUpdates() {
        mLocked = true;
    }

    void unlockUpdates() {
        mLocked = false;
    }

    /**
     * Returns true only when die() has been called, and false once the status is RUNNING and
     * updates are unlocked. For example, SLEEPING and unlocked waits 15000 ms between checks,
     * while PAUSED or locked waits 500 ms so that resuming is noticed quickly.
     */
    private boolean waitUntilShouldRun() {
        while (!mShouldDie) {
            Status currentStatus = status();
            if (currentStatus == Status.RUNNING && !mLocked) {
                return mShouldDie;
            }
            
            long interval = currentStatus == Status.PAUSED || mLocked ? 500L : 15000L;
            Otis.sleep(interval);
        }

        return mShouldDie;
    }

    synchronized static void addListener(OtisListener listener){
        mListener.add(listener);
    }

    synchronized static void removeListener(OtisListener listener){
        mListener.remove(listener);
    }

    void reinitilizeServerConnection() {
        mServerConnectionInitialized = false;
    }

    /**
     * The interrupt also ends ServerCommunication's 15-second retry sleep, whose loop breaks on
     * InterruptedException.
     */
    public void die() {
        mShouldDie = true;
        this.interrupt();
    }

    /**
     * Clearing the initialized flag makes the next pass send a new reset request that includes the
     * new purchase; setting RUNNING wakes a paused or sleeping loop.
     */
    void newTrafficPurchase() {
        mServerConnectionInitialized = false;
        setStatus(LoaderThread.Status.RUNNING);
        Otis otis = Otis.getInstance();
        if (otis != null) {
            otis.onNewPurchase();
        }
    }

    @Override
    public void run() {
        // False on the first pass, so the first setup and load skip the status wait; once setup
        // has been attempted it becomes true and stays true.
        boolean sleepNeeded = false;

        while (!mShouldDie) {

            if (sleepNeeded) {
                if (waitUntilShouldRun()) {
                    return;
                }
                // Updates may be locked again after waitUntilShouldRun returned, so the loop goes
                // back and waits instead of working.
                if (mLocked) { // if locked, don't do anything or sleep
                    continue;
                }
            }

            // check if server connection to traffic server has been initialized

            if (!mServerConnectionInitialized) {
                // Without a purchased continent and with that one product key, nothing is sent;
                // the check repeats every 10 minutes.
                boolean shouldActiveTraffic = TrafficContinents.getInstance().anyTrafficPurchased()
                        || !Otis.getProductKey().equals("RUFKPFQWDG");

                if (!shouldActiveTraffic) {
                    Otis.sleep(10 * 60 * 1000); // 10 minutes
                    continue;
                }

                // The map activity supplies both the Context for the handshake and the
                // connectivity check; if it is missing or offline, retry after a minute.
                Activity activity = MapActivity.getInstance();
                if (activity != null && activity.getApplication() != null) {
                    NavigatorApplication navApp = (NavigatorApplication) activity.getApplication();
                    if (!navApp.isInternetConnected()) {
                        Otis.sleep(1 * 60 * 1000); // 1 minute
                        continue;
                    }
                } else {
                    Otis.sleep(1 * 60 * 1000); // 1 minute
                    continue;
                }

                // only if some traffic is purchased then activate traffic on server
                mServerConnectionInitialized = mServerComm.initializeServerConnection(activity, mAppId, mProPurchases);
                // initializeServerConnection retries by itself until it gets a 200 or 403 reply or
                // is stopped, so false here means no licence, a 403, or a stopped loop; the
                // back-off is longer while the licence is being checked or is missing.
                if (!mServerConnectionInitialized) {
                    Otis.OTIS_STATUS otisStatus = Otis.getInstance().getStatus();
                    if (otisStatus == Otis.OTIS_STATUS.CHECKING_LICENSE ||
                            otisStatus == Otis.OTIS_STATUS.NOT_LICENSED) {
                        Otis.sleep(1 * 60 * 1000);  // 1 minute
                    } else {
                        Otis.sleep(10 * 1000);  // 10 seconds
                    }
                    // sleep on the next cycle if needed
                    sleepNeeded = true;
                    continue;
                }
                sleepNeeded = true;
            }

            // load/update if needed
  
            if (Otis.getInstance().updateAction(Otis.Action.NONE)[0].isEmpty()) {
                Otis.sleep(5 * 1000);
                continue;
            }

            boolean hadNewLocations = false;

            try {
                synchronized (LoaderThread.class) {
                    for (OtisListener listener : mListener) {
                        listener.onOtisStartLoading();
                    }
                }
                // deletes
                String[] deleteRequest = Otis.getInstance().updateAction(Otis.Action.DELETE);
                String deleteActionId= deleteRequest[0];
                if (!deleteActionId.isEmpty()) {
                    try {
                        String serverResponse = mServerComm.newRequest("delete", String.format("ia=%s", deleteActionId), true, false, false);
                        if (serverResponse != null) {
                            // Only a 200 reply is applied; other codes and exceptions leave this
                            // step without effect and the pass continues with loads.
                            if (ServerCommunication.getErrorCode(serverResponse) == 200) {
                                hadNewLocations |= Otis.deleteRectLocations(serverResponse);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // needed & update
                String[] needLoadRequest = Otis.getInstance().updateAction(Otis.Action.NEED_LOAD);
                String needActionId = needLoadRequest[0];
                if (!needActionId.isEmpty()) {
                    LoadResult loadResult = LoadResult.SERVER_ERROR;
                    try {
                        String serverResponse = mServerComm.newRequest("create", String.format("rects=%s&ia=%s&it=speed", needLoadRequest[1], needActionId), true, false, false);
                        int errorCode = ServerCommunication.getErrorCode(serverResponse);

                        // SERVER_TIMEOUT is grouped with the successful results below, so all rect
                        // actions are reset to NONE after a timeout too; SERVER_ERROR, which is
                        // also kept when an exception is thrown, skips that reset and waits 5 s
                        // instead.
                        if (errorCode == 200 && serverResponse == null) {
                            loadResult = LoadResult.NO_LOCATIONS;
                        } else if (errorCode == 408) {
                            loadResult = LoadResult.SERVER_TIMEOUT;
                        } else if (errorCode != 200) { // error
                            loadResult = LoadResult.SERVER_ERROR;
                        } else {
                            boolean locationsLoaded = Otis.loadNewRectLocations(serverResponse);
                            loadResult = locationsLoaded ? LoadResult.HAS_LOCATIONS : LoadResult.NO_LOCATIONS;

                            // Repeats loadNewRectLocations with an empty string while it returns
                            // true; between calls it honours pause and lock through
                            // waitUntilShouldRun and yields to map drawing, and it stops at once
                            // after die().
                            while (Otis.loadNewRectLocations("") && !waitUntilShouldRun()) {
                                sleepIfNeeded();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (loadResult == LoadResult.HAS_LOCATIONS || loadResult == LoadResult.NO_LOCATIONS || loadResult == LoadResult.SERVER_TIMEOUT) {
                        Otis.getInstance().setAllRectsAction(Otis.Action.NONE, true);
                        hadNewLocations |= loadResult == LoadResult.HAS_LOCATIONS;
                    }

                    // might be that it couldn't connect so sleep a bit
                    if (loadResult == LoadResult.SERVER_ERROR) {
                        Otis.sleep(5 * 1000);
                    }
                }
                String[] updateRequest = Otis.getInstance().updateAction(Otis.Action.NEED_UPDATE);
                String updateActionid = updateRequest[0];
                if (!updateActionid.isEmpty()) {
                    // The update request carries no variables, so its URL has an empty query.
                    String serverResponse = mServerComm.newRequest("update", null, true, false, false);
                    int errorCode = ServerCommunication.getErrorCode(serverResponse);

                    // On a failed update nothing is changed in this method.
                    if (serverResponse == null || errorCode != 200) {
                        // nothing happens in such case
                    } else {
                        hadNewLocations |= Otis.updateRectLocations(serverResponse);
                        while (Otis.updateRectLocations("") && !waitUntilShouldRun()) {
                            sleepIfNeeded();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // After die(), the finish callbacks are skipped, so a start notification in that pass
            // has no matching finish.
            if (!mShouldDie)
                synchronized (LoaderThread.class) {
                    for (OtisListener listener : mListener) {
                        listener.onOtisFinishLoading(hadNewLocations);
                    }
                }
        }
    }

    /**
     * When not navigating, this always sleeps at least 200 ms and keeps sleeping while draw
     * acceleration is in use; while navigating, it sleeps 100 ms once, and only if acceleration is
     * in use. The map instance is read once, so a map created during the wait is not seen.
     */
    private void sleepIfNeeded() {
        // wait if map is changing things that should not influence us, then continue work
        Map map = Map.getInstance();
        if (!NavigationStatus.navigating(false)) {
            boolean sleepNeeded = true;
            // check map only if not actively navigating
            while ((map != null && map.isDrawAccelerationUsed()) || sleepNeeded) {
                sleepNeeded = false;
                Otis.sleep(200); // sleep a bit
            }
        } else {
            if (map != null && map.isDrawAccelerationUsed()) {
                Otis.sleep(100); // sleep a bit
            }
        }
    }
    
    private enum LoadResult { HAS_LOCATIONS, NO_LOCATIONS, SERVER_TIMEOUT, SERVER_ERROR }
}
