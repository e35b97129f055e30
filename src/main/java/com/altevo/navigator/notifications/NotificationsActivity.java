/*
 * Dialog activity that lists the pending notifications passed in the "NOTIFICATIONS_LIST" extra,
 * and closes at once if there are none. Between onStart and onStop, a receiver for
 * "UPDATE_NOTIFICATIONS_LIST" rebuilds the list from NotificationsTask.pendingList under
 * NotificationsTask.lock. It keeps only unconfirmed entries and finishes the activity when none
 * are left. On back, each checked row is matched by id against the notifications field, confirmed
 * through savePendingMessages, and followed by NotificationsTask.refresh. startNavigator opens
 * MapActivity unless NavigatorService is running with a different dataset.
 */
package com.altevo.navigator.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.ListItemClickListener;
import unnamed.NotificationComparator;

/**
 *  Dialog box that shows list of notifications after start of the app
 */
public class NotificationsActivity extends MpfcActivity
{
    /**
     * Passed as the adapter's resource id and as the first argument of ListItemClickListener; the
     * adapter's getView inflates its own row layouts instead of this id.
     */
    public static final int NONE = 0;

    public NotificationsChangedReceiver changedReceiver;
    /**
     * Raw list; every element is cast to NavigatorNotification where it is used.
     */
    public ArrayList notifications;


    // Confirms checked notifications so they are not shown again
    public final void confirmNotifications()
    {
        // Reads the confirmed field of each row item, which is the value the row checkboxes
        // display.
        final ListView listView = findViewById(R.id.notificationsListView);

        for (int i = 0; i < listView.getCount(); i++)
        {
            final NavigatorNotification notification = (NavigatorNotification)listView.getItemAtPosition(i);
            if (notification.confirmed)
            {
                boolean found = false;
                // Matching is by id, and only the first match in notifications is confirmed; an id
                // with no match is only logged.
                final int id = notification.id;
                for (int j = 0; j < notifications.size(); j++)
                    if (((NavigatorNotification)notifications.get(j)).id == id)
                    {
                        ((NavigatorNotification)notifications.get(j)).savePendingMessages(NotificationsActivity.this);

                        found = true;
                        if (NotificationsTask.log != null)
                            NotificationsTask.log.message("Notification confirmed. Id: " + id);

                        // Runs once for each confirmed item, not once per back press.
                        NotificationsTask.refresh(getBaseContext());
                        break;
                    }

                if (!found)
                    if (NotificationsTask.log != null)
                        NotificationsTask.log.message("Notification confirmed but not found among current ones. Id: " + id);
            }
        }
    }


    // Opens map with given upgrade/update and dataset unless navigation already runs with another dataset
    public final void startNavigator(int upgradeUpdate, String dataset)
    {
        // While the service runs, the dataset is inferred from the providers. The default is
        // "earth_osm". With both OSM and TT it is the saved preference, and with only TT it is
        // "earth_ta". Without the service it is null, so any dataset is accepted.
        String runningDataset;
        if (NavigatorService.instance != null)
        {
            boolean hasOsm = Flavors.hasDataProvider(this, Flavors.DataProviders.OSM);
            runningDataset = "earth_osm";
            if (hasOsm && Flavors.hasDataProvider(this, Flavors.DataProviders.TT))
                runningDataset = NotificationHelperKt.getAppPreferences(getBaseContext()).getString(getString(R.string.cfg_saved_dataset), "earth_osm");
            else
            if (Flavors.hasDataProvider(this, Flavors.DataProviders.TT))
                runningDataset = "earth_ta";
        }
        else
            runningDataset = null;

        // When navigation is running, dataset must be non-null because equals is called on it. A
        // mismatch shows a toast naming the running dataset and does not open the map.
        if ((runningDataset != null) && !dataset.equals(runningDataset))
        {
            if (runningDataset.equals("earth_ta"))
                Toast.makeText(getApplicationContext(), getBaseContext().getString(R.string.notifications_running_ta), Toast.LENGTH_LONG).show();
            else
                Toast.makeText(getApplicationContext(), getBaseContext().getString(R.string.notifications_running_osm), Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(getBaseContext(), MapActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an existing MapActivity at the top of the task
        // and delivers the extras to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(getBaseContext().getString(R.string.extra_upgrade_update), upgradeUpdate);
        intent.putExtra(getBaseContext().getString(R.string.extra_notification_dataset), dataset);
        startActivityIfNeeded(intent, 0);

        // Logs only when logging is enabled and logLevel is at least 3.
        if ((NotificationsTask.log != null) && (NotificationsTask.logLevel >= 3))
            NotificationsTask.log.message("Starting Navigator from notification");
    }


    // ============================================================================================

    // Inherited methods


    @Override public final void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate so it applies to the views inflated from the
        // layout.
        setTheme(getThemeStyle(this));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notifications);

        TextView cv = findViewById(R.id.captionTextView);
        cv.setText(getString(R.string.notifications_list_caption));

        Bundle extras = getIntent().getExtras();
        if (extras != null)
            notifications = extras.getParcelableArrayList("NOTIFICATIONS_LIST");

        // Missing extras or an empty list close the dialog before any views are bound.
        if ((notifications == null) || (notifications.isEmpty()))
        {
            finish();
            return;
        }

        ListView lv = findViewById(R.id.notificationsListView);
        final NotificationsListAdapter adapter = new NotificationsListAdapter(this, NONE, notifications);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new ListItemClickListener(NONE, this, lv));
    }


