/*
 * Foreground service that keeps the app alive during background navigation and shows an ongoing
 * notification that opens MapActivity. The static instance is set in onCreate and cleared by
 * stopNavigatorService or onDestroy. onStartCommand stops the service unless fine or coarse
 * location permission is granted. It also stops when posting the foreground notification throws.
 * START_NOT_STICKY means the system does not recreate the service after killing it.
 */
package com.altevo.navigator.notifications;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;

import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator_pro_truck.R;
import com.altevo.utils.log.LogCore;

/**
 *   Navigator service used to keep app running in background. This service shows permanent notification with information about background navigation state.
 */
public class NavigatorService extends Service
{
    /**
     * Set in onCreate and cleared by stopNavigatorService or onDestroy. NotificationsActivity treats a
     * non-null value as navigation running in the background.
     */
    public static NavigatorService instance = null;

    // ============================================================================================

    public static void stopNavigatorService()
    {
        // Does nothing when no instance exists, so repeated stop calls are harmless.
        if (instance == null)
            return;

        // The true argument also removes the ongoing notification.
        instance.stopForeground(true);
        instance.stopSelf();

        // Cleared at once instead of waiting for onDestroy, so NotificationsActivity stops
        // treating navigation as running right away.
        instance = null;
    }


    public static void stop()
    {
        stopNavigatorService();
    }


    // ============================================================================================

    // Creates and shows foreground notification.
    public final void showForegroundNotification()
    {
        final Intent notificationIntent = new Intent(this, MapActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // FLAG_IMMUTABLE is required for pending intents on newer Android versions. With
        // FLAG_UPDATE_CURRENT, an existing pending intent with request code 0 gets this intent's
        // extras.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // The builder constructor and setChannelId are given the same channel id.
        final NotificationCompat.Builder b = new NotificationCompat.Builder(this, "Navigator Notifications");
        b.setChannelId("Navigator Notifications");
        b.setSmallIcon(R.drawable.ic_navigator_status_bar_bitmap);
        b.setContentTitle(NavigatorService.this.getString(R.string.app_name));
        b.setContentText(NavigatorService.this.getString(R.string.notify_nav_on_background));

        b.setContentIntent(pendingIntent);

        b.setWhen(System.currentTimeMillis());

        Notification notification = b.build();
        // These flags keep the user from swiping the notification away while the service runs.
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

        // From API 29 the foreground service type is passed explicitly as location; both branches
        // use the same notification id, 141.
        if (android.os.Build.VERSION.SDK_INT >= 29)
            ServiceCompat.startForeground(NavigatorService.this, 141, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        else
            NavigatorService.this.startForeground(141, notification);
    }


    // ============================================================================================

    // Service and Android


    @Override public final IBinder onBind(Intent intent)
    {
        // Binding is not supported; the service is only started.
        return null;
    }


    @Override public final void onCreate()
    {
        super.onCreate();

        instance = this;
    }


    @Override public final void onDestroy()
    {
        // Clears the field only if it still points to this object, so a newer instance created
        // afterwards is not lost.
        if (instance == this)
            instance = null;

        super.onDestroy();
    }


    @Override public final int onStartCommand(Intent intent, int flags, int startId)
    {
        // Either permission is enough; the service stops only when both are missing.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
            (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
        {
            stopSelf();
        }
        else
        {
            // startForeground can throw, for example when the system refuses a foreground start;
            // in that case the service stops itself and logs an error.
            try
            {
                showForegroundNotification();
            }
            catch (Exception e)
            {
                stopSelf();

                LogCore.defaultLog.error("Navigator service failed to start");
            }
        }
        return START_NOT_STICKY;
    }
}
