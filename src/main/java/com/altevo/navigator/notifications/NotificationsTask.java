/*
 * Collects the pending notifications from two preference files: the latest data version, the
 * stored map updates and the stored messages. Only those not yet confirmed are kept. addMessage
 * appends a message to the stored string that loadPending parses. refresh publishes the new list
 * into pendingList under lock and shows or cancels the single system notification. It then
 * broadcasts ACTION_UPDATE inside the app's own package. log stays null until openLog runs, and
 * refresh opens it itself before logging.
 */
package com.altevo.navigator.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.NotificationCompat;

import com.altevo.navigator_pro_truck.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Builds the list of pending notifications: a newer data version (upgrade), pending map updates
 * and unconfirmed messages. While any is pending, a system notification opens the notifications
 * list (NotificationsActivity); the list is told of changes by the broadcast
 * UPDATE_NOTIFICATIONS_LIST.
 */
public class NotificationsTask
{
    /**
     * One fixed id, so each notify replaces the previous notification and cancel removes it.
     */
    public static final int NOTIFICATION_ID = 142;
    public static final String ACTION_UPDATE = "UPDATE_NOTIFICATIONS_LIST";

    public static NotificationsLog log = null;
    /**
     * The pending count is logged only at level 3 or higher.
     */
    public static int logLevel = 2;
    public static ArrayList<NavigatorNotification> pendingList = null;
    public static final Object lock = new Object();

    /** Opens the notifications log in the app's log folder (once). */
    public static synchronized void openLog(Context context)
    {
        // The method is synchronized and checks for null, so concurrent workers open a single log.
        if (log == null)
            log = new NotificationsLog(new File(context.getFilesDir(), "logs").getAbsolutePath());
    }

    /** All pending notifications that the user has not confirmed yet. */
    public static ArrayList<NavigatorNotification> loadPending(Context context)
    {
        ArrayList<NavigatorNotification> all = new ArrayList<>();

        // a newer data version than the one last notified
        String latest = NotificationHelperKt.getAppPreferences(context).getString(context.getString(R.string.cfg_latest_tt_data_version), "");
        // An empty value means no version is stored; a value that is not a number adds nothing.
        if (!latest.isEmpty())
        {
            try
            {
                all.add(new UpgradeNotification(Integer.parseInt(latest)));
            }
            catch (NumberFormatException ignored)
            {
            }
        }

        all.addAll(UpdateNotification.loadPending(context));

        String stored = NotificationHelperKt.getPreferences(context).getString(context.getString(R.string.cfg_app_pending_notification_messages), "");
        if (!stored.isEmpty())
        {
            // addMessage turns "|" in the text into "/", so each item here is one whole message.
            for (String item : stored.split("\\|"))
            {
                int last = item.lastIndexOf(":::");
                // Parsing works from the end, so the text part may hold anything. For
                // "Sale:::1700:::false", last is 11 and mid is 4, which gives "Sale", "1700" and
                // "false". When last is below 3, there is no room for a second separator.
                int mid = last < 3 ? -1 : item.lastIndexOf(":::", last - 3);
                String[] parts = mid < 0 ? new String[0] : new String[] { item.substring(0, mid), item.substring(mid + 3, last), item.substring(last + 3) };
                // Items without two separators are skipped.
                if (parts.length == 3)
                    all.add(new MessageNotification(Long.parseLong(parts[1]), Boolean.parseBoolean(parts[2]), parts[0]));
            }
        }

        ArrayList<NavigatorNotification> pending = new ArrayList<>();
        for (NavigatorNotification n : all)
            if (!n.isConfirmed(context))
                pending.add(n);
        return pending;
    }

    /** Adds a message to the pending messages ("text:::timestamp:::confirmed" items joined by "|"). */
    public static void addMessage(Context context, String text)
    {
        SharedPreferences sp = NotificationHelperKt.getPreferences(context);
        String key = context.getString(R.string.cfg_app_pending_notification_messages);
        String stored = sp.getString(key, "");
        // Replacing "|" and ":::" in the text keeps the separators that loadPending splits on
        // unique.
        String item = text.replace("|", "/").replace(":::", "::") + ":::" + System.currentTimeMillis() + ":::false";
        sp.edit().putString(key, stored.isEmpty() ? item : stored + "|" + item).apply();
    }

    /** Rebuilds the pending list, shows or removes the system notification and tells the list screen. */
    public static void refresh(Context context)
    {
        openLog(context);
        ArrayList<NavigatorNotification> pending = loadPending(context);
        // Other threads read pendingList under the same lock, so they see either the old list or
        // the new one.
        synchronized (lock)
        {
            pendingList = pending;
        }
        if (logLevel >= 3)
            log.message("Pending notifications: " + pending.size());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (pending.isEmpty())
        {
            manager.cancel(NOTIFICATION_ID);
        }
        else
        {
            Intent intent = new Intent(context, NotificationsActivity.class);
            intent.putParcelableArrayListExtra("NOTIFICATIONS_LIST", pending);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // With request code 0 and FLAG_UPDATE_CURRENT, the existing PendingIntent gets the
            // newest list as its extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder b = new NotificationCompat.Builder(context, "Navigator Notifications");
            b.setSmallIcon(R.drawable.ic_navigator_status_bar_bitmap);
            b.setContentTitle(context.getString(R.string.app_name));
            // The first pending item gives the text, and the badge number shows how many items are
            // pending.
            b.setContentText(pending.get(0).getText(context));
            b.setNumber(pending.size());
            b.setContentIntent(pendingIntent);
            b.setAutoCancel(true);
            manager.notify(NOTIFICATION_ID, b.build());
            log.message("Notification shown: " + pending.get(0).getText(context));
        }

        Intent changed = new Intent(ACTION_UPDATE);
        // Setting the package keeps the broadcast inside this app.
        changed.setPackage(context.getPackageName());
        context.sendBroadcast(changed);
    }
}