    @Override public final void onStart()
    {
        // A new receiver is registered on each start and unregistered in onStop, so list updates
        // arrive only while the activity is started.
        changedReceiver = new NotificationsChangedReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UPDATE_NOTIFICATIONS_LIST");

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(this, changedReceiver, intentFilter, null, null, ContextCompat.RECEIVER_NOT_EXPORTED);

        super.onStart();
    }


    @Override public final void onStop()
    {
        unregisterReceiver(changedReceiver);

        super.onStop();
    }


    @Override public final void onBackPressed()
    {
        // super.onBackPressed runs first, so confirmation happens while the activity is finishing;
        // its views can still be read.
        super.onBackPressed();

        confirmNotifications();
    }


    // ============================================================================================

    // Broadcast receiver used to receive information about changed notifications list.


    public class NotificationsChangedReceiver extends BroadcastReceiver
    {
        @Override public final void onReceive(Context context, Intent intent)
        {
            if ((intent.getAction() != null) && intent.getAction().equals("UPDATE_NOTIFICATIONS_LIST"))
            {
                final NotificationsActivity activity = NotificationsActivity.this;

                // If NotificationsTask has no pending list, the dialog closes without taking the
                // lock.
                if ((NotificationsTask.pendingList == null) || (NotificationsTask.pendingList.isEmpty()))
                {
                    activity.finish();
                    return;
                }

                // Get list of current notifications
                synchronized (NotificationsTask.lock)
                {
                    // The lock is held while pendingList is copied, and only unconfirmed entries
                    // are copied.
                    activity.notifications = new ArrayList<NavigatorNotification>();
                    for (NavigatorNotification notification: NotificationsTask.pendingList)
                        if (!notification.isConfirmed(activity))
                            activity.notifications.add(notification);
                }

                // If every pending entry is already confirmed, the copied list is empty and the
                // dialog closes.
                if ((activity.notifications == null) || (activity.notifications.isEmpty()))
                {
                    activity.finish();
                    return;
                }

                Collections.sort(activity.notifications, new NotificationComparator(3));

                final ListView listView = activity.findViewById(R.id.notificationsListView);
                // The existing adapter is refilled in place rather than replaced;
                // notifyDataSetChanged then redraws the rows.
                if (listView.getAdapter() != null)
                {
                    ((NotificationsListAdapter)listView.getAdapter()).clear();
                    for (int i = 0; i < activity.notifications.size(); i++)
                        ((NotificationsListAdapter) listView.getAdapter()).add((NavigatorNotification) activity.notifications.get(i));

                    ((NotificationsListAdapter) listView.getAdapter()).notifyDataSetChanged();
                }
            }
        }
    }
}
